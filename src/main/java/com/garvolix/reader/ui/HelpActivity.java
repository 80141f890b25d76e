/*
 * Static help page with a fixed header title. The only click it handles is the back button, which
 * finishes the activity.
 */
package com.garvolix.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvolix.reader.R;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		ImageButton mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		TextView mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText("帮助");
		mainHeadBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id fall through the switch and are ignored.
		switch (v.getId()) {
		case R.id.main_head_back:
			finish();
			break;
		}
	}
}
