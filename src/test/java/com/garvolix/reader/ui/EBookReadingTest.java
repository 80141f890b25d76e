/*
 * Drives the reading flows against the test server. A detail screen's read button gives an intent
 * carrying page paths and the ISBN, and `reader` turns that intent into a set-up ReadingActivity.
 * Each reader's controller is kept so `stopReaders` can tear it down after every test. The
 * page-image tests check the encrypted files under CONTENT_PATH, seek-bar and swipe navigation,
 * network loss and the offline cache. The epub and pdzx tests run EpubDownloadService by hand
 * through `runService`, because Robolectric records started services without running them.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;
import com.garvolix.reader.bean.EBookInfo;
import com.garvolix.reader.bean.EBookInfoResult;
import com.garvolix.reader.bean.PdzxInfo;
import com.garvolix.reader.epub.EpubDownloadService;
import com.garvolix.reader.net.URLs;
import com.garvolix.reader.online.MyGallery;
import com.garvolix.reader.online.MyImageView;
import com.garvolix.reader.online.ReadingActivity;
import com.garvolix.reader.util.AESUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The page-image reader, the offline cache, epub and pdzx books. */
public class EBookReadingTest extends ServerTestBase {

	/** Taps the button until the screen starts the reader (the page key comes after two SOAP replies). */
	static Intent readIntent(EBookDetailActivity detail) {
		// The click sits inside the wait so it is repeated until one click really starts an
		// activity. peekNextStartedActivity looks without taking, so the getNextStartedActivity
		// call below returns that same intent.
		waitFor(() -> {
			detail.findViewById(R.id.detail_book_read).performClick();
			return shadowOf(detail).peekNextStartedActivity() != null;
		});
		return shadowOf(detail).getNextStartedActivity();
	}

	/**
	 * Holds every reader a test builds, including those built by hand, so that stopReaders can run
	 * each one through pause, stop and destroy.
	 */
	private final List<ActivityController<ReadingActivity>> readers = new ArrayList<ActivityController<ReadingActivity>>();

	/** Stops the readers, which ends their read-log timers. */
	@After
	public void stopReaders() {
		for (ActivityController<ReadingActivity> reader : readers) {
			reader.pause().stop().destroy();
		}
	}

	/**
	 * Builds and fully sets up a reader for the intent and records its controller. It returns only
	 * once the gallery has an adapter, so callers can use the gallery's items and selection at
	 * once.
	 */
	ReadingActivity reader(Intent intent) {
		readers.add(Robolectric.buildActivity(ReadingActivity.class, intent).setup());
		// The controller just added is the last in the list; get() gives its activity.
		ReadingActivity reader = readers.get(readers.size() - 1).get();
		waitFor(() -> ((Gallery) reader.findViewById(R.id.gallery)).getAdapter() != null);
		return reader;
	}

	/** Runs the service the detail screen started. */
	static void runService() {
		// getNextStartedService takes the recorded intent off the queue, so each call runs the
		// oldest start not yet run.
		Intent started = shadowOf(app()).getNextStartedService();
		// Flags 0 and start id 1 make this the service's first delivery of that intent.
		Robolectric.buildService(EpubDownloadService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void readerShowsPagesKeptEncryptedOnDisk() throws Exception {
		LoginActivityTest.logIn("reader01", "pass01");
		Intent read = readIntent(EBookStoreTest.detail(EBookStoreTest.book("R1003", "天工开物", "9787532500031"), 0));
		String[] paths = read.getStringArrayExtra("paths");
		// Five paths, one per page; the detail test shows the same book as having 5 pages.
		assertEquals(5, paths.length);
		assertEquals("9787532500031", read.getStringExtra("ISBN"));
		ReadingActivity reader = reader(read);
		// Opening the reader makes the server log a read for this reader, ISBN and page 0.
		waitFor(() -> server.getLogs().contains("AddReadLog reader01 9787532500031 page=0 valid=true"));
		// Page files are named from 1, so page 0 is file 1 under the ISBN's folder.
		byte[] onDisk = Files.readAllBytes(new File(EBookDetailActivity.CONTENT_PATH + "9787532500031/1").toPath());
		byte[] png;
		// The same page is read straight from the server by its path, to compare raw bytes.
		try (InputStream in = new URL(URLs.local(paths[0])).openStream()) {
			png = in.readAllBytes();
		}
		// The file differs from the image yet decrypts with AESUtils and AppContext.seed back to
		// it, so pages are kept encrypted.
		assertFalse(Arrays.equals(png, onDisk));
		assertArrayEquals(png, AESUtils.decrypt(AppContext.seed, onDisk));

		SeekBar seek = (SeekBar) reader.findViewById(R.id.page_seekbar);
		// Progress 3 and then releasing the thumb selects gallery position 2: the bar counts pages
		// from 1, positions count from 0.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 3, true);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(2, ((Gallery) reader.findViewById(R.id.gallery)).getSelectedItemPosition());

		// The app property keyed by the ISBN gives the page to reopen at. With 4, the next reader
		// must fill the fifth file.
		app().setProperty("9787532500031", "4");
		reader(read);
		assertTrue(new File(EBookDetailActivity.CONTENT_PATH + "9787532500031/5").length() > 0);
	}

	/** Drags a finger across the view (the finger stays down: a lifted finger starts the gallery's settling). */
	static void drag(View v, float fromX, float toX) {
		// All events share the down time t and step 20 ms apart over ten even moves; for 200 to
		// 100 the x values are 190, 180 and so on down to 100.
		long t = SystemClock.uptimeMillis();
		// The vertical middle keeps every point inside the view.
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
	}

	@Test
	public void readerTakesTouchesBeforeItsFirstPageAndClosesWithoutPages() {
		// A reader given no extras finishes during create.
		assertTrue(Robolectric.buildActivity(ReadingActivity.class, new Intent()).create().get().isFinishing());
		LoginActivityTest.logIn("reader01", "pass01");
		Intent read = readIntent(EBookStoreTest.detail(EBookStoreTest.book("R1003", "天工开物", "9787532500031"), 0));
		// The server stops before the reader is set up, so the drag reaches the gallery while it
		// holds no page, and the drag must not throw.
		server.stop();
		readers.add(Robolectric.buildActivity(ReadingActivity.class, read).setup());
		ReadingActivity reader = readers.get(0).get();
		drag(reader.findViewById(R.id.gallery), 200, 100);
		// A MyGallery made in code is also attached to the content view and dragged.
		MyGallery built = new MyGallery(reader);
		((ViewGroup) reader.findViewById(android.R.id.content)).addView(built);
		drag(built, 200, 100);
	}

	@Test
	public void pageLostWithTheNetworkIsFetchedAgain() {
		LoginActivityTest.logIn("reader01", "pass01");
		Intent read = readIntent(EBookStoreTest.detail(EBookStoreTest.book("R1004", "世说新语", "9787532500048"), 0));
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored, then set to null so the device looks
		// offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		readers.add(Robolectric.buildActivity(ReadingActivity.class, read).setup());
		ReadingActivity reader = readers.get(0).get();
		File page1 = new File(EBookDetailActivity.CONTENT_PATH + "9787532500048/1");
		File page3 = new File(EBookDetailActivity.CONTENT_PATH + "9787532500048/3");
		waitFor(() -> page1.exists());
		// downloads run one after another: once a later one has run, the page's has ended
		boolean[] ended = {false};
		AsyncTask.SERIAL_EXECUTOR.execute(() -> ended[0] = true);
		waitFor(() -> ended[0]);
		// Offline, page 1's file exists but stays empty.
		assertEquals(0, page1.length());

		// back online, the page asked for next is fetched, and the lost page when the reader opens again
		shadowOf(cm).setActiveNetworkInfo(online);
		SeekBar seek = (SeekBar) reader.findViewById(R.id.page_seekbar);
		// Progress 3 selects position 2, whose file is 3.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 3, true);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitFor(() -> page3.length() > 0);
		// The empty page 1 is not fetched again by this reader; only the reader opened next fills
		// it.
		assertEquals(0, page1.length());
		reader(read);
		waitFor(() -> page1.length() > 0);
	}

	@Test
	public void swipeBackShowsThePreviousPage() {
		LoginActivityTest.logIn("reader01", "pass01");
		Intent read = readIntent(EBookStoreTest.detail(EBookStoreTest.book("R1002", "山海经图说", "9787532500024"), 0));
		reader(read);
		// The saved page 1 makes the second reader open on the second page.
		app().setProperty("9787532500024", "1");
		Gallery gallery = (Gallery) reader(read).findViewById(R.id.gallery);
		// The drag's span uses the gallery's width, so layout must be done and a page image shown
		// first.
		waitFor(() -> gallery.getSelectedView() instanceof MyImageView && gallery.getWidth() > 0);
		// A drag from the left edge to the right edge moves back one page.
		drag(gallery, 10, gallery.getWidth() - 10);
		// Idling the main looper runs the work the drag queued before the selection is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, gallery.getSelectedItemPosition());
		// Opening at position 1 and moving back never asks for position 2, whose file is 3.
		assertFalse(new File(EBookDetailActivity.CONTENT_PATH + "9787532500024/3").exists());
	}

	@Test
	public void offlineCacheDownloadsEveryPageAndReadsWithoutServer() {
		LoginActivityTest.logIn("reader01", "pass01");
		StackRoomActivity store = Robolectric.buildActivity(StackRoomActivity.class).setup().get();
		store.findViewById(R.id.main_go_shelf).performClick();
		// reader01's shelf holds two books on the test server.
		waitFor(() -> app().bookShelfInfos.size() == 2);
		ListView shelf = (ListView) store.findViewById(R.id.bookshelf_list);
		// Position 1 is the first book, because the list's header takes position 0.
		shelf.performItemClick(null, 1, 1);
		EBookDetailActivity detail = open(store, EBookDetailActivity.class);
		assertEquals("春江花月夜", text(detail, R.id.main_head_title));
		// the screen asks for the page key twice (from the extra and from the search reply): start after both
		long settled = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > settled);
		waitFor(() -> "离线缓存".equals(text(detail, R.id.detail_book_outline_download)));
		detail.findViewById(R.id.detail_book_outline_download).performClick();
		// a later page-key reply builds the page paths anew while the pages download
		ReflectionHelpers.callInstanceMethod(detail, "preparePageUrl");
		waitFor(() -> "已缓存".equals(text(detail, R.id.detail_book_outline_download)));
		// The property "SHR" plus the ISBN set to "true" marks the book as cached.
		assertEquals("true", app().getProperty("SHR9787532500017"));
		// The six stored paths are kept per ISBN and user; the offline read intent must carry them
		// unchanged.
		String[] paths = app().getEBookImgPath("9787532500017", "reader01");
		assertEquals(6, paths.length);
		assertTrue(new File(EBookDetailActivity.CONTENT_PATH + "9787532500017/6").length() > 0);

		// A finished cache is logged on the server as a download with page null.
		waitFor(() -> server.getLogs().contains("AddDownLoadLog reader01 9787532500017 page=null valid=true"));
		// the server stops answering: the book's detail still shows, and 阅读 opens its cached pages
		server.stop();
		// the phone's storage is mounted where the pages went (CONTENT_PATH is fixed when the class loads)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is pointed at CONTENT_PATH's parent so the cached files are found.
		ShadowEnvironment.setExternalStorageDirectory(new File(EBookDetailActivity.CONTENT_PATH).getParentFile().toPath());
		shelf.performItemClick(null, 1, 1);
		EBookDetailActivity offline = open(store, EBookDetailActivity.class);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The detail reports the server error and hides its progress layer, yet reading still
		// works from the cache.
		assertEquals("服务器响应异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, offline.findViewById(R.id.progress_bar_layout).getVisibility());
		Intent read = readIntent(offline);
		assertArrayEquals(paths, read.getStringArrayExtra("paths"));
		reader(read);
	}

	@Test
	public void offlineCacheStoppedByReadingCountsItsPagesAfreshWhenResumed() {
		LoginActivityTest.logIn("reader01", "pass01");
		// With fromType 1 the detail_book_outline_download button starts the offline cache; with 0
		// it adds the book to the shelf, as the store tests show.
		EBookDetailActivity detail = EBookStoreTest.detail(EBookStoreTest.book("R1005", "梦溪笔谈", "9787532500055"), 1);
		long settled = System.currentTimeMillis() + 1500;
		// Waits 1.5 s of wall time for both page-key replies before starting the cache.
		waitFor(() -> System.currentTimeMillis() > settled && "离线缓存".equals(text(detail, R.id.detail_book_outline_download)));
		detail.findViewById(R.id.detail_book_outline_download).performClick();
		// reading at once stops the download after its first page
		detail.findViewById(R.id.detail_book_read).performClick();
		// The label is still 离线缓存 right after reading, so the cache was stopped and not completed.
		assertEquals("离线缓存", text(detail, R.id.detail_book_outline_download));
		waitFor(() -> new File(EBookDetailActivity.CONTENT_PATH + "9787532500055/1").length() > 0);
		MoreSettingsTest.settle();
		// The second start counts the pages anew and runs to 已缓存, filling file 6.
		detail.findViewById(R.id.detail_book_outline_download).performClick();
		waitFor(() -> "已缓存".equals(text(detail, R.id.detail_book_outline_download)));
		assertTrue(new File(EBookDetailActivity.CONTENT_PATH + "9787532500055/6").length() > 0);
	}

	static EBookInfo epub(String keyword) {
		// A one-element array lets the handler's lambda hand back the first book of the reply.
		EBookInfo[] found = new EBookInfo[1];
		// The handler runs on the main looper, so the reply is delivered while waitFor idles it.
		UIHelper.operateEBookSearch(app(), "epubALL|", keyword, 20, 0, 1, new Handler(Looper.getMainLooper(), msg -> {
			found[0] = ((EBookInfoResult) msg.obj).geteBookInfos().get(0);
			return true;
		}));
		waitFor(() -> found[0] != null);
		return found[0];
	}

	@Test
	public void epubIsDownloadedDecryptedAndOpened() throws Exception {
		LoginActivityTest.logIn("reader01", "pass01");
		EBookInfo book = epub("瓦尔登湖");
		EBookDetailActivity detail = EBookStoreTest.detail(book, 1);
		detail.findViewById(R.id.detail_book_outline_download).performClick();
		// a scanned code of a book the store lacks opens a detail that has no book; the download's news passes it by
		EBookDetailActivity scanned = Robolectric.buildActivity(EBookDetailActivity.class,
				new Intent().putExtra("bookId", "R9999")).setup().get();
		// Runs the download the cache click started; the label then turns to 已缓存.
		runService();
		waitFor(() -> "已缓存".equals(text(detail, R.id.detail_book_outline_download)));
		// The detail opened for the unknown bookId stays open after the download finishes.
		assertFalse(scanned.isFinishing());

		detail.findViewById(R.id.detail_book_read).performClick();
		// Reading starts the service again, now to decrypt the downloaded book.
		runService();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals("android.easyreader.action.VIEW", open.getAction());
		byte[] epub = Files.readAllBytes(new File(open.getData().getPath()).toPath());
		// The opened file begins with "PK", the ZIP signature an epub carries, so decryption
		// produced the book.
		assertEquals("PK", new String(epub, 0, 2, "ISO-8859-1"));
		// the decrypted book is still there: it opens at once
		detail.findViewById(R.id.detail_book_read).performClick();
		runService();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(open.getData(), shadowOf(detail).getNextStartedActivity().getData());
		// the system restarts the killed service with no intent
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(EpubDownloadService.class).create().get().onStartCommand(null, 0, 1));
	}

	@Test
	public void failedEpubDecryptIsReportedAsFailure() throws Exception {
		LoginActivityTest.logIn("reader01", "pass01");
		// getZipFullPath("x") is used only to create the folder that zip paths share.
		new File(EpubDownloadService.getZipFullPath("x")).getParentFile().mkdirs();
		// A 100-byte file of zeros sits where the book's zip is read from, so the decrypt step
		// fails, the failure toast shows and no activity starts.
		Files.write(new File(EpubDownloadService.getZipFullPath("epub_bad_1")).toPath(), new byte[100]);
		EBookDetailActivity detail = EBookStoreTest.detail(EBookStoreTest.book("epub_bad_1", "坏书", "0"), 1);
		detail.findViewById(R.id.detail_book_read).performClick();
		runService();
		waitFor(() -> "图书解压失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void failedEpubDownloadUncoversTheScreen() {
		LoginActivityTest.logIn("reader01", "pass01");
		EBookDetailActivity detail = EBookStoreTest.detail(EBookStoreTest.book("epub_missing_1", "无此书", "0"), 0);
		detail.findViewById(R.id.detail_book_read).performClick();
		// The dialog's no button lets the download go ahead; the server lacks this book, so it
		// fails.
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		runService();
		waitFor(() -> "图书下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress layer is hidden again.
		assertEquals(View.GONE, detail.findViewById(R.id.progress_bar_layout).getVisibility());
	}

	@Test
	public void pdzxIsDownloadedAndOpened() throws Exception {
		LoginActivityTest.logIn("reader01", "pass01");
		PdzxInfo book = new PdzxInfo();
		book.setId("G1001");
		book.setTitle("城南旧事");
		book.setPathUrl("http://gede.example/gede/G1001.pdzx");
		EBookDetailActivity detail = EBookStoreTest.detail(book, 1);
		// With fromType 1 the button caches the pdzx from its path URL through the service.
		detail.findViewById(R.id.detail_book_outline_download).performClick();
		runService();
		waitFor(() -> new File(EpubDownloadService.getPdzxFullPath("G1001")).exists());
		waitFor(() -> "已缓存".equals(text(detail, R.id.detail_book_outline_download)));

		// Once the pdzx file exists, reading opens it without another service run.
		detail.findViewById(R.id.detail_book_read).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals("android.easyreader.action.VIEW", open.getAction());
		byte[] epub = Files.readAllBytes(new File(open.getData().getPath()).toPath());
		assertEquals("PK", new String(epub, 0, 2, "ISO-8859-1"));
	}
}
