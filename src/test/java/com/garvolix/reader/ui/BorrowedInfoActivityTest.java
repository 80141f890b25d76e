/*
 * Drives the loans screen against the local server. openLoans logs a reader in through a login
 * screen that continues to the loans screen, builds that screen from the intent it started, and
 * waits until the first load is done. The row helpers scroll a data row into view before reading
 * it, because the list holds views only for visible rows and position 0 is the pull header. The
 * tests cover renewing one loan, renewing all loans and renewing a loan that has no renewals left.
 * They also cover paging the history by twenty, pull-to-refresh, and a recycled row that must not
 * keep an earlier cover.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;
import com.garvolix.reader.widget.PullToRefreshListView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BorrowedInfoActivityTest extends ServerTestBase {

	/**
	 * These are the toasts the tests compare against: the first follows a submitted renewal and
	 * the second a renewal the server refuses.
	 */
	static final String RENEWED = "续借请求已提交，请注意还书日期是否更改。";
	static final String RENEW_FAILED = "续借失败,请稍后再试";

	/** A finger uses the phone: the lists are in touch mode. */
	@Before
	public void touchMode() {
		// Set before each test so the lists behave as they do under a finger, which the touch
		// events sent in pull assume.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Logs in from the login screen the home tile opens, then opens the loans screen it leads to. */
	static BorrowedInfoActivity openLoans() {
		return openLoans("reader01", "pass01");
	}

	static BorrowedInfoActivity openLoans(String user, String password) {
		// The javadoc ties afterLoginTo 1 to the home tile's path to the loans screen; that
		// screen's intent is read once the login screen is finishing.
		LoginActivity login = LoginActivityTest.open(new Intent().putExtra("afterLoginTo", 1).putExtra("type", "gone"));
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login).performClick();
		waitFor(login::isFinishing);
		return loansScreen(shadowOf(login).getNextStartedActivity());
	}

	static BorrowedInfoActivity loansScreen(Intent intent) {
		BorrowedInfoActivity a = Robolectric.buildActivity(BorrowedInfoActivity.class, intent).setup().get();
		// Loading is over once the footer is gone and the progress layer is hidden; checking both
		// keeps the tests from reading rows while a request is still open.
		waitFor(() -> list(a, R.id.borrowed_list).getFooterViewsCount() == 0 && !busy(a));
		return a;
	}

	static PullToRefreshListView list(BorrowedInfoActivity a, int id) {
		return (PullToRefreshListView) a.findViewById(id);
	}

	static boolean busy(BorrowedInfoActivity a) {
		return a.findViewById(R.id.progress_bar_layout).getVisibility() == View.VISIBLE;
	}

	/** The on-screen row of a data row (0-based; the pull header is list position 0). */
	static View row(ListView list, int dataRow) {
		// Data row 0 sits at list position 1, behind the header. For example, data row 2 is
		// position 3, and if the first visible position is 1 after the selection, the row's child
		// index is 3 - 1 = 2.
		int position = dataRow + 1;
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String due(BorrowedInfoActivity a, int dataRow) {
		return text(row(list(a, R.id.borrowed_list), dataRow), R.id.library_borrowed_book_expiration_date);
	}

	static void renew(BorrowedInfoActivity a, int dataRow) {
		ShadowToast.reset();
		row(list(a, R.id.borrowed_list), dataRow).findViewById(R.id.library_borrowed_book_renew).performClick();
		// The toast is reset first so the wait ends on this renewal's toast, not an older one, and
		// also waits until the progress layer is hidden again.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !busy(a));
	}

	static String plus30(String day) {
		// A renewal is expected to move the due date 30 days from its old value, not from today;
		// LocalDate reads and writes the ISO yyyy-MM-dd form that the rows show.
		return LocalDate.parse(day).plusDays(30).toString();
	}

	/** A finger scrolls the list to its top, pulls it down and lets go. */
	static void pull(PullToRefreshListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10, moves a little to 40, then far to 1000, and lifts there;
		// this drag is long enough that letting go starts a refresh, which the header then
		// reports.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 40, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	@Test
	public void myLoansListsGreetsRefreshesAndOpensTheBook() {
		BorrowedInfoActivity a = openLoans();
		assertEquals("reader01读者，您好! 您的卡功能为: 1,中文外借 可借10册  2,外文外借 可借10册  ",
				text(a.getWindow().getDecorView(), R.id.card_functions));
		PullToRefreshListView loans = list(a, R.id.borrowed_list);
		// The count is one header row plus the four loans the local server lists for reader01.
		assertEquals(1 + 4, loans.getAdapter().getCount());
		View first = row(loans, 0);
		assertEquals("红楼梦", text(first, R.id.library_borrowed_book_name));
		assertEquals(LocalDate.now().minusDays(20).toString(), text(first, R.id.library_borrowed_book_borrowed_date));
		assertEquals(LocalDate.now().plusDays(10).toString(), text(first, R.id.library_borrowed_book_expiration_date));

		pull(loans);
		// Right after the finger lifts, the header says it is refreshing; once the reply arrives
		// it returns to the pull label and shows a last-updated line.
		assertEquals(a.getString(R.string.pull_to_refresh_refreshing_label), text(loans, R.id.head_tipsTextView));
		waitFor(() -> text(loans, R.id.head_tipsTextView).equals(a.getString(R.string.pull_to_refresh_pull_label)));
		assertTrue(text(loans, R.id.head_lastUpdatedTextView).startsWith(a.getString(R.string.pull_to_refresh_update)));

		// Position 1 is the first data row, since position 0 is the header; the started intent
		// must carry that loan's book id.
		loans.performItemClick(row(loans, 0), 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("b0001", detail.getStringExtra("bookId"));
	}

	@Test
	public void renewOneMovesThatLoansDueDate() {
		BorrowedInfoActivity a = openLoans();
		String before = due(a, 0), other = due(a, 1);
		renew(a, 0);
		assertEquals(RENEWED, ShadowToast.getTextOfLatestToast());
		assertEquals(plus30(before), due(a, 0));
		assertEquals(other, due(a, 1));
	}

	@Test
	public void renewingANonRenewableLoanLeavesItsDate() {
		BorrowedInfoActivity stale = openLoans();
		String before = due(stale, 0);
		// the same loans opened again (from the cache) use up the loan's two renewals
		BorrowedInfoActivity again = loansScreen(new Intent());
		// The stale screen still shows the old due date, so its own renewal request only reaches
		// the server after the limit has been used up.
		renew(again, 0);
		renew(again, 0);

		renew(stale, 0);
		assertEquals(RENEW_FAILED, ShadowToast.getTextOfLatestToast());
		assertEquals(before, due(stale, 0));
	}

	@Test
	public void renewAllMovesEveryRenewableLoan() {
		BorrowedInfoActivity a = openLoans();
		String[] before = { due(a, 0), due(a, 1), due(a, 2), due(a, 3) };
		ShadowToast.reset();
		a.findViewById(R.id.main_head_all_reborrowed).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !busy(a));
		assertEquals(RENEWED, ShadowToast.getTextOfLatestToast());
		// Only the first two loans move by 30 days and the last two keep their dates, even though
		// the toast reports a submitted renewal.
		assertEquals(plus30(before[0]), due(a, 0));
		assertEquals(plus30(before[1]), due(a, 1));
		assertEquals(before[2], due(a, 2));
		assertEquals(before[3], due(a, 3));
	}

	@Test
	public void historyPagesByTwentyAndRefreshStartsAgain() {
		BorrowedInfoActivity a = openLoans();
		a.findViewById(R.id.main_head_history_btn).performClick();
		PullToRefreshListView history = list(a, R.id.history_list);
		// 22 is the header plus the 20 rows of the first page plus the footer; after the second
		// page the count is 28, that is 26 rows, and the footer shows the full label.
		waitFor(() -> history.getAdapter().getCount() == 22);
		assertEquals(a.getString(R.string.load_more), text(history, R.id.listview_foot_more));

		history.setSelection(21);
		shadowOf(Looper.getMainLooper()).idle();
		// the finger stops at the footer: the list tells the screen's scroll listener
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(history, "mOnScrollListener");
		scroll.onScrollStateChanged(history, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> history.getAdapter().getCount() == 28);
		assertEquals(a.getString(R.string.load_full), text(history, R.id.listview_foot_more));

		pull(history);
		// A refresh drops the extra page and loads the first page again, so the count returns to
		// 22 and the footer offers more.
		waitFor(() -> history.getAdapter().getCount() == 22);
		assertEquals(a.getString(R.string.load_more), text(history, R.id.listview_foot_more));
	}

	@Test
	public void aRowReusedForAJournalShowsNoEarlierCover() {
		PullToRefreshListView loans = list(openLoans("reader02", "pass02"), R.id.borrowed_list);
		// Scrolling one row past at a time, and waiting for each top row's cover first, means the
		// recycled views have all held a cover before position 5, a journal, reuses one.
		while (loans.getLastVisiblePosition() < 5) { // each row's cover shows before the row scrolls away
			View top = loans.getChildAt(loans.getFirstVisiblePosition() == 0 ? 1 : 0);
			waitFor(() -> CatalogueTest.showsServerCover((ImageView) top.findViewById(R.id.book_pic)));
			loans.scrollListBy(top.getBottom() + 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View journal = loans.getChildAt(5 - loans.getFirstVisiblePosition());
		assertEquals("读书", text(journal, R.id.library_borrowed_book_name));
		assertFalse(CatalogueTest.showsServerCover((ImageView) journal.findViewById(R.id.book_pic)));
	}
}
