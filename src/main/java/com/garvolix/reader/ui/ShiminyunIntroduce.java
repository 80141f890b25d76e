/*
 * Static introduction screen: it inflates its layout, takes the header title from a string
 * resource, and closes when the header's back button is pressed.
 */
package com.garvolix.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvolix.reader.R;

public class ShiminyunIntroduce extends BaseActivity implements View.OnClickListener {

	private ImageButton mainHeadBackBtn;
	private TextView mainHeadTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shimiyun_introduce);

		initHeadBar();
	}

	private void initHeadBar() {
		mainHeadBackBtn = (ImageButton) findViewById(R.id.main_head_back);
		mainHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mainHeadTitle.setText(R.string.shimiyun_title);
		mainHeadBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_back: {
			finish();
		}
			break;
		}
	}
}
