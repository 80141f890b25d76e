/*
 * Checks how the scanner dispatches decoded text by giving it a synthetic camera frame. scan
 * builds CaptureActivity from the intent a caller screen started and fires the preview surface's
 * created callbacks so that the camera is set up. It then paints a ZXing-encoded code into an NV21
 * buffer and hands that buffer to the camera's preview callback. What the scanner does with an
 * ISBN, an e-book link, a big-screen code, plain text, a shelf link, a web address or a picture
 * address shows in the intent it starts, its toasts or its own views.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;
import com.garvolix.reader.bean.PdzxInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The scanner: a camera frame holding a code drawn by ZXing is handed to the preview callback and dispatched.
 * The screen opens as the app opens it: robolectric.properties instruments CaptureActivity, so that Robolectric
 * turns its System.loadLibrary("iconv") into a no-op.
 */
public class CaptureActivityTest extends ServerTestBase {

	@Test
	public void isbnOpensTheResultListFromCatalogueSearchAndFromTheHomeMenu() throws Exception {
		BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
		search.findViewById(R.id.booksearch_scan_btn).performClick();
		// Started from catalogue search, the ISBN reaches the result list under the ISBN extra;
		// started from the home menu, it arrives as keyword with type ISBN instead.
		CaptureActivity capture = scan(shadowOf(search).getNextStartedActivity(), "9787020002207", BarcodeFormat.EAN_13);
		Intent list = shadowOf(capture).getNextStartedActivity();
		assertEquals(SearchResultListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("9787020002207", list.getStringExtra("ISBN"));

		capture = scan(fromHomeMenu(), "9787020002207", BarcodeFormat.EAN_13);
		list = shadowOf(capture).getNextStartedActivity();
		assertEquals(SearchResultListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("9787020002207", list.getStringExtra("keyword"));
		assertEquals("ISBN", list.getStringExtra("type"));
	}

	@Test
	public void bookLinkOpensEBookDetail() throws Exception {
		CaptureActivity capture = scan(fromHomeMenu(), CaptureActivity.IREADER_BOOK_BASE + "R1001", BarcodeFormat.QR_CODE);
		Intent detail = shadowOf(capture).getNextStartedActivity();
		assertEquals(EBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("R1001", detail.getStringExtra("bookId"));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void bigScreenLoginNeedsTheReadersAccount() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// Without cached credentials the server rejects the big-screen login and uLogin stays
		// false; after reader01's credentials are cached and login is marked as verified, the same
		// code succeeds and the scanner finishes.
		scan(fromHomeMenu(), "{\"deviceId\":\"BS-01\"}", BarcodeFormat.QR_CODE);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// uLogin is a private field of the application object, so it is read by reflection.
		assertFalse((Boolean) ReflectionHelpers.getField(app(), "uLogin"));

		app().setProperty("lastcache_loginusername", "reader01");
		app().setProperty("lastcache_loginpwd", "pass01");
		app().loginVerifySuccess();
		CaptureActivity capture = scan(fromHomeMenu(), "{\"deviceId\":\"BS-01\"}", BarcodeFormat.QR_CODE);
		waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue((Boolean) ReflectionHelpers.getField(app(), "uLogin"));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void plainTextIsShown() throws Exception {
		CaptureActivity capture = scan(fromHomeMenu(), "hello reader", BarcodeFormat.QR_CODE);
		TextView result = (TextView) capture.findViewById(R.id.scan_isbn_result);
		assertEquals("扫描结果:hello reader", result.getText().toString());
		assertEquals(View.VISIBLE, capture.findViewById(R.id.content_layout).getVisibility());
	}

	@Test
	public void gedeLinkPutsTheBookOnTheShelfOnce() throws Exception {
		app().setProperty("lastcache_loginusername", "reader01");
		app().loginVerifySuccess();
		// The scanned link names its own host, yet the shelf entry's URL is on the local server
		// with .pdzx in place of .html, so the download address is not taken from the scanned
		// host.
		CaptureActivity capture = scan(fromHomeMenu(), "GEDE:gede.example/gede/G1001.html", BarcodeFormat.QR_CODE);
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(capture.isFinishing());
		List<PdzxInfo> shelf = app().getPdzxBookInfos("reader01");
		assertEquals(1, shelf.size());
		assertEquals("城南旧事", shelf.get(0).getTitle());
		assertEquals(server.getBaseUrl() + "/gede/G1001.pdzx", shelf.get(0).getPathUrl());

		// Scanning the same link a second time must leave the shelf with a single entry.
		scan(fromHomeMenu(), "GEDE:gede.example/gede/G1001.html", BarcodeFormat.QR_CODE);
		waitFor(() -> "请勿重复添加".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, app().getPdzxBookInfos("reader01").size());
	}

	@Test
	public void webAddressOpensInABrowserOtherThanTheSystemOne() throws Exception {
		// checkActivities makes startActivity fail for intents that nothing resolves, so a browser
		// activity with an http VIEW filter is registered first.
		shadowOf(app()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);

		CaptureActivity capture = scan(fromHomeMenu(), "{\"SLURL\":\"http://www.library.example/\"}", BarcodeFormat.QR_CODE);
		Intent view = shadowOf(capture).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.library.example/", view.getDataString());
	}

	@Test
	public void pictureIsSavedToTheStorageCard() throws Exception {
		CaptureActivity capture = scan(fromHomeMenu(), "{\"SLPIC\":\"" + server.getBaseUrl() + "/covers/R1001.png\"}", BarcodeFormat.QR_CODE);
		capture.findViewById(R.id.main_head_ok).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The folder is read from the scanner's static parentPath, so the test follows wherever
		// the app saves.
		String folder = ReflectionHelpers.getStaticField(CaptureActivity.class, "parentPath");
		assertEquals("File has saved in SD card:" + folder, ShadowToast.getTextOfLatestToast());
		assertTrue(new File(folder, "R1001.png").length() > 0);
	}

	private static Intent fromHomeMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each scan opens the scanner with the intent the home menu starts for it, so the scanner
		// sees the same extras the home menu gives.
		main.findViewById(R.id.main_item2).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the scanner, lets its preview surface come up and hands the camera one NV21 frame with the code. */
	private static CaptureActivity scan(Intent intent, String text, BarcodeFormat format) throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		LinearLayout box = (LinearLayout) capture.findViewById(R.id.cameraPreview);
		// The preview view is the first child of the cameraPreview box; its fake holder's
		// callbacks are fired by hand because no real surface is ever created.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((CameraPreview) box.getChildAt(0)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// mCamera must already be set by the surface callbacks above; its preview size sets the
		// size of the frame.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is 240 x 240 for a QR code and 240 x 100 for a linear code.
		BitMatrix code = new MultiFormatWriter().encode(text, format, 240, format == BarcodeFormat.QR_CODE ? 240 : 100);
		// NV21 holds a full luminance plane followed by a chroma plane of half that size, hence
		// width * height * 3 / 2 bytes; for 640 x 480 that is 460800. Only the luminance plane is
		// painted.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 255 makes the whole luminance plane white as the background; dark modules are set to 0.
		Arrays.fill(frame, (byte) 255);
		// drawn turned by 90 degrees, as a code held upright in front of the portrait screen reaches the sensor
		int left = (size.width - code.getHeight()) / 2, top = (size.height - code.getWidth()) / 2;
		for (int y = 0; y < code.getWidth(); y++) {
			for (int x = 0; x < code.getHeight(); x++) {
				// Frame pixel (x, y) takes the module at column y and row height - 1 - x, which
				// turns the code by 90 degrees.
				if (code.get(y, code.getHeight() - 1 - x)) {
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		return capture;
	}
}
