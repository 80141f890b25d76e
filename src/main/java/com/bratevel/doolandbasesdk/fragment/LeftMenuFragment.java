package com.bratevel.doolandbasesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratevel.common.adapter.SearchResultAdapter;
import com.bratevel.doolandbasesdk.LoadListTask;

/** 排行 */
public class LeftMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		SearchResultAdapter adapter = new SearchResultAdapter(getActivity());
		list.setAdapter(adapter);
		new LoadListTask(getActivity(), adapter, "rank", null).execute();
		return list;
	}
}
