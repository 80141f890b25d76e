/*
 * Runs a paged book search and lists the hits, loading further pages as the user scrolls to the
 * bottom. initIntent reads fromType and either the ISBN or the keyword and type, then starts the
 * first request. doSearch picks the query by fromType, and both branches call
 * UIHelper.operateBookSearch with the current page and page size. mHandler receives the results:
 * it replaces searchInfos on the initial load and appends to it on scroll loads, then notifies the
 * adapter, which shares that same list. The scroll listener, the page counter and the isScrolling
 * flag together allow only one next-page request at a time.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.adapter.SearchResultAdapter;
import com.garvolix.reader.bean.SearchInfo;
import com.garvolix.reader.bean.SearchResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Rows requested per page. It is also the smallest number of loaded rows for which scroll
	 * paging is attempted.
	 */
	public static final int APP_DEFAULT_PAGESIZE = 20;

	private AppContext appContext;

	private TextView mainHeadTitle;
	private ImageButton mainHeadBackBtn;
	private TextView emptyTips;
	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;

	/**
	 * The adapter is given this same list object, so the handler edits it in place and calls
	 * notifyDataSetChanged instead of creating a new list.
	 */
	private List<SearchInfo> searchInfos = new ArrayList<SearchInfo>();
	private SearchResultAdapter searchResultAdapter;
	private ListView searchResultList;

	/**
	 * Zero-based page index sent with every request. It is incremented before a scroll load and
	 * decremented when that load fails.
	 */
	private int page = 0;
	/**
	 * True while a next-page request is pending. The scroll listener sets it, and the scroll
	 * response clears it whether the load succeeded or failed.
	 */
	private boolean isScrolling = false;

	private int searchResultLastItem = 0;
	/**
	 * Total hit count taken from the initial result; scroll paging stops once the list holds this
	 * many rows.
	 */
	private int searchResultMaxRows = 0;
	private int searchResultCurrentSize = 0;

	private String isbn;
	private String keyword;
	private String type;
	private int fromType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_list_layout);
		appContext = (AppContext) getApplication();
		initView();
		initIntent();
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

	private void initIntent() {
		Intent intent = getIntent();
		fromType = intent.getIntExtra("fromType", 0);
		isbn = intent.getStringExtra("ISBN");
		keyword = intent.getStringExtra("keyword");
		type = intent.getStringExtra("type");
		// initial search
		doSearch(AppConstant.LISTVIEW_ACTION_INIT);
	}

	/**
	 * fromType 0 searches by type and keyword, and 1 searches by ISBN; any other value sends no
	 * request and leaves the list empty.
	 */
	private void doSearch(int action) {
		switch (fromType) {
		case 0:
			bookSearchByType(action);
			break;
		case 1:
			bookSearchByISBN(action);
			break;
		}
	}

	private void bookSearchByISBN(int action) {
		progressBarLayout.setVisibility(View.VISIBLE);
		UIHelper.operateBookSearch(appContext, "ISBN", isbn,
				APP_DEFAULT_PAGESIZE, page, action, mHandler);
	}

	private void bookSearchByType(int action) {
		progressBarLayout.setVisibility(View.VISIBLE);
		UIHelper.operateBookSearch(appContext, type, keyword,
				APP_DEFAULT_PAGESIZE, page, action, mHandler);
	}

	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("检索结果列表");
		mainHeadBackBtn.setOnClickListener(this);
		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		progressBarBgLayout.getBackground().setAlpha(30);
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("检索中");
	}

	private void initBody() {
		emptyTips = (TextView) findViewById(R.id.empty_tips);

		searchResultList = (ListView) findViewById(R.id.search_result_list);
		searchResultAdapter = new SearchResultAdapter(this, searchInfos);
		searchResultList.setAdapter(searchResultAdapter);
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes searchInfos directly, which works because the adapter is built
				// on that same list.
				if (searchInfos.size() > 0) {
					SearchInfo searchInfo = searchInfos.get(position);
					Intent bookDetailIntent = new Intent(
							SearchResultListActivity.this,
							BookDetailActivity.class);
					bookDetailIntent.putExtra("bookId", searchInfo.getId());
					startActivity(bookDetailIntent);
				}
			}
		});
		searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible item 10 plus 10 visible items gives 20. If 20 rows are
				// loaded and maxRows is 57, the condition holds and page 1 is requested.
				searchResultLastItem = firstVisibleItem + visibleItemCount;

				// load the next page when the end of the list is reached
				if (searchResultLastItem == totalItemCount
						&& totalItemCount < searchResultMaxRows) {
					// Fewer loaded rows than a full page means the first page was already short,
					// so no paging is tried. The isScrolling check stops duplicate requests, since
					// onScroll keeps firing while the bottom row stays visible.
					if (totalItemCount < APP_DEFAULT_PAGESIZE
							|| isScrolling == true) {
						return;
					}
					isScrolling = true;
					page++;
					progressTipsText.setText("加载中");
					progressBarLayout.setVisibility(View.VISIBLE);
					doSearch(AppConstant.LISTVIEW_ACTION_SCROLL);
				}
			}
		});
		searchResultList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int i, long l) {
						// Returning true consumes the long press, so it does nothing and is not
						// also handled as an item click.
						return true;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		}
	}

	/**
	 * Dispatches on arg1 for the request kind, on arg2 for an initial or scroll load, and on what
	 * for success or error. The overlay is hidden for every book search response.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// book search request
			case AppConstant.HANDLER_TYPE_CATALOG_SEARCH:
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.arg2) {
				// initial search
				case AppConstant.LISTVIEW_ACTION_INIT:
					switch (msg.what) {
					// result data
					case AppConstant.HANDLER_TYPE_SUCCESS:
						SearchResult searchResult = (SearchResult) msg.obj;
						// Cleared even when the result is null, so an initial load always replaces
						// whatever was shown before.
						searchInfos.clear();
						if (searchResult != null) {
							// maxRows is set only here, on the initial load, and it bounds all
							// later scroll paging.
							searchResultMaxRows = searchResult.getMaxRows();
							searchResultCurrentSize = searchResult
									.getSearchInfos().size();
							if(searchResultCurrentSize > 0){
								emptyTips.setVisibility(View.GONE);
							}else{
								emptyTips.setVisibility(View.VISIBLE);
							}
							searchInfos.addAll(searchResult.getSearchInfos());
						} else {
							emptyTips.setVisibility(View.VISIBLE);
						}
						searchResultAdapter.notifyDataSetChanged();
						break;
					// request failed
					case AppConstant.HANDLER_TYPE_ERROR:
						emptyTips.setVisibility(View.VISIBLE);
						((AppException) msg.obj).makeToast(SearchResultListActivity.this);
						break;
					}
					break;
				// next page
				case AppConstant.LISTVIEW_ACTION_SCROLL:
					// Cleared before looking at the outcome, so the next scroll to the bottom can
					// start another load either way.
					isScrolling = false;
					switch (msg.what) {
					case AppConstant.HANDLER_TYPE_SUCCESS:
						SearchResult searchResult = (SearchResult) msg.obj;
						if (searchResult != null) {
							searchResultCurrentSize = searchResult.getSearchInfos().size();
							searchInfos.addAll(searchResult.getSearchInfos());
						}
						searchResultAdapter.notifyDataSetChanged();
						break;
					case AppConstant.HANDLER_TYPE_ERROR:
						// Undoes the page++ done by the scroll listener, so the next scroll to the
						// bottom requests the same page again.
						page--;
						((AppException) msg.obj).makeToast(SearchResultListActivity.this);
						break;
					}
					break;
				}
				break;
			}
		};
	};

}
