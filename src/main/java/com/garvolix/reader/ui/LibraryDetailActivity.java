/*
 * Shows one library's details, taken from the Library serialized into the launching intent under
 * "libraryInfo". initView binds the views and registers clicks on the back button and the phone
 * and website rows. initIntent then reads the extra and fills the text views. Tapping the phone or
 * website row passes that library's telephone or URL to UIHelper.call or UIHelper.openLink.
 */
package com.garvolix.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.bean.Library;
import com.umeng.analytics.MobclickAgent;

/**
 * 场馆详情
 */
public class LibraryDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;

	private TextView libname;
	private TextView addressValue;
	private TextView districtValue;
	private TextView phoneValue;
	private TextView emailValue;
	private TextView websiteValue;
	
	private RelativeLayout phoneLayout;
	private RelativeLayout websiteLayout;
	
	private Library library;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_detail_layout);
		
		initView();
		// This must follow initView, because showDetailInfo writes into the views bound there.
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

	private void initView() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("馆址详情");
		mainHeadBackBtn.setOnClickListener(this);
		
		libname = (TextView) findViewById(R.id.lib_libname);
		addressValue = (TextView) findViewById(R.id.lib_address_value);
		districtValue = (TextView) findViewById(R.id.lib_district_value);
		phoneValue = (TextView) findViewById(R.id.lib_phone_value);
		emailValue = (TextView) findViewById(R.id.lib_email_value);
		websiteValue = (TextView) findViewById(R.id.lib_website_value);
		
		phoneLayout = (RelativeLayout) findViewById(R.id.lib_phone_layout);
		websiteLayout = (RelativeLayout) findViewById(R.id.lib_website_layout);
		phoneLayout.setOnClickListener(this);
		websiteLayout.setOnClickListener(this);
	}

	private void initIntent() {
		// An absent extra yields null here, which showDetailInfo and onClick both check for.
		library = (Library) getIntent().getSerializableExtra("libraryInfo");
		showDetailInfo();
	}

	private void showDetailInfo() {
		// With no library every view keeps its layout text.
		if (library != null) {
			libname.setText(library.getLibName());
			addressValue.setText(library.getAddress());
			districtValue.setText(library.getDistrict());
			// Appending a space turns whatever getTelephone returns into a String, so a null value
			// displays as the text "null ".
			phoneValue.setText(library.getTelephone() + " ");
			emailValue.setText(library.getDistance() + " ");
			websiteValue.setText(library.getLiburl());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		case R.id.lib_phone_layout:
			// The rows are clickable whether or not a library arrived, so without this check a tap
			// would dereference null.
			if (library != null) {
				// The raw telephone value is passed here, without the trailing space added for
				// display.
				UIHelper.call(this, library.getTelephone());
			}
			break;
		case R.id.lib_website_layout:
			if (library != null) {
				UIHelper.openLink(this, library.getLiburl());
			}
			break;
		}
	}
}
