/*
 * Shows a pull-to-refresh list of events and opens the detail screen for a tapped row. onCreate
 * binds the views and adapter first, then initData shows a progress overlay and calls loadData
 * with the INIT action. A pull gesture calls loadData with the REFRESH action. mHandler consumes
 * messages whose arg1 is HANDLER_TYPE_GET_EVENTS: it hides the overlay, refills the shared
 * eventInfos list or shows the error, and resets the pull header after a refresh. Tapping a row
 * puts that EventInfo into the intent for EventDetailActivity.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.reader.AppConstant;
import com.garvolix.reader.AppContext;
import com.garvolix.reader.AppException;
import com.garvolix.reader.R;
import com.garvolix.reader.adapter.EventsAdapter;
import com.garvolix.reader.bean.EventInfo;
import com.garvolix.reader.bean.EventInfoResult;
import com.garvolix.reader.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 讲座预约
 */
public class EventActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;
	
	private FrameLayout progressBarLayout;
	private LinearLayout progressBarBgLayout;
	private TextView progressTipsText;

	private TextView emptyTips;
	
	private PullToRefreshListView eventsListView;
	/**
	 * The adapter is constructed with this list object, so the handler refills it with clear and
	 * addAll and then notifies the adapter, always keeping the same object rather than assigning a
	 * new list.
	 */
	private List<EventInfo> eventInfos = new ArrayList<EventInfo>(); // 讲座信息
	private EventsAdapter eventsAdapter;
	
	private AppContext appContext;
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, which is
	 * the main thread, so the view updates below run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case AppConstant.HANDLER_TYPE_GET_EVENTS: // 获取讲座列表
				// The overlay is hidden before the success/error split, so a failed load does not
				// leave it covering the list.
				progressBarLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case AppConstant.HANDLER_TYPE_SUCCESS: // 加载成功
					EventInfoResult eventInfoResult = (EventInfoResult)msg.obj;
					// A null result only shows the empty tip; rows from an earlier load stay in
					// the list.
					if (eventInfoResult == null) {
						emptyTips.setVisibility(View.VISIBLE);
					} else {
						eventInfos.clear();
						eventInfos.addAll(eventInfoResult.getEventInfos());
						eventsAdapter.notifyDataSetChanged();
						if (eventInfos.size() > 0) {
							emptyTips.setVisibility(View.GONE);
						} else {
							emptyTips.setVisibility(View.VISIBLE);
						}
					}
					break;
				case AppConstant.HANDLER_TYPE_ERROR: // 加载出错
					// Error messages must carry an AppException in obj, because any other type
					// would fail this cast.
					AppException appException = (AppException)msg.obj;
					appException.makeToast(EventActivity.this);
					break;
				}
				// 下拉刷新完成后重置刷新信息
				if(msg.arg2 == AppConstant.LISTVIEW_ACTION_REFRESH){	
					// The header text is the update label followed by the current time in the
					// device locale's format.
					eventsListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());					
					// Scrolls back to the top so the refreshed first rows are visible.
					eventsListView.setSelection(0);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lecture_show);
		
		initView();
		initData();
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

	private void initView() {
		initHeadView();
		initBody();
	}

	private void initHeadView() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText(R.string.lecture_show_title);
		mainHeadBackBtn.setOnClickListener(this);
		
		progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarBgLayout = (LinearLayout) findViewById(R.id.progress_bar_bg_layout);
		progressBarBgLayout.getBackground().setAlpha(30);
		// The overlay background is drawn at alpha 30 of 255. Making it clickable lets it consume
		// taps so they do not reach the list underneath while loading.
		progressBarBgLayout.setOnClickListener(this);
		
		progressTipsText = (TextView) findViewById(R.id.progress_tips_text);
		progressTipsText.setText("获取数据中");
	}

	private void initBody() {
		emptyTips = (TextView) findViewById(R.id.empty_tips);
		
		eventsListView = (PullToRefreshListView) findViewById(R.id.lecture_show_listview);
		eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only data rows open a detail; the pull header row (position 0) is not one.
				if (eventInfos.size() > 0 && position >= 1 && position - 1 < eventInfos.size()) {
					// The header shifts data rows by one, so tapping position 3 opens
					// eventInfos.get(2).
					EventInfo eventInfo = eventInfos.get(position - 1);
					Intent intent = new Intent(EventActivity.this, EventDetailActivity.class);
					// EventDetailActivity reads this with getSerializableExtra under the same
					// "eventInfo" key, so the two keys must match.
					intent.putExtra("eventInfo", eventInfo);
					startActivity(intent);
				}
			}
		});
		eventsListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadData(AppConstant.LISTVIEW_ACTION_REFRESH);
			}
		});

		eventsAdapter = new EventsAdapter(EventActivity.this, eventInfos);
		eventsListView.setAdapter(eventsAdapter);
	}
	
	private void initData() {
		// The overlay is shown only for the first load; pull refreshes use the list's own header
		// instead.
		progressBarLayout.setVisibility(View.VISIBLE);
		loadData(AppConstant.LISTVIEW_ACTION_INIT);
	}
	
	private void loadData(int action) {
		// The handler compares msg.arg2 with LISTVIEW_ACTION_REFRESH to decide whether to reset
		// the pull header.
		UIHelper.operateGetEvents(action, mHandler);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		}
	}
}
