/*
 * Shows the local shelf in a grid and reloads every record from DBHanlderDao in onResume. Entries
 * added or finished while another screen was open therefore show up on return.
 */
package com.bratevel.doolandbasesdk;

import android.os.Bundle;
import android.widget.GridView;

import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.magsdk.R;

/**
 * 期刊架：已下载和下载中的期刊
 */
public class LocalMagActivity extends BaseActivity {

	LocalMagAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bratevel_activity_periodical);
		setBackListener(null);
		setTitleText(getString(R.string.local_title));
		adapter = new LocalMagAdapter(this);
		((GridView) findViewById(R.id.at_periodical_gv)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is the first load as well.
		adapter.setData(DBHanlderDao.getInstance(this).getAll());
	}
}
