/*
 * Shows the library's name in the header, taken from the libraryInfo extra. Tapping the arrow
 * sends the same Library to LibraryDetailActivity, and the back button closes the screen.
 */
package com.garvolix.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.bean.Library;

/**
 * 场馆位置; the arrow opens the library's details.
 */
public class AMapActivity extends BaseActivity implements View.OnClickListener {

	private Library library;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amap_layout);

		// The caller must supply libraryInfo. Without it library is null, and setting the title
		// below throws.
		library = (Library) getIntent().getSerializableExtra("libraryInfo");

		ImageButton mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		TextView mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText(library.getLibName());
		mainHeadBackBtn.setOnClickListener(this);
		findViewById(R.id.map_tap_right_arrow).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		case R.id.map_tap_right_arrow:
			Intent intent = new Intent(this, LibraryDetailActivity.class);
			intent.putExtra("libraryInfo", library);
			startActivity(intent);
			break;
		}
	}
}
