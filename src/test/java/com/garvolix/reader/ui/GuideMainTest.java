/*
 * Tests the first-launch guide, the home menu, and a start from another app that passes an
 * identity-card number, a user name and an auth code. The guide records that it was seen, so a
 * second GuideActivity finishes at once and goes to MainActivity.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideMainTest extends ServerTestBase {

	@Test
	public void firstLaunchShowsGuideThenHomeMenuAndLaterLaunchesSkipIt() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		assertFalse(guide.isFinishing());

		// Jumping to the last of the six pages without animation and clicking a page starts
		// MainActivity.
		pager.setCurrentItem(5, false);
		pager.getChildAt(0).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeMenuShowsVersionAndOpensTiles() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The version label shows the app's version name.
		assertEquals("1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
		main.findViewById(R.id.main_item4).performClick();
		assertEquals(BookSearchActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_item3).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startedByAnotherAppLogsInOnlyAnAccountTheServerAccepts() {
		LoginActivityTest.logIn("reader02", "pass02");
		AppContext app = app();
		// The server does not accept this account, so reader02 stays logged in and the stored auth
		// code still belongs to reader02.
		Intent wrong = new Intent(Intent.ACTION_MAIN).putExtra("idCard", "310101199001011234")
				.putExtra("userName", "reader01").putExtra("authCode", "token-1");
		Robolectric.buildActivity(MainActivity.class, wrong).setup();
		MoreSettingsTest.settle();
		assertEquals("reader02", app.getProperty("lastcache_loginusername"));
		assertEquals("reader02", server.readerOfToken(UIHelper.getSharedPreference(app, "authcode")));

		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("idCard", "310101199203033456")
				.putExtra("userName", "reader03").putExtra("authCode", "token-1");
		// An account the server accepts replaces the login, owns the stored auth code and is
		// cached.
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitFor(() -> "reader03".equals(app.getProperty("lastcache_loginusername")));
		assertTrue(app.isLogin());
		assertEquals("reader03", server.readerOfToken(UIHelper.getSharedPreference(app, "authcode")));
		assertTrue(app.isAccountCached("reader03"));
	}
}
