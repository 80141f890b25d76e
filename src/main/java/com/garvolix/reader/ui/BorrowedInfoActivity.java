/*
 * Shows a reader's current loans and loan history as two pages of a ViewPager, switched by swiping
 * or by two header buttons. Requests go through UIHelper with the stored auth code and mHandler.
 * Every result comes back as a Message to that one handler, which routes it by arg1 into the loan
 * list, a renew outcome, or the paged history list. Both lists are mirrored into AppContext so
 * that reopening the screen can reuse them without a fetch. Loading flags block overlapping
 * requests, and the history list's tag records whether more pages remain.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.adapter.BorrowedBookInfoListAdapter;
import com.garvolix.reader.adapter.BorrowedHistoryInfoListAdapter;
import com.garvolix.reader.bean.BookHistory;
import com.garvolix.reader.bean.BookHistoryResult;
import com.garvolix.reader.bean.BookRenewResult;
import com.garvolix.reader.bean.BorrowedBookInfo;
import com.garvolix.reader.bean.BorrowedBookInfoResult;
import com.garvolix.reader.util.StringUtils;
import com.garvolix.reader.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener to handle the back button and the renew-all header text; the
 * progress overlay also registers this listener but has no case in onClick.
 */
public class BorrowedInfoActivity extends BaseActivity implements View.OnClickListener {

	private AppContext appContext;
	private ImageButton mainHeadBackBtn;
	private Button borrowedBtn, historyBtn;

	private LinearLayout mainHeadTabLayout;
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	private View lvBorrowedfooter, lvHistoryfooter;
	private PullToRefreshListView borrowedList, historyList;
	private BorrowedBookInfoListAdapter borrowedBookInfoListAdapter;
	private TextView cardFunctions, mainHeadTitle,mainHeadReborrowedTextView;
	/**
	 * Backing list handed to the loan adapter in initBody; it is only changed in place with clear
	 * and addAll and is never reassigned.
	 */
	private List<BorrowedBookInfo> borrowedBookInfos = new ArrayList<BorrowedBookInfo>();
	/**
	 * Page size for history requests: a page of exactly 20 entries means more may follow, while
	 * fewer means the end was reached.
	 */
	public final static int APP_DEFAULT_PAGESIZE = 20;
	/**
	 * Values stored as the history list's tag; the scroll listener requests another page only
	 * while the tag is LISTVIEW_DATA_MORE.
	 */
	public final static int LISTVIEW_DATA_MORE = 1;
	public final static int LISTVIEW_DATA_LOADING = 2;
	public final static int LISTVIEW_DATA_FULL = 3;
	public final static int LISTVIEW_DATA_EMPTY = 4;
	/**
	 * Set by fetchBorrowedBookInfo and cleared when the handler receives a loan result or error;
	 * pull-to-refresh and page selection check it to avoid a second request.
	 */
	private boolean isBorrowBookInfoLoading = false;
	/**
	 * Covers every history request in flight, whether init, refresh or scroll, not only scroll
	 * loads.
	 */
	private boolean isBorrowHistoryScrolling = false;
	/**
	 * Page index sent with the next history request; it starts at 0, rises only when a full page
	 * arrives, and goes back to 0 on pull-to-refresh.
	 */
	private int borrowHistoryPage = 0;

	private BorrowedHistoryInfoListAdapter borrowedHistoryInfoListAdapter;

	private List<BookHistory> borrowedHistoryBookInfos = new ArrayList<BookHistory>();

	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;

	private TextView progressTipsText;

	private TextView lvHistoryFootMoreTv;
	private ProgressBar lvHistoryFootProgress;

	// arg1: 3 = borrowed list, 4 = renew, 5 = history list; what: 1 = result, 3 = error;
	// arg2 (history): 1 = init, 2 = scroll, 3 = refresh
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case AppConstant.HANDLER_TYPE_DOUBAN_BORROWED_BOOKINFO_FETCH:
				// The overlay is hidden for both success and error, including when a renew request
				// led to this refetch.
				progressBarLayout.setVisibility(View.GONE);

				isBorrowBookInfoLoading = false;
				// The footer shown during the first load is removed on the first response and
				// nulled, so later responses skip the removal.
				if (lvBorrowedfooter != null) {
					borrowedList.removeFooterView(lvBorrowedfooter);
					lvBorrowedfooter = null;
				}
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					borrowedList.setFooterDividersEnabled(true);
					BorrowedBookInfoResult borrowedBookInfoResult = (BorrowedBookInfoResult) msg.obj;
					// Both lists are cleared before adding, so a refresh replaces rather than
					// appends; a null result leaves both empty.
					borrowedBookInfos.clear();
					appContext.borrowedBookInfos.clear();

					if (borrowedBookInfoResult != null) {
						borrowedBookInfos.addAll(borrowedBookInfoResult.getBookInfos());
						appContext.borrowedBookInfos.addAll(borrowedBookInfoResult.getBookInfos());
					}

					// filterRenewBook enables the renew-all view only while a book can be renewed.
					filterRenewBook();
					borrowedBookInfoListAdapter.notifyDataSetChanged();

					// Closes the pull-to-refresh header and labels it with the current time.
					borrowedList.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					borrowedList.setSelection(0);
					break;
				// On error the old list stays in place and only a toast is shown.
				case AppConstant.HANDLER_TYPE_ERROR:
					((AppException) msg.obj).makeToast(BorrowedInfoActivity.this);
					break;
				}
				break;
			case AppConstant.HANDLER_TYPE_BOOKRENEW_INFO_FETCH:
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					BookRenewResult bookRenewResult = (BookRenewResult) msg.obj;

					// Renewal counts as accepted only when a result exists and its card number is
					// not "0". The overlay then stays visible with new tip text while the loans
					// are refetched, and the loan branch above hides it.
					if (bookRenewResult != null && !"0".equalsIgnoreCase(bookRenewResult.getCardNo())) {
						Toast.makeText(BorrowedInfoActivity.this, "续借请求已提交，请注意还书日期是否更改。", Toast.LENGTH_SHORT).show();
						progressTipsText.setText("数据刷新中");
						fetchBorrowedBookInfo();
					} else {
						progressBarLayout.setVisibility(View.GONE);
						Toast.makeText(BorrowedInfoActivity.this, "续借失败,请稍后再试", Toast.LENGTH_SHORT).show();
					}

					break;
				case AppConstant.HANDLER_TYPE_ERROR:
					// The overlay must be hidden here because no refetch follows an error.
					progressBarLayout.setVisibility(View.GONE);
					((AppException) msg.obj).makeToast(BorrowedInfoActivity.this);
					break;
				}

				break;
			case AppConstant.HANDLER_TYPE_DOUBAN_BOOK_HISTORY_INFO_FETCH:
				progressBarLayout.setVisibility(View.GONE);
				// Clears the in-flight flag so scrolling or refreshing can request again.
				isBorrowHistoryScrolling = false;
				lvHistoryFootProgress.setVisibility(View.GONE);

				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					BookHistoryResult bookHistoryResult = (BookHistoryResult) msg.obj;

					if (bookHistoryResult != null) {
						// Page size decides the tag. 0 entries gives EMPTY, 7 gives FULL, and
						// exactly 20 gives MORE and advances borrowHistoryPage from 0 to 1. A
						// count above 20 matches no branch and leaves tag and page unchanged.
						if (bookHistoryResult.getBookHistories().size() == 0) {
							historyList.setTag(LISTVIEW_DATA_EMPTY);
							lvHistoryFootMoreTv.setText(R.string.load_empty);
						} else if (bookHistoryResult.getBookHistories().size() < APP_DEFAULT_PAGESIZE) {
							historyList.setTag(LISTVIEW_DATA_FULL);
							lvHistoryFootMoreTv.setText(R.string.load_full);
						} else if (bookHistoryResult.getBookHistories().size() == APP_DEFAULT_PAGESIZE) {
							borrowHistoryPage++;
							historyList.setTag(LISTVIEW_DATA_MORE);
							lvHistoryFootMoreTv.setText(R.string.load_more);
						}

						// Init and refresh replace the list and the AppContext copy. Scroll
						// appends only to the local list, so the cached copy holds just the latest
						// first page.
						switch (msg.arg2) {
						case AppConstant.LISTVIEW_ACTION_INIT:
						case AppConstant.LISTVIEW_ACTION_REFRESH:
							borrowedHistoryBookInfos.clear();
							appContext.borrowedHistoryBookInfos.clear();
							if (bookHistoryResult != null) {
								borrowedHistoryBookInfos.addAll(bookHistoryResult.getBookHistories());

								appContext.borrowedHistoryBookInfos.addAll(bookHistoryResult.getBookHistories());
							}
							break;
						case AppConstant.LISTVIEW_ACTION_SCROLL:
							if (bookHistoryResult != null) {
								borrowedHistoryBookInfos.addAll(bookHistoryResult.getBookHistories());
							}
							break;
						default:
							break;
						}
						borrowedHistoryInfoListAdapter.notifyDataSetChanged();
					} else {
						// A null result on the first load only toasts. Otherwise the tag goes back
						// to MORE, so reaching the footer again retries the same page.
						if (msg.arg2 == AppConstant.LISTVIEW_ACTION_INIT) {
							Toast.makeText(BorrowedInfoActivity.this, "获取数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
						} else {
							historyList.setTag(LISTVIEW_DATA_MORE);
							lvHistoryFootMoreTv.setText(R.string.load_error);
						}
					}

					break;
				case AppConstant.HANDLER_TYPE_ERROR:
					// Keeping the tag at MORE lets the next scroll to the footer retry, since
					// borrowHistoryPage was not advanced.
					historyList.setTag(LISTVIEW_DATA_MORE);
					lvHistoryFootMoreTv.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(BorrowedInfoActivity.this);
					break;
				}
				// The refresh header is closed for every refresh outcome, success or error, so it
				// never stays spinning.
				if (msg.arg2 == AppConstant.LISTVIEW_ACTION_REFRESH) {
					historyList.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					historyList.setSelection(0);
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrowed_info_layout);
		// appContext must be set before initView, which passes it to the loan adapter. initData
		// then relies on views and adapters that initView created.
		appContext = (AppContext) getApplication();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session calls are paired between onResume and onPause.
		MobclickAgent.onResume(this);
		checkLogin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initData() {

		// Greeting data comes from cached properties rather than a request.
		String loginusername = appContext.getProperty("lastcache_loginusername");
		String funName = appContext.getProperty("funName");
		String funInfo = appContext.getProperty("funInfo");

		if (appContext.isLogin()) {
			StringBuffer sb = new StringBuffer();
			String showMesg;
			if (!StringUtils.isEmpty(funName)) {
				// funName holds colon-separated names, and funInfo is appended after each one. For
				// "A::B" the text is "1,A info  3,B info  ", because the index i still counts the
				// skipped empty entry.
				String[] funs = funName.split(":");
				for (int i = 0; i < funs.length; i++) {
					if (!StringUtils.isEmpty(funs[i])) {
						sb.append(i + 1).append(",").append(funs[i]).append(" " + funInfo).append("  ");
					}
				}

				showMesg = loginusername + "读者，您好! 您的卡功能为: " + sb;
			} else {
				showMesg = loginusername + "读者，您好!";
			}
			cardFunctions.setText(showMesg);
		} else {
			cardFunctions.setText("您还未登录");
		}

		// With no cached loans a request is made. Otherwise the cache is copied in and the footer
		// is removed, matching what the handler does after a fetch.
		if (appContext.borrowedBookInfos.size() == 0) {
			fetchBorrowedBookInfo();

		} else {
			if (lvBorrowedfooter != null) {
				borrowedList.removeFooterView(lvBorrowedfooter);
				lvBorrowedfooter = null;
			}

			borrowedBookInfos.clear();
			borrowedBookInfos.addAll(appContext.borrowedBookInfos);
			filterRenewBook();
			borrowedBookInfoListAdapter.notifyDataSetChanged();

		}
	}

	private void fetchBorrowedBookInfo() {
		// The flag is set before the request starts, so a response can never arrive before it is
		// raised.
		isBorrowBookInfoLoading = true;
		UIHelper.operateBorrowedBookInfoFetch(appContext, UIHelper.getSharedPreference(appContext, "authcode"), mHandler);
	}

	private void operateLoadBorrowedHistoryInfo(int action) {

		// A first load with cached history makes no request and classifies the cached count like
		// the handler does. For example, 20 cached entries set the page to 1, so the next scroll
		// asks for page 1.
		if (action == AppConstant.LISTVIEW_ACTION_INIT && appContext.borrowedHistoryBookInfos.size() > 0) {
			lvHistoryFootProgress.setVisibility(View.GONE);

			borrowedHistoryBookInfos.clear();
			borrowedHistoryBookInfos.addAll(appContext.borrowedHistoryBookInfos);
			borrowedHistoryInfoListAdapter.notifyDataSetChanged();
			if (borrowedHistoryBookInfos.size() < APP_DEFAULT_PAGESIZE) {
				historyList.setTag(LISTVIEW_DATA_FULL);
				lvHistoryFootMoreTv.setText(R.string.load_full);
			} else if (borrowedHistoryBookInfos.size() == APP_DEFAULT_PAGESIZE) {
				borrowHistoryPage++;
				historyList.setTag(LISTVIEW_DATA_MORE);
				lvHistoryFootMoreTv.setText(R.string.load_more);
			}

		} else {

			// Refresh, scroll, or a first load with an empty cache requests page
			// borrowHistoryPage, and the handler receives the action back in arg2.
			isBorrowHistoryScrolling = true;
			UIHelper.operateBookHistoryInfoFetch(appContext, UIHelper.getSharedPreference(appContext, "authcode"), borrowHistoryPage, APP_DEFAULT_PAGESIZE, action,
					mHandler);
		}
	}

	private void checkLogin() {
	}

	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTabLayout = (LinearLayout) findViewById(R.id.main_head_tab);
		// The tab buttons take the title's place, so the tab layout is shown and the title is
		// hidden.
		mainHeadTabLayout.setVisibility(View.VISIBLE);
		
		mainHeadReborrowedTextView = (TextView) findViewById(R.id.main_head_all_reborrowed);
		mainHeadReborrowedTextView.setVisibility(View.VISIBLE);
		mainHeadReborrowedTextView.setOnClickListener(this);
		borrowedBtn = (Button) findViewById(R.id.main_head_borrowed_btn);
		historyBtn = (Button) findViewById(R.id.main_head_history_btn);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setVisibility(View.GONE);

		mainHeadBackBtn.setOnClickListener(this);
		borrowedBtn.setOnClickListener(mainTabBtnClick());
		historyBtn.setOnClickListener(mainTabBtnClick());

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		// Drawable alpha runs from 0 to 255, so 30 leaves the overlay background mostly
		// transparent.
		progressBarBgLayout.getBackground().setAlpha(30);
		// The click listener makes the overlay clickable, so it takes taps while shown; onClick
		// ignores its id.
		progressBarBgLayout.setOnClickListener(this);

		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("获取数据中");

	}

	private void initBody() {

		cardFunctions = (TextView) findViewById(R.id.card_functions);

		// Each list gets its own footer instance because a view can have only one parent.
		lvBorrowedfooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvHistoryfooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvHistoryFootMoreTv = (TextView) lvHistoryfooter.findViewById(R.id.listview_foot_more);
		lvHistoryFootProgress = (ProgressBar) lvHistoryfooter.findViewById(R.id.listview_foot_progress);

		LayoutInflater inflater = LayoutInflater.from(this);
		View borrowedView = inflater.inflate(R.layout.borrowed, null);
		View historyView = inflater.inflate(R.layout.history, null);

		pageViews = new ArrayList<View>();
		// Page order matters: index 0 is loans and index 1 is history, which both the tab buttons
		// and onPageSelected assume.
		pageViews.add(borrowedView);
		pageViews.add(historyView);

		viewPager = (ViewPager) findViewById(R.id.history_borrowed_tab_viewpages);
		viewPager.setAdapter(new ViewPageAdapter());
		viewPager.setOnPageChangeListener(new ViewPageChangeListener());

		// 借阅
		borrowedList = (PullToRefreshListView) borrowedView.findViewById(R.id.borrowed_list);
		// Footers are added before setAdapter, which older platform versions require.
		borrowedList.addFooterView(lvBorrowedfooter);
		borrowedList.setHeaderDividersEnabled(false);
		borrowedList.setFooterDividersEnabled(false);
		// Returning true consumes the long press, so no item action follows it.
		borrowedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});
		borrowedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is treated as a header row, so position n maps to item n-1, and
				// out-of-range positions such as the footer are ignored.
				if (borrowedBookInfos.size() > 0 && position >= 1 && position - 1 < borrowedBookInfos.size()) {
					BorrowedBookInfo bookInfo = borrowedBookInfos.get(position - 1);
					if (bookInfo != null) {
						Intent bookDetailIntent = new Intent(BorrowedInfoActivity.this, BookDetailActivity.class);
						bookDetailIntent.putExtra("bookId", bookInfo.getBookID());
						startActivity(bookDetailIntent);
					}
				}
			}
		});
		borrowedList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// While a fetch is running, the header is just closed; the pending response will
				// update the list.
				if (isBorrowBookInfoLoading == false) {

					// 刷新数据
					fetchBorrowedBookInfo();

				} else {
					borrowedList.onRefreshComplete();
				}
			}
		});

		borrowedBookInfoListAdapter = new BorrowedBookInfoListAdapter(appContext, borrowedBookInfos, mHandler);
		// Each row's renew action comes back here with that book's barcode.
		borrowedBookInfoListAdapter.setOnRenewClickListener(new BorrowedBookInfoListAdapter.OnRenewClickListener() {

			@Override
			public void onRenew(String barcode) {
				reNewBorrowedBook(barcode);
			}
		});

		borrowedList.setAdapter(borrowedBookInfoListAdapter);

		// 历史
		historyList = (PullToRefreshListView) historyView.findViewById(R.id.history_list);
		historyList.addFooterView(lvHistoryfooter);
		historyList.setHeaderDividersEnabled(false);
		historyList.setFooterDividersEnabled(false);
		historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is treated as a header row, so position n maps to item n-1, and any
				// position past the list, such as the footer, is ignored.
				if (borrowedHistoryBookInfos.size() == 0) {
					return;
				}
				if(position-1<borrowedHistoryBookInfos.size()&&position>=1){
					BookHistory bookHistory = borrowedHistoryBookInfos.get(position - 1);
					if (bookHistory != null) {
						Intent bookDetailIntent = new Intent(BorrowedInfoActivity.this, BookDetailActivity.class);
						bookDetailIntent.putExtra("bookId", bookHistory.getBookId());
						startActivity(bookDetailIntent);
					}
				}

			}
		});
		// Each event is passed on to historyList's own handlers before the paging check below.
		historyList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				historyList.onScrollStateChanged(view, scrollState);

				if (borrowedHistoryBookInfos.isEmpty())
					return;

				boolean scrollEnd = false;
				// The end counts as reached when the footer is the last visible row; any exception
				// from the lookup is treated as not at the end.
				try {
					if (view.getPositionForView(lvHistoryfooter) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Another page is requested only at the end, with the tag at MORE, and with no
				// history request in flight.
				int lvDataState = StringUtils.toInt(historyList.getTag());
				if (scrollEnd && lvDataState == LISTVIEW_DATA_MORE && !isBorrowHistoryScrolling) {
					lvHistoryFootMoreTv.setText(R.string.load_ing);
					lvHistoryFootProgress.setVisibility(View.VISIBLE);
					operateLoadBorrowedHistoryInfo(AppConstant.LISTVIEW_ACTION_SCROLL);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				historyList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		historyList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				if (isBorrowHistoryScrolling == false) {
					// Resetting to page 0 makes the refresh fetch the first page, which the
					// handler then uses to replace the list.
					borrowHistoryPage = 0;
					// 刷新数据
					operateLoadBorrowedHistoryInfo(AppConstant.LISTVIEW_ACTION_REFRESH);

				} else {
					historyList.onRefreshComplete();
				}
			}
		});

		borrowedHistoryInfoListAdapter = new BorrowedHistoryInfoListAdapter(this, borrowedHistoryBookInfos);
		historyList.setAdapter(borrowedHistoryInfoListAdapter);
	}

	private void reNewBorrowedBook(String barcode) {
		// The overlay shown here is hidden by the handler after the renew result or the refetch
		// that follows it.
		progressTipsText.setText("处理中");
		progressBarLayout.setVisibility(View.VISIBLE);
		String authCode = UIHelper.getSharedPreference(BorrowedInfoActivity.this, "authcode");
		UIHelper.operateBookRenewFetch(appContext, authCode, barcode, mHandler);
	}

	/**
	 * Counts books whose can-renew value parses as true, with a default of false, and enables
	 * renew-all only when at least one is found.
	 */
	private void filterRenewBook() {
		int count = 0;
		if (borrowedBookInfos.size() > 0) {
			for (BorrowedBookInfo info : borrowedBookInfos) {
				boolean value = StringUtils.toBoolean(info.getCanRenew(), false);
				
				if (value) {
					count++;
				}

			}
		}
		mainHeadReborrowedTextView.setEnabled(count > 0);
	}

	private View.OnClickListener mainTabBtnClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The selected tab's button is disabled to mark it, and the other is enabled.
				// Renew-all is shown only on the loan page.
				if (v.getId() == R.id.main_head_borrowed_btn) {
					mainHeadReborrowedTextView.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(0);
					borrowedBtn.setEnabled(false);
				} else {
					borrowedBtn.setEnabled(true);
				}

				if (v.getId() == R.id.main_head_history_btn) {
					mainHeadReborrowedTextView.setVisibility(View.GONE);
					viewPager.setCurrentItem(1);
					historyBtn.setEnabled(false);
				} else {
					historyBtn.setEnabled(true);
				}
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		case R.id.main_head_all_reborrowed:
			// 全部续借
			reNewBorrowedBook("0");
			break;
		default:
			break;
		}
	}

	/**
	 * 滑动切换监听
	 * 
	 */
	class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps the header buttons in step with swipes and loads a page's data the first time it
		 * is shown empty with no request running. History goes through INIT, which may use the
		 * cache.
		 */
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				historyBtn.setEnabled(true);
				borrowedBtn.setEnabled(false);
				mainHeadReborrowedTextView.setVisibility(View.VISIBLE);
				if (borrowedBookInfos.size() == 0 && isBorrowBookInfoLoading == false) {
					fetchBorrowedBookInfo();
				}

			} else if (arg0 == 1) {
				historyBtn.setEnabled(false);
				borrowedBtn.setEnabled(true);
				mainHeadReborrowedTextView.setVisibility(View.GONE);
				if (borrowedHistoryBookInfos.size() == 0 && isBorrowHistoryScrolling == false) {
					operateLoadBorrowedHistoryInfo(AppConstant.LISTVIEW_ACTION_INIT);
				}
			}
		}
	}

	/**
	 * Serves the two views prebuilt in initBody, adding a view to the pager when it is
	 * instantiated and removing it when it is destroyed.
	 */
	class ViewPageAdapter extends PagerAdapter {

		public int getCount() {
			return pageViews.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * No pager state is saved, so the pages are rebuilt from pageViews.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {

		}

		public void finishUpdate(View arg0) {

		}

	}

}
