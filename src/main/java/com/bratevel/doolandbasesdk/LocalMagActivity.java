package com.bratevel.doolandbasesdk;

import android.os.Bundle;
import android.widget.GridView;

import com.bratevel.common.base.BaseActivity;
import com.bratevel.common.db.DBHanlderDao;

/**
 * 期刊架：已下载和下载中的期刊
 */
public class LocalMagActivity extends BaseActivity {

	LocalMagAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		setContentView(grid);
		setBackListener(null);
		setTitleText("期刊架");
		adapter = new LocalMagAdapter(this);
		grid.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.setData(DBHanlderDao.getInstance(this).getAll());
	}
}
