/*
 * Shows a single event whose EventInfo arrives serialized in the launching intent under
 * "eventInfo". onCreate inflates the layout and binds every view (initView) before initIntent
 * reads the extra and showDetail writes the fields into those views. The order matters: showDetail
 * dereferences the view fields that initBody assigns. The book button is made visible only for
 * events that need ordering.
 */
package com.garvolix.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolix.reader.AppContext;
import com.garvolix.reader.R;
import com.garvolix.reader.bean.EventInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 讲座详情
 */
public class EventDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;
	
	private EventInfo eventInfo;

	private TextView eventName;
	private ImageView speakerAvatar;
	private TextView eventLocation;
	private TextView eventSpeaker;
	private Button eventBook;
	private TextView eventDetail;
	private TextView eventStartTime;
	private TextView eventBooktime;
	
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail_layout);
		
		// This cast assumes the manifest declares AppContext as the application class; otherwise
		// it throws ClassCastException.
		appContext = (AppContext) getApplication();
		
		initView();
		// This must run after initView, or the view fields are still null when showDetail writes
		// to them.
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
		// getSerializableExtra returns null when the extra is absent, and casting null succeeds,
		// so that case reaches the null check in showDetail.
		eventInfo = (EventInfo) getIntent().getSerializableExtra("eventInfo");
		showDetail();
	}

	private void showDetail() {
		// Without an extra, every view keeps the text from the layout.
		if (eventInfo != null) {
			eventName.setText(eventInfo.getName());
			eventLocation.setText(eventInfo.getLocation());
			eventSpeaker.setText(eventInfo.getSpeaker());
			eventDetail.setText(eventInfo.getIntro());
			eventStartTime.setText(eventInfo.getTime());
			eventBooktime.setText(eventInfo.getEndOrderDate());
			// The button's starting visibility comes from the layout; this code only ever switches
			// it to visible and never hides it.
			if (eventInfo.isOrderNeeded()) {
				eventBook.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView() {
		initHeadBar();
		initBody();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("详情");
		mainHeadBackBtn.setOnClickListener(this);
	}

	private void initBody() {
		eventName = (TextView) findViewById(R.id.event_name);
		speakerAvatar = (ImageView) findViewById(R.id.speaker_avatar);
		eventLocation = (TextView) findViewById(R.id.event_location);
		eventSpeaker = (TextView) findViewById(R.id.event_speaker);
		eventBook = (Button) findViewById(R.id.event_book);
		eventDetail = (TextView) findViewById(R.id.event_detail);
		eventStartTime = (TextView) findViewById(R.id.event_starttime);
		eventBooktime = (TextView) findViewById(R.id.event_booktime);
		
		eventBook.setOnClickListener(this);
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
