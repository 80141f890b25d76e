/*
 * Tests the store list and search, categories, the detail screen, adding and removing shelf books
 * and the shelf's paging, all against the test server. `book` and `detail` are builders the
 * reading tests share: `detail` passes the book both by id and as the whole EBookInfo extra, and
 * fromType picks the detail's mode. `scrollToEnd` imitates the end of a swipe so the shelf asks
 * for its next page.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;
import com.garvolix.reader.bean.EBookInfo;
import com.garvolix.reader.bean.PdzxInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The e-book store, categories, detail, adding to and removing from the shelf, the shelf. */
public class EBookStoreTest extends ServerTestBase {

	/**
	 * The id is used as both id and resid; fields not set keep their defaults.
	 */
	static EBookInfo book(String id, String title, String isbn) {
		EBookInfo book = new EBookInfo();
		book.setId(id);
		book.setResid(id);
		book.setTitle(title);
		book.setIsbn(isbn);
		return book;
	}

	static EBookDetailActivity detail(EBookInfo book, int fromType) {
		Intent intent = new Intent().putExtra("bookId", book.getId()).putExtra("ebookInfo", book).putExtra("fromType", fromType);
		// setup runs create through resume, so the screen is showing when returned.
		return Robolectric.buildActivity(EBookDetailActivity.class, intent).setup().get();
	}

	@Test
	public void storeListsBooksAndSearchesByKeyword() {
		StackRoomActivity store = Robolectric.buildActivity(StackRoomActivity.class).setup().get();
		// On a first run the cover and the use tips are shown.
		assertEquals(View.VISIBLE, store.findViewById(R.id.cover_img).getVisibility());
		assertEquals(View.VISIBLE, store.findViewById(R.id.use_tips_view).getVisibility());
		ListView list = (ListView) store.findViewById(R.id.stack_room_books_list);
		// The first page holds 20 rows. Selecting the last row makes the store load its next page,
		// which adds one book here.
		waitFor(() -> list.getAdapter().getCount() == 20);
		list.setSelection(19);
		waitFor(() -> list.getAdapter().getCount() == 21);
		EditText search = (EditText) store.findViewById(R.id.stack_room_search_ed);
		search.setText("天工");
		// A key-up Enter submits the search.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("天工开物", ((EBookInfo) list.getAdapter().getItem(0)).getTitle());
		// the row shows that cover; a book without one, shown in the same row, gets the default picture
		waitFor(() -> CatalogueTest.showsServerCover((ImageView) list.getChildAt(0).findViewById(R.id.book_pic)));
		search.setText("陶渊明");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Waiting for a single child makes sure the row was bound to the new result before its
		// cover is checked.
		waitFor(() -> "陶渊明集".equals(((EBookInfo) list.getAdapter().getItem(0)).getTitle()) && list.getChildCount() == 1);
		assertFalse(CatalogueTest.showsServerCover((ImageView) list.getChildAt(0).findViewById(R.id.book_pic)));

		store.findViewById(R.id.cover_img).performClick();
		store.findViewById(R.id.use_tips_view).performClick();
		// Tapping the cover and the tips is remembered: a new store screen hides both.
		StackRoomActivity again = Robolectric.buildActivity(StackRoomActivity.class).setup().get();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.cover_img).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.use_tips_view).getVisibility());
	}

	@Test
	public void categoryFiltersTheStore() {
		StackRoomActivity store = Robolectric.buildActivity(StackRoomActivity.class).setup().get();
		store.findViewById(R.id.main_head_category).performClick();
		// The category screen is started for a result; it is run by hand and its result handed
		// back.
		Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
		// The categories arrive as three groups.
		waitFor(() -> app().categLists.size() == 3);
		assertEquals("文本版图书", app().categLists.get(0).get(0).getClassType());
		ListView rows = (ListView) categories.findViewById(R.id.category_list);
		// getView builds row 2 and clicks its first name cell, which sets result code 200.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.category_name1_tv_rl).performClick();
		assertEquals(200, shadowOf(categories).getResultCode());
		// Delivering the result filters the store to that category's two books.
		shadowOf(store).receiveResult(pick, 200, shadowOf(categories).getResultIntent());
		ListView list = (ListView) store.findViewById(R.id.stack_room_books_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("科学", ((EBookInfo) list.getAdapter().getItem(1)).getClassa());
	}

	@Test
	public void detailShowsTheBookAndItsPageCount() {
		// Given only bookId, the detail fetches the book itself, including its page count.
		EBookDetailActivity detail = Robolectric.buildActivity(EBookDetailActivity.class,
				new Intent().putExtra("bookId", "R1003")).setup().get();
		waitFor(() -> "5页".equals(text(detail, R.id.detail_book_pages)));
		assertEquals("天工开物", text(detail, R.id.main_head_title));
		assertEquals("宋应星", text(detail, R.id.detail_book_author));
	}

	@Test
	public void loggedInReaderAddsToTheShelf() {
		LoginActivityTest.logIn("reader02", "pass02");
		Button add = (Button) detail(book("R1002", "山海经图说", "9787532500024"), 0).findViewById(R.id.detail_book_outline_download);
		add.performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		add.performClick();
		// The second add is refused by the server because the book is already on the shelf.
		waitFor(() -> "该书已在书架中".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void guestChosenAtLoginAddsToTheLocalShelfOnceAndSeesIt() {
		// A guest's local shelf is keyed by the device id, so the test sets one and grants the
		// permission to read it.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		StackRoomActivity store = Robolectric.buildActivity(StackRoomActivity.class).setup().get();
		ListView list = (ListView) store.findViewById(R.id.stack_room_books_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		EBookDetailActivity detail = open(store, EBookDetailActivity.class);
		Button add = (Button) detail.findViewById(R.id.detail_book_outline_download);
		add.performClick();
		// Adding without a login first opens LoginActivity for a result; choosing login_experience
		// makes the user a guest, and the returned result completes the add.
		Intent toLogin = shadowOf(detail).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		login.findViewById(R.id.login_experience).performClick();
		shadowOf(detail).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		add.performClick();
		// The guest's repeat add is refused with a different message from the logged-in one.
		assertEquals("请勿重复添加", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app().getEBookInfos("860000000000001").size());

		// back on the store, the shelf opens at once with the guest's book
		store.findViewById(R.id.main_go_shelf).performClick();
		ListView shelf = (ListView) store.findViewById(R.id.bookshelf_list);
		assertEquals(1, shelf.getCount() - shelf.getHeaderViewsCount());
		// Shelf position 1 is the first book after the header.
		assertEquals(((EBookInfo) list.getAdapter().getItem(0)).getTitle(), ((EBookInfo) shelf.getItemAtPosition(1)).getTitle());
		// pulling the shelf down refreshes it and lets go again
		long t = SystemClock.uptimeMillis();
		// All events share time t: a press at y 0, moves to 600 and 900, then a release, which
		// pulls the shelf down and lets go.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } }) {
			shelf.onTouchEvent(MotionEvent.obtain(t, t, touch[0], 10, touch[1], 0));
		}
		// After the refresh the header's progress bar is hidden and the count is unchanged.
		assertEquals(View.GONE, shelf.findViewById(R.id.head_progressBar).getVisibility());
		assertEquals(1, shelf.getCount() - shelf.getHeaderViewsCount());
	}

	/** Scrolls the shelf to its "more" footer and lets go, as a reader's swipe ends. */
	static void scrollToEnd(ListView shelf) {
		// The last position is the footer; once it is visible, an idle scroll state is sent to the
		// listener.
		shelf.setSelection(shelf.getCount() - 1);
		waitFor(() -> shelf.getLastVisiblePosition() == shelf.getCount() - 1);
		shadowOf(shelf).getOnScrollListener().onScrollStateChanged(shelf, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void shelfPagesOnByHundredsWithTheReadersPdzxBooksOnce() {
		LoginActivityTest.logIn("reader02", "pass02");
		List<String> ids = new ArrayList<String>();
		// i % 18 cycles through 18 ids, so the 150 rows repeat ids, e.g. i = 100 gives R1011.
		for (int i = 0; i < 150; i++) {
			ids.add("R" + (1001 + i % 18));
		}
		server.setShelf("reader02", ids);
		PdzxInfo scanned = new PdzxInfo();
		scanned.setId("G1001");
		scanned.setTitle("城南旧事");
		// A scanned pdzx book kept locally for reader02 is added to the shelf once.
		app().cachePdzxBook(scanned, "reader02");
		StackRoomActivity store = Robolectric.buildActivity(StackRoomActivity.class).setup().get();
		store.findViewById(R.id.main_go_shelf).performClick();
		ListView shelf = (ListView) store.findViewById(R.id.bookshelf_list);
		// The first page holds 100 server rows plus the scanned book.
		waitFor(() -> app().bookShelfInfos.size() == 101);
		scrollToEnd(shelf);
		// header and footer aside: 100 + 50 server rows and the scanned book once
		waitFor(() -> shelf.getCount() - 2 == 151);

		// a new store screen starts from the first page kept by the app and goes on at row 100
		StackRoomActivity again = Robolectric.buildActivity(StackRoomActivity.class).setup().get();
		again.findViewById(R.id.main_go_shelf).performClick();
		ListView shelfAgain = (ListView) again.findViewById(R.id.bookshelf_list);
		// The new screen shows the app's kept 101 rows at once, before any request.
		assertEquals(101, shelfAgain.getCount() - 2);
		scrollToEnd(shelfAgain);
		waitFor(() -> shelfAgain.getCount() - 2 == 151);
		// Positions 1 to 101 hold the kept rows, so 102 is the first row of the next page, server
		// row 100, with id R(1001 + 100 % 18) = R1011.
		assertEquals("R" + (1001 + 100 % 18), ((EBookInfo) shelfAgain.getItemAtPosition(102)).getId());
	}

	@Test
	public void shelfShowsTheReadersBooksAndRemovesOne() {
		LoginActivityTest.logIn("reader01", "pass01");
		StackRoomActivity store = Robolectric.buildActivity(StackRoomActivity.class).setup().get();
		store.findViewById(R.id.main_go_shelf).performClick();
		// The shelf is the pager's item 1.
		assertEquals(1, ((ViewPager) store.findViewById(R.id.read_tab_viewpages)).getCurrentItem());
		waitFor(() -> app().bookShelfInfos.size() == 2);
		// The shelf is also stored locally under the reader's name.
		assertEquals(2, app().getEBookInfos("reader01").size());

		((ListView) store.findViewById(R.id.bookshelf_list)).performItemClick(null, 1, 1);
		Intent open = shadowOf(store).getNextStartedActivityForResult().intent;
		EBookDetailActivity detail = Robolectric.buildActivity(EBookDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.trash_remove_btn).performClick();
		// btn1 confirms the removal; the detail finishes with result 200.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn1).performClick();
		waitFor(detail::isFinishing);
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(200, shadowOf(detail).getResultCode());
		// Passing that result back makes the store reload the shelf with one book.
		shadowOf(store).receiveResult(open, 200, null);
		waitFor(() -> app().bookShelfInfos.size() == 1);
		assertEquals("天工开物", app().bookShelfInfos.get(0).getTitle());
	}
}
