/*
 * Robolectric tests of the magazine detail screen and the screens it opens, built on
 * ServerTestBase. Each test builds MagDetailActivity through detail, which waits until the
 * magazine and its series have loaded. The test then clicks views and checks toasts, dialogs,
 * started intents, downloaded files or the content that other activities show. Data loads
 * asynchronously, so every check on loaded content goes through waitFor with a condition instead
 * of asserting at once.
 */
package com.bratevel.doolandbasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.common.util.CommonUtil;
import com.bratevel.magsdk.R;
import com.garvolix.reader.ServerTestBase;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MagDetailTest extends ServerTestBase {

	private static MagDetailActivity detail(String magId, boolean logined) {
		// The login flag is written after setup, so only clicks made after setup see the value set
		// here.
		MagDetailActivity activity = Robolectric.buildActivity(MagDetailActivity.class, new Intent().putExtra("magId", magId)).setup().get();
		activity.getSharedPreferences("hasLogined", Context.MODE_PRIVATE).edit().putBoolean("hasLogined", logined).commit();
		// Returns once magInfo is set and the series grid has at least one entry.
		waitFor(() -> activity.magInfo != null && activity.adapter.getCount() > 0);
		return activity;
	}

	@Test
	public void detailShowsTheMagazineAndPagesThroughItsSeries() {
		MagDetailActivity activity = detail("b_1001", true);
		assertEquals("时尚生活 2015年第3期", activity.nameView.getText().toString());
		assertEquals(View.VISIBLE, activity.onlineView.getVisibility());
		assertEquals(View.VISIBLE, activity.articleView.getVisibility());
		int total = activity.gridView.getCount();
		// Reports every row as visible, meaning the end of the grid has been reached; the test
		// then expects the series to grow to three entries.
		activity.gridView.onScroll(activity.gridView, 0, total, total);
		waitFor(() -> activity.adapter.getCount() == 3);
		// The third entry opens the detail of b_1003.
		activity.adapter.getView(2, null, activity.gridView).performClick();
		assertEquals("b_1003", shadowOf(activity).getNextStartedActivity().getStringExtra("magId"));
	}

	@Test
	public void downloadIsRefusedWhenLoggedOut() {
		MagDetailActivity activity = detail("b_1002", false);
		activity.addLocalView.performClick();
		assertEquals("您还未登录不能下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadOnMobileDataAsksFirstThenTheShelfOpensTheLocalCopy() {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// Marks the default network as inactive, the case in which the test expects a download to
		// ask for confirmation first.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		MagDetailActivity activity = detail("b_1001", true);
		activity.addLocalView.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download counts as finished once the button shows the local-reading label; the PDF
		// on disk must then be nonempty.
		waitFor(() -> "原版本地阅读".equals(activity.addLocalView.getText().toString()));
		assertTrue(new File(CommonUtil.getMagFilePath("b_1001", false)).length() > 0);

		LocalMagActivity shelf = Robolectric.buildActivity(LocalMagActivity.class).setup().get();
		// Row 0 of the shelf is the copy just downloaded, and clicking it hands the PDF to the
		// system by its MIME type.
		View cell = shelf.adapter.getView(0, null, null);
		assertEquals("时尚生活 2015年第3期\n原版 已下载", ((TextView) cell.findViewById(R.id.item_periodical_tv)).getText().toString());
		cell.performClick();
		assertEquals("application/pdf", shadowOf(shelf).getNextStartedActivity().getType());
	}

	@Test
	public void trialIsRefusedWhenTheMagazineHasNone() {
		MagDetailActivity activity = detail("b_1002", true);
		activity.onlineView.performClick();
		assertEquals("本期刊不支持在线试读", ShadowToast.getTextOfLatestToast());
	}

	/** the page image that a page of the reader shows, null while it shows none */
	private static Bitmap shownPage(ViewGroup reader, int child) {
		Drawable page = ((ImageView) reader.getChildAt(child)).getDrawable();
		// Only a BitmapDrawable counts; any other drawable reads as no page.
		return page instanceof BitmapDrawable ? ((BitmapDrawable) page).getBitmap() : null;
	}

	/**
	 * NATIVE graphics renders real pixels, so sameAs at the end can tell two different pages
	 * apart.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void trialReaderDownloadsAndShowsThePages() {
		MagDetailActivity activity = detail("b_2001", true);
		activity.onlineView.performClick();
		OnlineReaderActivity reader = open(activity, OnlineReaderActivity.class);
		// Advances the main looper clock by 200 ms so delayed posts run before the test waits on
		// the page file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> new File(CommonUtil.getPageFilePath("b_2001", "2.pdf")).exists());
		assertEquals(2, reader.pageView.getAdapter().getCount());
		waitFor(() -> shownPage(reader.pageView, 0) != null);
		reader.pageView.setCurrentItem(1);
		waitFor(() -> shownPage(reader.pageView, 1) != null);
		assertEquals(1, reader.pageView.getCurrentItem());
		assertFalse(shownPage(reader.pageView, 0).sameAs(shownPage(reader.pageView, 1)));
	}

	@Test
	public void articlesOfAMagazineAreShownInTurn() {
		MagDetailActivity activity = detail("b_1001", true);
		activity.articleView.performClick();
		ArticlesInMagActivity list = open(activity, ArticlesInMagActivity.class);
		ListView articles = (ListView) list.findViewById(R.id.at_artmag_xlv);
		waitFor(() -> articles.getCount() == 2);
		// Opening the second article should start the detail pager at index 1, and the pages on
		// both sides must then load.
		articles.getAdapter().getView(1, null, null).performClick();
		ArticleDetailActivity article = open(list, ArticleDetailActivity.class);
		assertEquals(1, article.groupView.getCurrentItem());
		waitFor(() -> shown(article.groupView, 0).contains("春天") && shown(article.groupView, 1).contains("收纳"));
	}

	/** the html a page of the article pager shows */
	private static String shown(ViewGroup pager, int child) {
		WebView web = (WebView) pager.getChildAt(child).findViewById(R.id.web_layout_mwv);
		// Returns an empty string when nothing was loaded, so contains in the caller gives false
		// instead of throwing.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void shareHandsTheTitleAndLinkToTheSystem() {
		MagDetailActivity activity = detail("b_1001", true);
		activity.findViewById(R.id.rightTv).performClick();
		// The share goes through a chooser, so the actual share intent is read from EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(share);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("《时尚生活 2015年第3期》"));
	}
}
