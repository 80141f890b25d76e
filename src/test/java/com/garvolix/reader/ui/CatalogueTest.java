/*
 * Covers catalogue search across its screens. These are the keyword check and type choice of the
 * search screen, and the result list's paging against the local server. They also include asking
 * again after a failed page, empty results, cover recycling, the book detail screen, and the
 * holdings screen with its two filter dialogs. results opens a result list from type and keyword
 * extras and waits for the progress layer to hide. showsServerCover tells the server's cover by
 * its width and is also used by the loans tests, and pick drives a filter dialog by the text of a
 * row.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;
import com.garvolix.reader.bean.SearchInfo;

import localserver.LibraryServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CatalogueTest extends ServerTestBase {

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void enter(EditText edit) {
		// A down event and an up event together make one Enter press, and that press is what
		// starts the search here.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	static SearchResultListActivity results(String type, String keyword) {
		SearchResultListActivity a = open(SearchResultListActivity.class,
				new Intent().putExtra("type", type).putExtra("keyword", keyword));
		waitFor(() -> !shown(a, R.id.progress_bar_layout));
		return a;
	}

	static void scrollToEnd(ListView list) {
		// Selecting the last row and idling makes the list reach its end, which is what asks for
		// the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchNeedsAKeywordAndOpensResultsOfTheChosenType() {
		BookSearchActivity a = open(BookSearchActivity.class, new Intent());
		EditText keyword = (EditText) a.findViewById(R.id.keyword_edt);
		enter(keyword);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.booksearch_author_btn).performClick();
		// The spaces around the keyword are deliberate: the started intent must carry the keyword
		// trimmed, with the type chosen by the author button.
		keyword.setText(" 鲁迅 ");
		enter(keyword);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("author", next.getStringExtra("type"));
		assertEquals("鲁迅", next.getStringExtra("keyword"));
	}

	@Test
	public void resultListPagesOnceAtTheEndAndOpensTheBook() {
		SearchResultListActivity a = results("ISBN", "9787020");
		ListView list = (ListView) a.findViewById(R.id.search_result_list);
		// The first page holds 20 results and the second brings the remaining 3, 23 in all;
		// position 22 is the last book, b0023.
		assertEquals(20, list.getCount());
		assertEquals("红楼梦", text(list.getChildAt(0), R.id.book_name));
		assertEquals("曹雪芹", text(list.getChildAt(0), R.id.book_author));

		scrollToEnd(list);
		assertEquals("加载中", text(a.getWindow().getDecorView(), R.id.progress_tips_text));
		waitFor(() -> list.getCount() == 23 && !shown(a, R.id.progress_bar_layout));
		// every row is loaded: reaching the end again asks for nothing
		scrollToEnd(list);
		// With all 23 rows loaded, reaching the end again leaves the progress layer gone and the
		// count unchanged.
		assertEquals(View.GONE, a.findViewById(R.id.progress_bar_layout).getVisibility());
		assertEquals(23, list.getCount());

		list.performItemClick(null, 22, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("b0023", detail.getStringExtra("bookId"));
	}

	@Test
	public void aFailedPageIsAskedForAgainAndALoneLastHitShows() {
		SearchResultListActivity a = results("subject", "2");
		ListView list = (ListView) a.findViewById(R.id.search_result_list);
		assertEquals(20, list.getCount());
		// The port is kept so the new server can start on the same address the app already uses.
		int port = java.net.URI.create(server.getBaseUrl()).getPort();
		server.stop();
		scrollToEnd(list);
		// While the server is down the page request fails and the list stays at 20; after the
		// restart the next scroll to the end asks for that page again and yields the 21st row.
		waitFor(() -> !shown(a, R.id.progress_bar_layout));
		assertEquals(20, list.getCount());

		server = LibraryServer.start(port);
		scrollToEnd(list);
		waitFor(() -> !shown(a, R.id.progress_bar_layout));
		assertEquals(21, list.getCount());
		assertEquals("围城", ((SearchInfo) list.getItemAtPosition(20)).getTitle());
	}

	@Test
	public void aRowReusedForAJournalShowsNoEarlierCover() {
		ListView list = (ListView) results("subject", "2").findViewById(R.id.search_result_list);
		// Row 19 is a journal; each earlier row is scrolled away only after its cover shows, so
		// the journal's row reuses a view that has held a cover.
		while (list.getLastVisiblePosition() < 19) { // each row's cover shows before the row scrolls away
			View top = list.getChildAt(0);
			waitFor(() -> showsServerCover((ImageView) top.findViewById(R.id.book_pic)));
			list.scrollListBy(top.getBottom() + 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View journal = list.getChildAt(19 - list.getFirstVisiblePosition());
		assertEquals("读书", text(journal, R.id.book_name));
		assertFalse(showsServerCover((ImageView) journal.findViewById(R.id.book_pic)));
	}

	@Test
	public void searchWithNoMatchShowsTheTip() {
		SearchResultListActivity a = results("title", "没有这本书");
		assertEquals(0, ((ListView) a.findViewById(R.id.search_result_list)).getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_tips).getVisibility());
	}

	/** True once the view shows the server's cover (200 x 280), fetched and decoded by the app. */
	static boolean showsServerCover(ImageView view) {
		// Only the bitmap width is compared; any drawable that is not a BitmapDrawable counts as
		// no cover.
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 200;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bookDetailShowsTheBookAndOpensHoldings() {
		BookDetailActivity a = open(BookDetailActivity.class, new Intent().putExtra("bookId", "b0001"));
		ImageView cover = (ImageView) a.findViewById(R.id.detail_book_pic);
		waitFor(() -> !shown(a, R.id.progress_bar_layout) && showsServerCover(cover));
		View v = a.getWindow().getDecorView();
		assertEquals("红楼梦", text(v, R.id.detail_book_name));
		assertEquals("曹雪芹", text(v, R.id.detail_book_author));
		assertEquals("ISBN:9787020001019", text(v, R.id.detail_book_isbn));
		// Only the first six characters of the description are compared.
		assertEquals("清代长篇小说", text(v, R.id.detail_book_detail).substring(0, 6));

		a.findViewById(R.id.detail_book_gc).performClick();
		Intent holdings = shadowOf(a).getNextStartedActivity();
		assertEquals(BookCollectionStatusActivity.class.getName(), holdings.getComponent().getClassName());
		assertEquals("b0001", holdings.getStringExtra("bookId"));

		BookDetailActivity none = open(BookDetailActivity.class, new Intent().putExtra("bookId", "b0009"));
		waitFor(() -> !shown(none, R.id.progress_bar_layout));
		// b0009 has no description, so the detail field shows the fixed no-description text.
		assertEquals("暂无简介", text(none.getWindow().getDecorView(), R.id.detail_book_detail));
	}

	/** Picks a row of the filter dialog the tap opened. */
	static void pick(Activity a, int filter, String choice) {
		a.findViewById(filter).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) dialog.findViewById(R.id.single_choice_list);
		for (int i = 0; i < choices.getCount(); i++) {
			// Every row whose text equals the choice is clicked; if there is no such row, nothing
			// is clicked.
			if (choice.equals(choices.getItemAtPosition(i))) {
				choices.performItemClick(null, i, i);
			}
		}
		// Idling lets the dialog's choice reach the list before the caller counts rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void holdingsCountAndFilterTheCopies() {
		BookCollectionStatusActivity a = open(BookCollectionStatusActivity.class, new Intent().putExtra("bookId", "b0003"));
		ListView copies = (ListView) a.findViewById(R.id.library_info_function_info_detail_list);
		waitFor(() -> !shown(a, R.id.progress_bar_layout));
		assertEquals(4, copies.getCount());
		assertEquals("当前:2本可借", text(a.getWindow().getDecorView(), R.id.borrow_numb_tv));

		pick(a, R.id.filter_by_library_layout, "西区分馆");
		assertEquals(1, copies.getCount());
		// After filtering to one branch, the count line must match the string resource filled with
		// "2" and "1".
		assertEquals(a.getString(R.string.lib_collection_borrow_num, "2", "1"), text(a.getWindow().getDecorView(), R.id.borrow_numb_tv));

		// The branch filter is set back to all first, so the status filter narrows all four copies
		// to the two returned ones.
		pick(a, R.id.filter_by_library_layout, "全部");
		pick(a, R.id.filter_by_status_layout, "归还");
		assertEquals(2, copies.getCount());
		assertEquals("归还", text(copies.getChildAt(1), R.id.library_book_collection_status));

		// a copy on loan shows its due date
		BookCollectionStatusActivity lent = open(BookCollectionStatusActivity.class, new Intent().putExtra("bookId", "b0001"));
		ListView lentCopies = (ListView) lent.findViewById(R.id.library_info_function_info_detail_list);
		// Waits until both copies are listed, then idles once more so the rows are laid out before
		// they are read.
		waitFor(() -> !shown(lent, R.id.progress_bar_layout) && lentCopies.getCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		View onLoan = lentCopies.getChildAt(0);
		assertEquals("借出", text(onLoan, R.id.library_book_collection_status));
		// The on-loan copy's return time must parse as an ISO date, and the other copy hides that
		// field.
		assertNotNull(java.time.LocalDate.parse(text(onLoan, R.id.library_book_collection_library_return_time)));
		assertEquals(View.GONE, lentCopies.getChildAt(1).findViewById(R.id.library_book_collection_library_return_time).getVisibility());
	}
}
