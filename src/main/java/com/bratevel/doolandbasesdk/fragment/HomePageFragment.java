/*
 * Recommended tab: inflates a grid, attaches a MagGridAdapter and starts a LoadListTask of type
 * recommend with no id to fill it.
 */
package com.bratevel.doolandbasesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bratevel.common.adapter.MagGridAdapter;
import com.bratevel.doolandbasesdk.LoadListTask;
import com.bratevel.magsdk.R;

/** 推荐 */
public class HomePageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bratevel_fragment_recommend, container, false);
		MagGridAdapter adapter = new MagGridAdapter(getActivity());
		((GridView) view.findViewById(R.id.fm_recommend_gridview)).setAdapter(adapter);
		// Started on every onCreateView, so each time the view is recreated the list is fetched
		// again.
		new LoadListTask(getActivity(), adapter, "recommend", null).execute();
		return view;
	}
}
