package com.bratevel.doolandbasesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bratevel.common.adapter.MagGridAdapter;
import com.bratevel.doolandbasesdk.LoadListTask;

/** 推荐 */
public class HomePageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		MagGridAdapter adapter = new MagGridAdapter(getActivity());
		grid.setAdapter(adapter);
		new LoadListTask(getActivity(), adapter, "recommend", null).execute();
		return grid;
	}
}
