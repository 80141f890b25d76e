/*
 * Fetches the holdings of one book, identified by the "bookId" intent extra, and lists every copy
 * with two filters: by location and by item status. The fetch result arrives through mHandler,
 * which refills the master list bookCollectionDetails and the displayed listDatas. doLibraryFilter
 * then groups the copies into locationsMap and statusMap and counts those whose status is "归还".
 * Choosing a location narrows listDatas, regroups statusMap over that subset and saves the subset
 * in forStatusBookDetails. Choosing a status then draws from statusMap or, for "全部", from that
 * saved subset, and each change refills listDatas in place before notifyDataSetChanged.
 */
package com.garvolix.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.adapter.BookCollectionStatusInfoAdapter;
import com.garvolix.reader.bean.BookCollectionDetail;
import com.garvolix.reader.bean.BookCollectionDetailResult;
import com.garvolix.reader.util.StringUtils;
import com.garvolix.reader.widget.LibrarySingleChoiceListDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：馆藏状态
 */
public class BookCollectionStatusActivity extends BaseActivity implements
		View.OnClickListener {

	private AppContext appContext;

	private TextView mainHeadTitle;

	private ImageButton mainHeadBackBtn;
	private ListView bcsListView;

	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;

	private LinearLayout filterByLibraryLayout;
	private LinearLayout filterByStatusLayout;
	private TextView filterLibTv;
	private TextView filterStatusTv;
	private TextView borrowNumbTv;

	private BookCollectionStatusInfoAdapter adapter;
	/**
	 * Displayed rows; the adapter holds this same list, so it is cleared and refilled, never
	 * replaced.
	 */
	private List<BookCollectionDetail> listDatas = new ArrayList<BookCollectionDetail>();

	/**
	 * Full result of the last fetch; the filters leave it unchanged so that "全部" can restore it.
	 */
	private List<BookCollectionDetail> bookCollectionDetails = new ArrayList<BookCollectionDetail>();

	// 馆藏地点列表筛选缓存
	private Map<String, List<BookCollectionDetail>> locationsMap = new HashMap<String, List<BookCollectionDetail>>();

	// 顶部状态
	private Map<String, List<BookCollectionDetail>> statusMap = new HashMap<String, List<BookCollectionDetail>>();

	/**
	 * Copies matching the current location choice. It is empty until a location is picked, and in
	 * that case a "全部" status choice falls back to bookCollectionDetails.
	 */
	private List<BookCollectionDetail> forStatusBookDetails = new ArrayList<BookCollectionDetail>();

	private String currentLibrary = "全部";

	private String currentStatus = "全部";

	/**
	 * Copies with status "归还" across all locations, recomputed on each fetch.
	 */
	private int allCanBorrowCount = 0;

	/**
	 * Only holdings-fetch messages are handled, and the overlay is hidden on both outcomes. A null
	 * result still clears both lists and regroups, which leaves an empty list and a count of 0.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case AppConstant.HANDLER_TYPE_BOOKCOLLECTION_STATUS_INFO_FETCH:
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS:
					BookCollectionDetailResult detailResult = (BookCollectionDetailResult) msg.obj;
					bookCollectionDetails.clear();
					listDatas.clear();
					if (detailResult != null) {
						bookCollectionDetails.addAll(detailResult
								.getBookCollectionDetails());
						listDatas.addAll(detailResult.getBookCollectionDetails());
					}
					// 增加地点的筛选过滤;
					doLibraryFilter();
					adapter.notifyDataSetChanged();
					break;
				case AppConstant.HANDLER_TYPE_ERROR:
					((AppException) msg.obj)
							.makeToast(BookCollectionStatusActivity.this);
					break;
				}
				break;
			}
		}
	};

	/**
	 * 功能：过滤所有馆藏的复本册 归为当前书籍的校区馆藏算法
	 */
	private void doLibraryFilter() {
		// Makes a single pass that fills both maps and the count. For example, copies A/"归还",
		// A/other status and B/"归还" give locationsMap {A: 2, B: 1}, statusMap {"归还": 2, other: 1}
		// and a count of 2.
		locationsMap.clear();
		statusMap.clear();
		allCanBorrowCount = 0;
		if (bookCollectionDetails.size() > 0) {
			for (BookCollectionDetail bookCollectionDetail : bookCollectionDetails) {
				if ("归还".equals(bookCollectionDetail.getBookItemStatus())) {
					allCanBorrowCount++;
				}

				if (!locationsMap.containsKey(bookCollectionDetail
						.getBookLocation())) {
					List<BookCollectionDetail> bookCollectionDetailList = new ArrayList<BookCollectionDetail>();
					bookCollectionDetailList.add(bookCollectionDetail);
					locationsMap.put(bookCollectionDetail.getBookLocation(),
							bookCollectionDetailList);
				} else {
					locationsMap.get(bookCollectionDetail.getBookLocation())
							.add(bookCollectionDetail);
				}

				if (!statusMap.containsKey(bookCollectionDetail
						.getBookItemStatus())) {
					List<BookCollectionDetail> bookCollectionDetailList = new ArrayList<BookCollectionDetail>();
					bookCollectionDetailList.add(bookCollectionDetail);
					statusMap.put(bookCollectionDetail.getBookItemStatus(),
							bookCollectionDetailList);
				} else {
					statusMap.get(bookCollectionDetail.getBookItemStatus())
							.add(bookCollectionDetail);
				}
			}
		}
		// The label is set even when there are no copies, in which case it shows 0.
		borrowNumbTv.setText("当前:" + allCanBorrowCount + "本可借");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookcollection_status);

		appContext = (AppContext) getApplication();
		// initView must run first because loadData shows progressBarLayout, and the handler later
		// uses the adapter and borrowNumbTv.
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
		String id = getIntent().getStringExtra("bookId");
		loadData(id);
	}

	private void initView() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("馆藏状态");
		mainHeadBackBtn.setOnClickListener(this);

		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		progressBarBgLayout.setBackgroundColor(getResources().getColor(
				R.color.gray));
		progressBarBgLayout.setOnClickListener(this);
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("获取数据中");

		bcsListView = (ListView) findViewById(R.id.library_info_function_info_detail_list);
		adapter = new BookCollectionStatusInfoAdapter(appContext, listDatas);
		bcsListView.setAdapter(adapter);

		filterByLibraryLayout = (LinearLayout) findViewById(R.id.filter_by_library_layout);
		filterByStatusLayout = (LinearLayout) findViewById(R.id.filter_by_status_layout);

		filterByLibraryLayout.setOnClickListener(this);
		filterByStatusLayout.setOnClickListener(this);

		filterLibTv = (TextView) findViewById(R.id.filter_name_by_lib_tv);
		filterStatusTv = (TextView) findViewById(R.id.filter_name_by_status_tv);

		borrowNumbTv = (TextView) findViewById(R.id.borrow_numb_tv);
	}

	/*
	 * 更新数据
	 */
	private void loadData(String bookId) {
		// A missing or empty bookId sends no request, so the list stays empty and the overlay
		// stays hidden.
		if (!StringUtils.isEmpty(bookId)) {
			progressBarLayout.setVisibility(View.VISIBLE);
			UIHelper.operateBookCollectionStatusFetch(appContext, bookId,
					mHandler);
		}
	}

	private void showSingleChoiceDialog() {
		// The dialog receives locationsMap, so its choices come from the last fetch's grouping.
		final LibrarySingleChoiceListDialog singleChoiceListDialog = new LibrarySingleChoiceListDialog(
				this, R.style.custome_dialog_bg_style, locationsMap);
		singleChoiceListDialog
				.setOnSingleCheckedListItemClickListener(new LibrarySingleChoiceListDialog.OnSingleCheckedListItemClickListener() {
					@Override
					public void onItemClick(String lib) {
						currentLibrary = lib;
						filterLibTv.setText(lib);
						// Picking a location resets the status label, because statusMap is
						// regrouped below over the new subset and an earlier status choice no
						// longer applies.
						filterStatusTv.setText("状态");
						listDatas.clear();
						// 当前顶层所过滤的书籍
						forStatusBookDetails.clear();
						if ("全部".equals(lib)) {
							borrowNumbTv.setText("当前:" + allCanBorrowCount
									+ "本可借");
							listDatas.addAll(bookCollectionDetails);
							filterStatusData(bookCollectionDetails);
						} else {
							List<BookCollectionDetail> bookCollectionDetails = locationsMap
									.get(lib);
							listDatas.addAll(bookCollectionDetails);
							int count = canBorrowBookCounts(bookCollectionDetails);
							// For a single location the label is formatted from
							// lib_collection_borrow_num with the overall count and that location's
							// count, for example 5 and 2.
							borrowNumbTv
									.setText(String.format(getResources()
											.getString(
													R.string.lib_collection_borrow_num),
											String.valueOf(allCanBorrowCount),
											String.valueOf(count)));
							// 筛选状态相关
							filterStatusData(bookCollectionDetails);
						}
						// listDatas now holds the location subset; copying it here lets a later
						// "全部" status choice restore it.
						forStatusBookDetails.addAll(listDatas);
						adapter.notifyDataSetChanged();
						singleChoiceListDialog.dismiss();
					}
				});
		singleChoiceListDialog.showDialog();
	}

	/**
	 * 功能：按照状态的不同进行分组
	 * 
	 * @param bookCollectionDetails
	 */
	private void filterStatusData(List<BookCollectionDetail> bookCollectionDetails) {
		// Uses the same grouping as the status half of doLibraryFilter, but over the given subset
		// only and without changing the count. An empty list leaves statusMap empty.
		statusMap.clear();
		if (bookCollectionDetails.size() > 0) {
			for (BookCollectionDetail bookCollectionDetail : bookCollectionDetails) {
				if (!statusMap.containsKey(bookCollectionDetail
						.getBookItemStatus())) {
					List<BookCollectionDetail> bookCollectionDetailList = new ArrayList<BookCollectionDetail>();
					bookCollectionDetailList.add(bookCollectionDetail);
					statusMap.put(bookCollectionDetail.getBookItemStatus(),
							bookCollectionDetailList);
				} else {
					statusMap.get(bookCollectionDetail.getBookItemStatus())
							.add(bookCollectionDetail);
				}
			}
		}
	}

	private void showStatusSingleChoiceDialog() {
		// The dialog is built on statusMap, which reflects the last location choice or, before any
		// choice, the whole fetch.
		final LibrarySingleChoiceListDialog statusSingleChoiceListDialog = new LibrarySingleChoiceListDialog(
				this, R.style.custome_dialog_bg_style, statusMap);
		statusSingleChoiceListDialog.setTitle("状态");
		statusSingleChoiceListDialog
				.setOnSingleCheckedListItemClickListener(new LibrarySingleChoiceListDialog.OnSingleCheckedListItemClickListener() {
					@Override
					public void onItemClick(String status) {
						currentStatus = status;
						filterStatusTv.setText(status);
						listDatas.clear();
						if ("全部".equals(status)) {
							borrowNumbTv.setText("当前:" + allCanBorrowCount
									+ "本可借");
							// With no location chosen yet, forStatusBookDetails is empty, so all
							// copies are shown; otherwise the location subset is restored.
							if (forStatusBookDetails.size() > 0) {
								listDatas.addAll(forStatusBookDetails);
							} else {
								listDatas.addAll(bookCollectionDetails);
							}
						} else {
							List<BookCollectionDetail> bookCollectionDetails = statusMap
									.get(status);
							listDatas.addAll(bookCollectionDetails);
						}
						adapter.notifyDataSetChanged();
						statusSingleChoiceListDialog.dismiss();
					}
				});
		statusSingleChoiceListDialog.showDialog();
	}

	private int canBorrowBookCounts(
			List<BookCollectionDetail> bookCollectionDetails) {

		int count = 0;
		for (BookCollectionDetail bookCollectionDetail : bookCollectionDetails) {
			// Calling equals on the literal means a null status counts as not borrowable instead
			// of throwing.
			if ("归还".equals(bookCollectionDetail.getBookItemStatus())) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onClick(View v) {
		// The progress overlay also routes here but matches no case, so taps on it are swallowed.
		switch (v.getId()) {
		case R.id.filter_by_library_layout:
			showSingleChoiceDialog();
			break;
		case R.id.filter_by_status_layout:
			showStatusSingleChoiceDialog();
			break;
		case R.id.main_head_back:
			finish();
			break;
		}
	}
}
