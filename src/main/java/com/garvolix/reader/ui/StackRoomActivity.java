/*
 * Runs a two-page ViewPager: a searchable book store list that grows one page at a time from
 * remote search results, and the user's bookshelf, filled from the server, a per-user cache, or
 * books cached for the device. UIHelper requests carry mHandler and report back to it. The handler
 * uses arg1 to tell search replies from bookshelf replies and uses arg2 to route init, scroll and
 * refresh results into bookInfos or bookShelfInfos and their adapters. Each bookshelf change is
 * mirrored into appContext.bookShelfInfos and the per-user cache, so later visits can show the
 * shelf without a request. The bookshelf list's tag holds one of the LISTVIEW_DATA_* states, which
 * both the footer text and the load-more check read.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.common.base.BratevelMagSdk;
import com.bratevel.doolandbasesdk.LocalMagActivity;
import com.bratevel.doolandbasesdk.MainFragmentActivity;
import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.adapter.EBookInfoAdapter;
import com.garvolix.reader.bean.EBookInfo;
import com.garvolix.reader.bean.EBookInfoResult;
import com.garvolix.reader.bean.FavoritesResult;
import com.garvolix.reader.bean.PdzxInfo;
import com.garvolix.reader.util.StringUtils;
import com.garvolix.reader.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StackRoomActivity extends BaseActivity implements View.OnClickListener {
	private AppContext appContext;

	// PagerControl Group
	private LinearLayout main_head_tab;
	private ImageButton main_go_shelf;
	private ImageButton mainHeadBackBtn;
	private ImageButton mainHeadSortBtn;
	private TextView mainHeadTitle;
	private ImageButton mainHeadCategoryBtn;
	private Button borrowedBtn;
	private Button historyBtn;
	private ViewPager viewPager;
	private ViewGroup viewPoints;
	private ArrayList<View> pageViews;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ImageView cover_img;

	private enum CurPage {
		store, shelf
	};

	/**
	 * Set only in onPageSelected. mainTabBtnClick reads it to pick which page main_go_shelf
	 * switches to and which activity the second header button opens.
	 */
	private CurPage currentPage = CurPage.store;

	// Progress Bar
	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;

	// StackRoom Group
	private EditText stackRoomSearchEd;
	private ImageView useTipsView;
	private TextView emptyTips;
	private ListView booksList;
	private String deviceid = "";
	private List<EBookInfo> bookInfos = new ArrayList<EBookInfo>();
	private EBookInfoAdapter searchResultAdapter;
	/**
	 * Zero-based page number for the store search. initStackRoomData resets it to 0, and each
	 * scroll load adds one.
	 */
	private int page = 0;
	/**
	 * Stays true from the moment a scroll load is sent until mHandler handles its reply, success
	 * or error, so only one extra page is requested at a time.
	 */
	private boolean isScrolling = false;
	private int searchResultLastItem = 0;
	/**
	 * Total row count the server reports on an init search. Scroll loads stop once the list holds
	 * this many rows.
	 */
	private int searchResultMaxRows = 0;
	private int searchResultCurrentSize = 0;
	/**
	 * Search category token. The category picker's result replaces it, and loadStackRoomData
	 * rewrites the CategoryActivity.epub value before sending.
	 */
	private String type = "epub|";
	private String keyword = "";

	// BookShelf Group
	private PullToRefreshListView bookshelfList;
	private List<EBookInfo> bookShelfInfos = new ArrayList<EBookInfo>();
	private EBookInfoAdapter bookShelfAdapter;
	/**
	 * An offset, not a page number: it grows by BOOKSHELF_PAGESIZE per full page (0, then 100,
	 * then 200), unlike page, which grows by one.
	 */
	private int bookShelfInfoPage = 0;
	private String appContextDeviceId;
	/**
	 * Set when a bookshelf request starts and cleared when any my-books reply arrives, so a scroll
	 * cannot start a second request meanwhile.
	 */
	private boolean isBookShelfDataScrolling = false;
	public static final int APP_DEFAULT_PAGESIZE = 20;
	public static final int BOOKSHELF_PAGESIZE = 100;
	private View lvBookShelfFooter;
	private TextView lvBookShelfFootMoreTv;
	private ProgressBar lvBookShelfFootProgress;
	/**
	 * Stored as the bookshelf list's tag. Only LISTVIEW_DATA_MORE lets the scroll listener fetch
	 * another page.
	 */
	public final static int LISTVIEW_DATA_MORE = 0x01;
	public final static int LISTVIEW_DATA_LOADING = 0x02;
	public final static int LISTVIEW_DATA_FULL = 0x03;
	public final static int LISTVIEW_DATA_EMPTY = 0x04;

	/**
	 * Holds the PdzxInfo list from the latest addPdzxs call for a logged-in user.
	 */
	private List<PdzxInfo> list_pdzx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_layout);
		appContext = (AppContext) getApplication();

		// initView must come first, because loadStackRoomData reads progressBarLayout and
		// stackRoomSearchEd, which initHeadBar and initBody look up.
		initView();
		initStackRoomData();

		showCover();
		// Paired with BratevelMagSdk.destroy() in onDestroy.
		BratevelMagSdk.init(getApplicationContext());

	}

	/**
	 * Shows the cover image until the user taps it. The tap stores coverShowed=true in the
	 * "shlreader" preferences, and every later call finds the flag and keeps the cover invisible.
	 */
	private void showCover() {
		cover_img = (ImageView) findViewById(R.id.cover_img);
		boolean isShow = getSharedPreferences("shlreader", MODE_WORLD_READABLE)
				.getBoolean("coverShowed", false);
		if (!isShow) {
			cover_img.setVisibility(View.VISIBLE);
			cover_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cover_img.setVisibility(View.INVISIBLE);
					getSharedPreferences("shlreader", MODE_WORLD_READABLE).edit()
							.putBoolean("coverShowed", true).commit();
				}
			});
		} else {
			cover_img.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Appends the logged-in user's PdzxInfo entries, looked up by the cached login name, to the
	 * given list and returns that same list. A null list becomes a new empty list first. For a
	 * guest the list comes back unchanged.
	 */
	private List<EBookInfo> addPdzxs(List<EBookInfo> list_book) {
		if (list_book == null) {
			list_book = new ArrayList<EBookInfo>();
		}
		if (appContext.isLogin()) {
			String cardId = appContext.getProperty("lastcache_loginusername");
			list_pdzx = appContext.getPdzxBookInfos(cardId);
			for (PdzxInfo pdzx : list_pdzx) {
				list_book.add(pdzx);
			}
			return list_book;
		} else {
			return list_book;
		}
	}

	/**
	 * Restarts the store search at page 0. For a logged-in user it also refills the shelf without
	 * a request: from appContext.bookShelfInfos when that list is not empty, otherwise from the
	 * per-user cache, which then also seeds appContext.bookShelfInfos.
	 */
	private void initStackRoomData() {
		page = 0;
		loadStackRoomData(AppConstant.LISTVIEW_ACTION_INIT);
		if (appContext.isLogin()) {
			if (appContext.bookShelfInfos.size() > 0) {
				bookShelfInfos.clear();
				bookShelfInfos.addAll(appContext.bookShelfInfos);
				if (bookShelfInfos.size() == 0) {
					bookshelfList.setTag(LISTVIEW_DATA_EMPTY);
					lvBookShelfFootMoreTv.setText(R.string.load_empty);
				} else if (bookShelfInfos.size() < BOOKSHELF_PAGESIZE) {
					bookshelfList.setTag(LISTVIEW_DATA_FULL);
					lvBookShelfFootMoreTv.setText(R.string.load_full);
					lvBookShelfFootProgress.setVisibility(View.GONE);
				} else if (bookShelfInfos.size() >= BOOKSHELF_PAGESIZE) {
					bookShelfInfoPage = BOOKSHELF_PAGESIZE;
					bookshelfList.setTag(LISTVIEW_DATA_MORE);
					lvBookShelfFootMoreTv.setText(R.string.load_more);
				}
				bookShelfAdapter.notifyDataSetChanged();
			} else {
				String cardId = appContext.getProperty("lastcache_loginusername");
				if (!StringUtils.isEmpty(cardId)) {
					List<EBookInfo> eBookInfos = appContext.getEBookInfos(cardId);
					bookShelfInfos.clear();
					bookShelfInfos.addAll(eBookInfos);
					appContext.bookShelfInfos.clear();
					appContext.bookShelfInfos.addAll(eBookInfos);
					bookShelfAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Shows the progress overlay and sends the trimmed search text. The reply reaches mHandler
	 * with the same action value in arg2.
	 */
	private void loadStackRoomData(int action) {
		progressBarLayout.setVisibility(View.VISIBLE);
		keyword = stackRoomSearchEd.getText().toString().trim();
		// For this category the search text is dropped and the category token is sent as
		// "epubALL|".
		if (type.equalsIgnoreCase(CategoryActivity.epub)) {
			type = "epubALL|";
			keyword = "";
		}
		UIHelper.operateEBookSearch(appContext, type, keyword, APP_DEFAULT_PAGESIZE, page, action, mHandler);
	}

	private void initView() {
		initHeadBar();
		initBody();
		showCover();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadSortBtn = (ImageButton) findViewById(R.id.main_head_sort);
		mainHeadCategoryBtn = (ImageButton) findViewById(R.id.main_head_category);

		main_go_shelf = (ImageButton) findViewById(R.id.main_go_shelf);
		main_go_shelf.setVisibility(View.VISIBLE);
		// One listener factory serves all three header buttons and tells them apart by view id.
		main_go_shelf.setOnClickListener(mainTabBtnClick());

		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		main_head_tab = (LinearLayout) findViewById(R.id.main_head_tab);
		main_head_tab.setVisibility(View.VISIBLE);
		mainHeadTitle.setVisibility(View.GONE);

		borrowedBtn = (Button) findViewById(R.id.main_head_borrowed_btn);
		historyBtn = (Button) findViewById(R.id.main_head_history_btn);

		borrowedBtn.setText("书库");
		historyBtn.setText("期刊库");

		borrowedBtn.setOnClickListener(mainTabBtnClick());
		historyBtn.setOnClickListener(mainTabBtnClick());

		mainHeadCategoryBtn.setVisibility(View.VISIBLE);
		mainHeadTitle.setText("书库");

		mainHeadBackBtn.setOnClickListener(this);
		mainHeadSortBtn.setOnClickListener(this);
		mainHeadCategoryBtn.setOnClickListener(this);

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		// Alpha is on a 0–255 scale, so 30 leaves the overlay background mostly transparent.
		// Giving the overlay a click listener makes it take taps, so they do not reach the lists
		// beneath while it shows.
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("获取数据中");

	}

	private void initBody() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View stackRoomView = inflater.inflate(R.layout.stack_room_layout, null);
		View bookShelfView = inflater.inflate(R.layout.bookshelf_layout, null);
		// Order fixes the indices: 0 is the store, 1 is the shelf. onPageSelected and
		// mainTabBtnClick rely on these numbers.
		pageViews = new ArrayList<View>();
		pageViews.add(stackRoomView);
		pageViews.add(bookShelfView);

		viewPager = (ViewPager) findViewById(R.id.read_tab_viewpages);
		viewPager.setAdapter(new ViewPageAdapter());
		viewPager.setOnPageChangeListener(new ViewPageChangeListener());

		// index point view
		viewPoints = (ViewGroup) findViewById(R.id.viewGroup);
		// One indicator dot per page. The first starts focused to match the pager's initial page
		// 0.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}

			viewPoints.addView(imageViews[i]);
		}

		// Read once here for the onRefresh check. onPageSelected and loadBook read it again before
		// their own use.
		appContextDeviceId = StringUtils.getDeviceId(this);

		emptyTips = (TextView) stackRoomView.findViewById(R.id.empty_tips);
		useTipsView = (ImageView) stackRoomView.findViewById(R.id.use_tips_view);
		// The usage tip shows until tips_show is stored, which happens when the tip is tapped or
		// the shelf page is opened.
		String show = appContext.getProperty("tips_show");
		if (StringUtils.isEmpty(show)) {
			useTipsView.setVisibility(View.VISIBLE);
			useTipsView.setOnClickListener(this);
		}
		stackRoomSearchEd = (EditText) stackRoomView.findViewById(R.id.stack_room_search_ed);
		stackRoomSearchEd.setOnKeyListener(new OnKeyDoneListener());

		booksList = (ListView) stackRoomView.findViewById(R.id.stack_room_books_list);
		searchResultAdapter = new EBookInfoAdapter(this, bookInfos);
		booksList.setAdapter(searchResultAdapter);

		booksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the result list is empty.
				if (bookInfos.size() > 0) {
					EBookInfo eBookInfo = bookInfos.get(position);
					Intent bookDetailIntent = new Intent(StackRoomActivity.this, EBookDetailActivity.class);
					bookDetailIntent.putExtra("bookId", eBookInfo.getId());
					bookDetailIntent.putExtra("ebookInfo", eBookInfo);
					startActivity(bookDetailIntent);
				}

			}
		});

		booksList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Requests the next page only when the last row is visible, rows remain on the
				// server (totalItemCount < maxRows), the list holds at least one full page of
				// 20, and no page request is in flight. isScrolling is cleared when mHandler
				// receives the scroll result.
				searchResultLastItem = firstVisibleItem + visibleItemCount;
				if (searchResultLastItem == totalItemCount) {
					// Example: with maxRows 45 and 20 rows loaded, reaching the last row asks for
					// page 1. At 40 rows it asks for page 2. At 45 rows it stops.
					if (totalItemCount < searchResultMaxRows && totalItemCount >= APP_DEFAULT_PAGESIZE && !isScrolling) {
						isScrolling = true;
						page++;
						progressTipsText.setText("加载中");
						progressBarLayout.setVisibility(View.VISIBLE);
						loadStackRoomData(AppConstant.LISTVIEW_ACTION_SCROLL);
					}
				}
			}
		});

		booksList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				return true;
			}
		});
		bookshelfList = (PullToRefreshListView) bookShelfView.findViewById(R.id.bookshelf_list);
		lvBookShelfFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBookShelfFootMoreTv = (TextView) lvBookShelfFooter.findViewById(R.id.listview_foot_more);
		lvBookShelfFootProgress = (ProgressBar) lvBookShelfFooter.findViewById(R.id.listview_foot_progress);
		// Guests get no footer here. A successful login through request 6000 adds it later when
		// the shelf is still empty.
		if (appContext.isLogin()) {
			bookshelfList.addFooterView(lvBookShelfFooter);
		}
		bookShelfAdapter = new EBookInfoAdapter(this, bookShelfInfos);
		bookshelfList.setAdapter(bookShelfAdapter);

		bookshelfList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row is not a book and opens nothing.
				if (view == lvBookShelfFooter) {
					return;
				}
				if (bookShelfInfos.size() > 0) {
					// List positions run one ahead of bookShelfInfos indices, so position 1 maps
					// to the first book.
					EBookInfo eBookInfo = bookShelfInfos.get(position - 1);
					Intent bookDetailIntent = new Intent(StackRoomActivity.this, EBookDetailActivity.class);
					bookDetailIntent.putExtra("fromType", 1);
					bookDetailIntent.putExtra("ebookInfo", eBookInfo);
					bookDetailIntent.putExtra("bookId", eBookInfo.getId());
					// Request 7000: a result code of 200 makes onActivityResult reload the shelf
					// from offset 0.
					startActivityForResult(bookDetailIntent, 7000);
				}
			}
		});

		bookshelfList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events go to the list's own handlers first, so its pull-to-refresh
				// handling keeps receiving them.
				bookshelfList.onScrollStateChanged(view, scrollState);

				if (bookShelfInfos.isEmpty())
					return;

				// The scroll has reached the end when the footer is the last visible row. If the
				// lookup throws, scrollEnd stays false and no load starts.
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvBookShelfFooter) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// The tag is read back through StringUtils.toInt, and only the MORE state with no
				// request in flight triggers the next page.
				int lvDataState = StringUtils.toInt(bookshelfList.getTag());
				if (scrollEnd && lvDataState == LISTVIEW_DATA_MORE && !isBookShelfDataScrolling) {
					lvBookShelfFootMoreTv.setText(R.string.load_ing);
					lvBookShelfFootProgress.setVisibility(View.VISIBLE);
					loadBookShelfData(AppConstant.LISTVIEW_ACTION_SCROLL);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				bookshelfList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		bookshelfList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A user with no login and no usable device id is sent to the login screen
				// (request 6000). Otherwise refresh restarts from offset 0, but only a logged-in
				// user triggers a network reload; a guest's refresh ends at once.
				if (!appContext.isLogin()
						&& (appContextDeviceId == null || appContextDeviceId.trim().equals("null"))) {
					Intent loginIntent = new Intent(StackRoomActivity.this, LoginActivity.class);
					loginIntent.putExtra("type", "gone");
					startActivityForResult(loginIntent, 6000);
				} else {
					bookShelfInfoPage = 0;
					if (appContext.isLogin()) {
						loadBookShelfData(AppConstant.LISTVIEW_ACTION_REFRESH);
					} else {
						bookshelfList.onRefreshComplete();
					}
				}
			}
		});
	}

	/**
	 * Marks the shelf as busy and requests BOOKSHELF_PAGESIZE books starting at bookShelfInfoPage.
	 * The my-books branch of mHandler clears the busy flag and applies the result.
	 */
	private void loadBookShelfData(int action) {
		isBookShelfDataScrolling = true;
		progressBarLayout.setVisibility(View.VISIBLE);
		UIHelper.operateGetMyBooks(appContext, bookShelfInfoPage, BOOKSHELF_PAGESIZE, action, mHandler);
	}

	// arg1: 18 = book search, 23 = my books; arg2: 1 = init, 2 = scroll, 3 = refresh; what: 1 = ok, 3 = error
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Store search replies. The overlay is hidden whatever the outcome.
			if (msg.arg1 == AppConstant.HANDLER_TYPE_EBOOK_SEARCH) {
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.arg2) {
				case AppConstant.LISTVIEW_ACTION_INIT:
					switch (msg.what) {
					case AppConstant.HANDLER_TYPE_SUCCESS: {
						EBookInfoResult eBookInfoResult = (EBookInfoResult) msg.obj;
						bookInfos.clear();
						// A null result still clears the list, so the store shows nothing rather
						// than stale rows.
						if (eBookInfoResult != null) {
							searchResultMaxRows = eBookInfoResult.getMaxRows();
							searchResultCurrentSize = eBookInfoResult.geteBookInfos().size();
							if (searchResultCurrentSize > 0) {
								emptyTips.setVisibility(View.GONE);
							} else {
								emptyTips.setVisibility(View.VISIBLE);
							}
							bookInfos.addAll(eBookInfoResult.geteBookInfos());
						}
						searchResultAdapter.notifyDataSetChanged();
					}
						break;
					case AppConstant.HANDLER_TYPE_ERROR: {
						((AppException) msg.obj).makeToast(StackRoomActivity.this);
					}
						break;
					}
					break;
				case AppConstant.LISTVIEW_ACTION_SCROLL:
					// Cleared before checking success, so after an error the next scroll to the
					// end can try again.
					isScrolling = false;
					switch (msg.what) {
					case AppConstant.HANDLER_TYPE_SUCCESS: {
						EBookInfoResult eBookInfoResult = (EBookInfoResult) msg.obj;
						if (eBookInfoResult != null) {
							searchResultCurrentSize = eBookInfoResult.geteBookInfos().size();
							// Scroll pages are appended. searchResultMaxRows keeps the value from
							// the last init search.
							bookInfos.addAll(eBookInfoResult.geteBookInfos());
						}
						searchResultAdapter.notifyDataSetChanged();
					}
						break;
					case AppConstant.HANDLER_TYPE_ERROR: {
						((AppException) msg.obj).makeToast(StackRoomActivity.this);
					}
						break;
					}
					break;
				}
			} else if (msg.arg1 == AppConstant.HANDLER_TYPE_GET_MYBOOKS) {
				progressBarLayout.setVisibility(View.GONE);
				isBookShelfDataScrolling = false;
				lvBookShelfFootProgress.setVisibility(View.GONE);
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS: {
					FavoritesResult favoritesResult = (FavoritesResult) msg.obj;
					// A null result on init shows a toast. On scroll or refresh the tag returns to
					// MORE with an error footer, so scrolling to the end again retries.
					if (favoritesResult == null) {
						if (msg.arg2 == AppConstant.LISTVIEW_ACTION_INIT) {
							Toast.makeText(StackRoomActivity.this, "获取数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
						} else {
							bookshelfList.setTag(LISTVIEW_DATA_MORE);
							lvBookShelfFootMoreTv.setText(R.string.load_error);
						}
						break;
					}
					// The first page holds the server favorites plus the user's PdzxInfo items. That
					// is why the size checks below run on the combined list.
					if (msg.arg2 != AppConstant.LISTVIEW_ACTION_SCROLL) {
						favoritesResult.seteBookInfos(addPdzxs(favoritesResult.geteBookInfos()));
					}
					// Example on the first page: 60 favorites plus 3 PdzxInfo items gives 63, so
					// FULL. 100 favorites plus 3 gives 103, so MORE, and the offset moves to 100.
					if (favoritesResult.geteBookInfos().size() == 0) {
						bookshelfList.setTag(LISTVIEW_DATA_EMPTY);
						lvBookShelfFootMoreTv.setText(R.string.load_empty);
					} else if (favoritesResult.geteBookInfos().size() < BOOKSHELF_PAGESIZE) {
						bookshelfList.setTag(LISTVIEW_DATA_FULL);
						lvBookShelfFootMoreTv.setText(R.string.load_full);
					} else if (favoritesResult.geteBookInfos().size() >= BOOKSHELF_PAGESIZE) {
						bookShelfInfoPage = bookShelfInfoPage + BOOKSHELF_PAGESIZE;
						bookshelfList.setTag(LISTVIEW_DATA_MORE);
						lvBookShelfFootMoreTv.setText(R.string.load_more);
					}
					// Init and refresh replace both the local and the app-wide list. A scroll page
					// is appended only to the local list.
					switch (msg.arg2) {
					case AppConstant.LISTVIEW_ACTION_INIT:
					case AppConstant.LISTVIEW_ACTION_REFRESH:
						bookShelfInfos.clear();
						bookShelfInfos.addAll(favoritesResult.geteBookInfos());
						appContext.bookShelfInfos.clear();
						appContext.bookShelfInfos.addAll(favoritesResult.geteBookInfos());
						break;
					case AppConstant.LISTVIEW_ACTION_SCROLL:
						bookShelfInfos.addAll(favoritesResult.geteBookInfos());
						break;
					}
					bookShelfAdapter.notifyDataSetChanged();

					// 缓存我的书架
					String cardId = appContext.getProperty("lastcache_loginusername");
					if (!StringUtils.isEmpty(cardId)) {
						// The user's cache is deleted and rewritten from the whole accumulated
						// bookShelfInfos, so after each success it matches what the shelf shows.
						appContext.deleteEBooks(cardId);
						for (EBookInfo eBookInfo : bookShelfInfos) {
							appContext.cacheEBook(eBookInfo, cardId);
						}
					}
				}
					break;

				case AppConstant.HANDLER_TYPE_ERROR: {
					// Returning the tag to MORE keeps a retry possible on the next scroll to the
					// end.
					bookshelfList.setTag(LISTVIEW_DATA_MORE);
					lvBookShelfFootMoreTv.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(StackRoomActivity.this);
				}
					break;
				}
				// Every refresh reply, success or error, ends the pull-to-refresh state, stamps
				// the current local time into its label, and scrolls back to the top.
				if (msg.arg2 == AppConstant.LISTVIEW_ACTION_REFRESH) {
					bookshelfList.onRefreshComplete(
							getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					bookshelfList.setSelection(0);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back: {
			finish();
		}
			break;
		case R.id.main_head_category: {
			Intent intent = new Intent(this, CategoryActivity.class);
			startActivityForResult(intent, 5000);
		}
			break;
		case R.id.use_tips_view: {
			useTipsView.setVisibility(View.GONE);
			appContext.setProperty("tips_show", "true");
		}
		}

	}

	/**
	 * Each call returns a new listener. main_go_shelf toggles the pager between pages 0 and 1. The
	 * second tab button opens LocalMagActivity on the shelf page, or MainFragmentActivity with the
	 * login flag on the store page.
	 */
	private View.OnClickListener mainTabBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.main_go_shelf) {
					if (currentPage == CurPage.shelf) {
						viewPager.setCurrentItem(0);
					} else {
						viewPager.setCurrentItem(1);
					}
				}
				if (v.getId() == R.id.main_head_history_btn) {
					Intent intent = new Intent();

					if (currentPage == CurPage.shelf) {
						intent.setClass(StackRoomActivity.this, LocalMagActivity.class);
					} else {
						intent.putExtra("hasLogined", appContext.isLogin());
						intent.setClass(StackRoomActivity.this, MainFragmentActivity.class);
					}
					startActivity(intent);
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A category picked with result 200 becomes the new search type, and the search restarts
		// at page 0.
		if (requestCode == 5000 && resultCode == 200) {
			type = data.getStringExtra("categoryName");
			initStackRoomData();
		}

		// After a login with result 200 and an empty shelf: when online, the footer is attached
		// and the shelf loads from offset 0; when offline, the per-user cache is shown instead.
		if (requestCode == 6000 && resultCode == 200) {
			if (bookShelfInfos.size() == 0) {
				if (appContext.isNetworkConnected()) {
					bookshelfList.addFooterView(lvBookShelfFooter);
					bookShelfInfoPage = 0;
					loadBookShelfData(AppConstant.LISTVIEW_ACTION_INIT);
				} else {
					String cardId = appContext.getProperty("lastcache_loginusername");
					if (!StringUtils.isEmpty(cardId)) {
						List<EBookInfo> eBookInfos = appContext.getEBookInfos(cardId);
						bookShelfInfos.clear();
						bookShelfInfos.addAll(eBookInfos);
						appContext.bookShelfInfos.clear();
						appContext.bookShelfInfos.addAll(eBookInfos);
						bookShelfAdapter.notifyDataSetChanged();
					}
				}

			}
		}

		// Result 400 from the login screen shows the books cached for this device.
		if (requestCode == 6000 && resultCode == 400) {
			loadBook();
		}

		// A detail screen returning 200 reloads a logged-in user's shelf from the start.
		if (requestCode == 7000 && resultCode == 200) {
			if (appContext.isLogin()) {
				bookShelfInfoPage = 0;
				loadBookShelfData(AppConstant.LISTVIEW_ACTION_REFRESH);
			}
		}
	}

	/**
	 * Loads the books cached for this device into the bookshelf.
	 */
	public void loadBook() {
		// Uses the device id, not the login name, as the cache key. When the device id is empty
		// the shelf is left as it was.
		bookShelfInfoPage = 0;
		List<EBookInfo> allEBooks = null;
		appContextDeviceId = StringUtils.getDeviceId(this);
		if (!StringUtils.isEmpty(appContextDeviceId)) {
			allEBooks = appContext.getEBookInfos(appContextDeviceId);
			bookShelfInfos.clear();
			bookShelfInfos.addAll(allEBooks);
			bookShelfAdapter.notifyDataSetChanged();
		}
	}

	// Key Listener Class
	public class OnKeyDoneListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean processed = false;
			// The search runs once, when Enter is released.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				UIHelper.hideSoftInput(v);
				initStackRoomData();
				processed = true;
			}
			// Only the Enter release is consumed. Every other key event, including the Enter
			// press, still reaches the EditText.
			return processed;
		}

	}

	// ViewPager Adapter
	class ViewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	// ViewPager Listener
	class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Moves the focused dot to the selected page and swaps the header labels and icon between
		 * store and shelf.
		 */
		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
			if (arg0 == 0) {
				main_head_tab.setVisibility(View.VISIBLE);
				mainHeadTitle.setVisibility(View.GONE);
				mainHeadCategoryBtn.setVisibility(View.VISIBLE);
				borrowedBtn.setText("书库");
				historyBtn.setText("期刊库");
				main_go_shelf.setImageResource(R.drawable.main_to_shelf);
				currentPage = CurPage.store;
			} else if (arg0 == 1) {
				currentPage = CurPage.shelf;
				// Opening the shelf page also retires the usage tip for good.
				useTipsView.setVisibility(View.GONE);
				appContext.setProperty("tips_show", "true");
				borrowedBtn.setText("书架");
				historyBtn.setText("期刊架");
				main_go_shelf.setImageResource(R.drawable.main_to_store);
				main_head_tab.setVisibility(View.VISIBLE);
				mainHeadTitle.setVisibility(View.GONE);
				mainHeadCategoryBtn.setVisibility(View.INVISIBLE);

				appContextDeviceId = StringUtils.getDeviceId(StackRoomActivity.this);
				// A device id of null, or the literal text "null", counts as missing. A guest with
				// no usable id is sent to login as request 6000. A logged-in user with an empty
				// shelf gets an init load, and any other guest gets the device-cached books
				// through loadBook.
				if (!appContext.isLogin() && (appContextDeviceId == null || appContextDeviceId.trim().equals("null"))) {
					Intent loginIntent = new Intent(StackRoomActivity.this, LoginActivity.class);
					loginIntent.putExtra("fromTo", "stackRoom");
					loginIntent.putExtra("type", "visible");
					loginIntent.putExtra("deviceid", StackRoomActivity.this.deviceid);
					startActivityForResult(loginIntent, 6000);
				} else {
					if (appContext.isLogin()) {
						if (bookShelfInfos.size() == 0) {
							bookShelfInfoPage = 0;
							loadBookShelfData(AppConstant.LISTVIEW_ACTION_INIT);
						}
					} else {
						if (appContextDeviceId != null || !appContextDeviceId.trim().equals("")) {
							loadBook();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK set up in onCreate.
		BratevelMagSdk.destroy();
	}

}
