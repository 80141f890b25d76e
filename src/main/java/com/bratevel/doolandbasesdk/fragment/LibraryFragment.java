/*
 * Category tab that only inflates its layout and keeps no state or listeners of its own.
 */
package com.bratevel.doolandbasesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.magsdk.R;

/** 分类：七个分类按钮由 MainFragmentActivity.onClick 处理 */
public class LibraryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bratevel_fragment_category, container, false);
	}
}
