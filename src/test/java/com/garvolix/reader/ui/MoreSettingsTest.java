/*
 * Robolectric tests for the More screen and the screens it leads to: daily sign-in and credits,
 * the logged-out menu, help, feedback, settings (image loading, cache size and clearing, logout),
 * the update check and the signed upgrade download, login with the city account, and shake.
 * Screens are reached through `home` and `tapAndOpen` from `LecturesLibrariesTest`. A login comes
 * from `LoginActivityTest.logIn`. `settle` and `confirm` are shared steps: one waits for replies
 * that leave nothing on screen, the other accepts the latest dialog.
 */
package com.garvolix.reader.ui;

import static com.garvolix.reader.ui.LecturesLibrariesTest.home;
import static com.garvolix.reader.ui.LecturesLibrariesTest.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;
import com.garvolix.reader.oauth.WebAuth;
import com.garvolix.reader.util.StringUtils;

import java.io.File;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** More, sign-in, credits, settings, update check, help, feedback, city-account login, shake. */
public class MoreSettingsTest extends ServerTestBase {

	/** Lets replies that change nothing on screen arrive. */
	static void settle() {
		// The condition only becomes true after about one second of wall-clock time, so every call
		// costs that second. It lets checks for something absent, such as no second dialog or no
		// started activity, see any late reply.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static MoreActivity more() {
		return tapAndOpen(home(), R.id.main_item7, MoreActivity.class);
	}

	@Test
	public void signingInTwiceOnOneDayGivesOneCredit() {
		// The test logs in first, because the sign-in button stays `GONE` while logged out, as
		// `moreMenuWhenLoggedOut` shows.
		LoginActivityTest.logIn("reader02", "pass02");
		MoreActivity more = more();
		TextView signin = (TextView) more.findViewById(R.id.main_head_signin);
		// The button becomes visible only after the screen learns the sign-in state from the
		// server, so it is waited for before its text is read.
		waitFor(() -> signin.getVisibility() == View.VISIBLE);
		assertEquals("签到", signin.getText().toString());

		signin.performClick();
		waitFor(() -> "已签到".equals(signin.getText().toString()));
		assertEquals("签到成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialer_title)).getText());
		signin.performClick(); // the server refuses a second credit today
		settle();
		// A single shown dialog proves that the refused second tap produced no second success
		// dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		CreditsActivity credits = tapAndOpen(more, R.id.more_item1, CreditsActivity.class);
		ListView list = (ListView) credits.findViewById(R.id.credict_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals(2, list.getAdapter().getCount()); // header + one credit
		assertEquals("我的积分:1", text(credits, R.id.credict_list_header));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("每天登录", ((TextView) row.findViewById(R.id.sign_title)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.sign_credit)).getText().toString());
		// The credit's time is today's date. `LocalDate.toString` gives it in yyyy-MM-dd form, so
		// the row must show the date in that form.
		assertEquals(LocalDate.now().toString(), ((TextView) row.findViewById(R.id.sign_time)).getText().toString());
	}

	@Test
	public void moreMenuWhenLoggedOut() {
		MoreActivity more = more();
		assertEquals(View.GONE, more.findViewById(R.id.main_head_signin).getVisibility());

		CreditsActivity credits = tapAndOpen(more, R.id.more_item1, CreditsActivity.class);
		// When logged out, the credits screen finishes at once and starts `LoginActivity`, which
		// `open` then picks up.
		assertTrue(credits.isFinishing());
		open(credits, LoginActivity.class);

		assertEquals("帮助", text(tapAndOpen(more, R.id.more_item3, HelpActivity.class), R.id.main_head_title));
		more.findViewById(R.id.more_item4).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		FeedbackActivity feedback = tapAndOpen(more, R.id.more_item5, FeedbackActivity.class);
		ListView rows = (ListView) feedback.findViewById(R.id.listViewFeedback);
		// The feedback rows are clicked by position with no view. Position 0 starts a call and
		// position 1 starts an email.
		rows.performItemClick(null, 0, 0);
		Intent call = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-00000000", call.getDataString());
		rows.performItemClick(null, 1, 1);
		Intent mail = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
	}

	/**
	 * Taps `btn1` in the window of the latest `AlertDialog`. The cache, logout and upgrade flows
	 * all use that button to confirm.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.btn1).performClick();
	}

	/**
	 * Native graphics mode lets the cover bitmap really be decoded, so a non-empty image file ends
	 * up in the cache that the settings screen measures.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsImageSwitchCacheAndLogout() {
		LoginActivityTest.logIn("reader01", "pass01");
		// a cover that the app fetched, decoded and cached
		ImageView cover = (ImageView) CatalogueTest.open(BookDetailActivity.class,
				new Intent().putExtra("bookId", "b0001")).findViewById(R.id.detail_book_pic);
		waitFor(() -> CatalogueTest.showsServerCover(cover));
		File images = new File(app().getCacheDir(), "images");
		SettingActivity settings = tapAndOpen(more(), R.id.more_item2, SettingActivity.class);
		assertEquals("reader01", text(settings, R.id.current_login_account));

		settings.findViewById(R.id.app_load_img_btn).performClick();
		assertEquals("false", app().getProperty("app_load_img"));

		// The size shown is the single cached file's length in whole kilobytes, using integer
		// division: a 5000-byte cover shows as "4KB". The next check requires the cover to be at
		// least 1024 bytes.
		assertEquals(images.listFiles()[0].length() / 1024 + "KB", text(settings, R.id.app_cache_size));
		assertNotEquals("0KB", text(settings, R.id.app_cache_size));
		settings.findViewById(R.id.cache_layout).performClick();
		confirm();
		// Clearing happens after the confirm tap and is not finished at once, so the label is
		// polled until it reads "0KB". Only then is the folder expected to be empty.
		waitFor(() -> "0KB".equals(text(settings, R.id.app_cache_size)));
		assertEquals(0, images.list().length);

		settings.findViewById(R.id.account_manage_layout).performClick();
		assertEquals(AccountActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.app_logout_btn).performClick();
		confirm();
		assertEquals("已成功退出", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin());
		// After logout, the logout button is hidden. The account row now opens `LoginActivity`
		// with `type` "gone" instead of `AccountActivity`.
		assertEquals(View.GONE, settings.findViewById(R.id.app_logout_btn).getVisibility());
		settings.findViewById(R.id.account_manage_layout).performClick();
		assertEquals("gone", open(settings, LoginActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void updateCheckWithNoNewerVersionSaysSo() {
		SettingActivity settings = tapAndOpen(more(), R.id.more_item2, SettingActivity.class);
		settings.findViewById(R.id.upgrade_layout).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalledFromTheHomeMenu() {
		// The test server reports version code 2, newer than the app's, so the check on start
		// offers an upgrade.
		server.setVersionCode(2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app and the package it downloads are signed with one key
		Signature[] key = { new Signature("0a0b") };
		// The installed app and the archive info registered for the download path carry the same
		// signature. With matching keys, the downloaded package is installed.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = key;
		// The path the app is expected to save the package to. Archive info is registered there,
		// so the app's signature check reads it.
		String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SHLReader/upgrade/SHLReader_1.0.apk";
		PackageInfo signed = new PackageInfo();
		signed.signatures = key;
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(apkPath, signed);
		MainActivity main = home(); // checks silently on start
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.app_upgrade_title),
				((TextView) notice.getWindow().findViewById(R.id.title)).getText().toString());
		confirm(); // 立即更新

		AlertDialog download = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotEquals(notice, download);
		// An install intent is started only after the download completes, so waiting for it also
		// waits for the download.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		String size = StringUtils.convertStorage(apk.length());
		// When finished, the download dialog shows the downloaded and total sizes as the same
		// formatted string, and the bar shows 100.
		assertEquals(size + "/" + size,
				((TextView) download.getWindow().findViewById(R.id.download_size)).getText().toString());
		assertEquals(100, ((ProgressBar) download.getWindow().findViewById(R.id.update_progress)).getProgress());

		// a package signed with another key is downloaded but not installed
		signed.signatures = new Signature[] { new Signature("0c0d") };
		SettingActivity settings = tapAndOpen(more(), R.id.more_item2, SettingActivity.class);
		settings.findViewById(R.id.upgrade_layout).performClick();
		// The second check is started from settings this time, and the wait is for a dialog other
		// than the finished download's.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != download);
		confirm();
		AlertDialog other = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		waitFor(() -> !other.isShowing());
		// The package was downloaded under the changed signature and the dialog has closed, yet no
		// install intent was started.
		assertNull(shadowOf(settings).peekNextStartedActivity());
	}

	@Test
	public void cityAccountLogin() {
		LoginActivity login = LoginActivityTest.open(new Intent());
		assertEquals(login.getString(R.string.shimiyun_title),
				text(tapAndOpen(login, R.id.login_sm_introduce, ShiminyunIntroduce.class), R.id.main_head_title));

		// The city-account app is missing, so the button opens `WebAuth` and the login screen
		// finishes.
		tapAndOpen(login, R.id.login_sm, WebAuth.class); // the city-account app is not installed
		assertTrue(login.isFinishing());

		PackageInfo cityApp = new PackageInfo();
		cityApp.packageName = "mobi.w3studio.apps.android.shsmy.phone";
		// Once a package with this name is installed, the same button starts the city-account
		// app's third-party call intent instead of `WebAuth`.
		shadowOf(login.getPackageManager()).installPackage(cityApp);
		LoginActivity again = LoginActivityTest.open(new Intent());
		again.findViewById(R.id.login_sm).performClick();
		Intent sso = shadowOf(again).getNextStartedActivity();
		assertEquals("android.intent.action.ThirdPartyCallActivity", sso.getAction());
		assertEquals("com.garvolix.reader.oauth.LoadingActivity", sso.getStringExtra("full_className"));
		assertEquals("", sso.getStringExtra("client_secret"));
	}

	@Test
	public void shakeOrItsButtonOpensAnEBook() {
		ShakeActivity shake = tapAndOpen(home(), R.id.main_item_shake, ShakeActivity.class);
		SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 3f, 9.8f, 1f }).build());
		settle();
		// A reading of 18 on the first axis below does count as a shake, so the difference between
		// the two events is the first axis alone.
		assertNull(shadowOf(shake).peekNextStartedActivity()); // too weak for a shake

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 18f, 9.8f, 1f }).build());
		waitFor(() -> shadowOf(shake).peekNextStartedActivity() != null);
		String first = shadowOf(shake).getNextStartedActivity().getStringExtra("bookId");

		shake.findViewById(R.id.fake_shake_button).performClick();
		waitFor(() -> shadowOf(shake).peekNextStartedActivity() != null);
		Intent book = shadowOf(shake).getNextStartedActivity();
		assertEquals(EBookDetailActivity.class.getName(), book.getComponent().getClassName());
		// The button opens an e-book detail page too, for a different `bookId` from the one the
		// real shake opened.
		assertNotEquals(first, book.getStringExtra("bookId"));
	}
}
