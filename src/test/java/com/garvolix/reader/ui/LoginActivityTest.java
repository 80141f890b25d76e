/*
 * Robolectric tests for the login screen: a successful login, with the saved credentials, the
 * server token and the account list; the field checks and a wrong password; automatic login with a
 * remembered account until the two checkboxes are cleared; and guest mode. `logIn` fills in the
 * fields and taps 登录. It returns when the screen either finishes or shows a toast.
 * `MoreSettingsTest` and the tests here use it to get a logged-in app.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;
import com.garvolix.reader.bean.Account;
import com.garvolix.reader.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestBase {

	/**
	 * Extras in the given intent steer the screen. For example, `afterLoginTo` set to 1 sends a
	 * successful login on to the loans screen.
	 */
	static LoginActivity open(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Types the credentials, taps 登录 and waits for the reply. */
	static LoginActivity logIn(String username, String password) {
		LoginActivity login = open(new Intent());
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login).performClick();
		// The wait ends on either outcome: the activity finishing on success, or a toast on
		// failure. The caller checks which one happened.
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	@Test
	public void logInStoresTheAccountAndGoesToLoans() {
		LoginActivity login = open(new Intent().putExtra("afterLoginTo", 1).putExtra("type", "gone"));
		((EditText) login.findViewById(R.id.login_username)).setText("reader01");
		((EditText) login.findViewById(R.id.login_password)).setText("pass01");
		login.findViewById(R.id.login_login).performClick();
		waitFor(login::isFinishing);

		AppContext app = app();
		assertTrue(app.isLogin());
		assertEquals("reader01", app.getProperty("lastcache_loginusername"));
		assertEquals("pass01", app.getProperty("lastcache_loginpwd"));
		// The token saved under "authcode" is looked up on the test server and must belong to
		// reader01. This proves the app stored the token the server issued.
		assertEquals("reader01", server.readerOfToken(UIHelper.getSharedPreference(app, "authcode")));
		assertEquals("中文外借:外文外借", app.getProperty("funName"));
		assertEquals("可借10册", app.getProperty("funInfo"));
		Account account = app.getAccounts().get(0);
		assertEquals("reader01", account.getCardNo());
		assertEquals(1, account.getStatus());
		assertEquals(BorrowedInfoActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		LoginActivity login = open(new Intent());
		login.findViewById(R.id.login_login).performClick();
		// The fields are checked before anything is sent. An empty username is reported first, and
		// only with a username filled in does the empty password get its own toast.
		assertEquals(login.getString(R.string.library_msg_login_username_null), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_username)).setText("reader01");
		login.findViewById(R.id.login_login).performClick();
		assertEquals(login.getString(R.string.library_msg_login_password_null), ShadowToast.getTextOfLatestToast());

		// The toast is reset so that `logIn`'s wait is not ended early by the validation toast
		// still held from above.
		ShadowToast.reset();
		LoginActivity wrong = logIn("reader01", "wrong");
		assertEquals(wrong.getString(R.string.library_msg_login_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		assertFalse(app().isLogin());
	}

	@Test
	public void rememberedAccountLogsInAutomaticallyUntilTurnedOff() {
		// A successful login saves the credentials. That is what the next `open` uses to log in by
		// itself.
		assertTrue(logIn("reader02", "pass02").isFinishing());

		LoginActivity again = open(new Intent());
		assertEquals("reader02", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		// No button is tapped here: the screen fills in the remembered username and finishes by
		// logging in automatically.
		waitFor(again::isFinishing);
		assertTrue(app().isLogin());
		assertEquals("pass02", app().getProperty("lastcache_loginpwd"));

		LoginActivity toggles = open(new Intent());
		// The screen is waited on until its automatic login finishes, so the checkbox taps come
		// after that login and are not undone by it.
		waitFor(toggles::isFinishing);
		toggles.findViewById(R.id.loginAuto).performClick();
		toggles.findViewById(R.id.rememberAccount).performClick();
		assertEquals("no", app().getProperty("loginAuto"));
		assertEquals("no", app().getProperty("rememberAccount"));

		LoginActivity off = open(new Intent());
		// The main looper is idled so that any automatic login the screen posted would run. Still
		// not finishing, with an empty username, shows that both settings were honoured.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(off.isFinishing());
		assertEquals("", ((EditText) off.findViewById(R.id.login_username)).getText().toString());
	}

	@Test
	public void guestModeStoresTheDeviceId() {
		AppContext app = app();
		// The permission is granted first so that the app is allowed to read the phone state, and
		// therefore the device id that was set.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		LoginActivity login = open(new Intent().putExtra("fromTo", "stackRoom"));
		login.findViewById(R.id.login_experience).performClick();
		assertEquals("860000000000001", StringUtils.getDeviceId(app));
		// Opened with `fromTo` set to "stackRoom", guest mode ends the screen with result code 400
		// instead of starting another screen.
		assertEquals(400, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}
}
