/*
 * Ranking tab: inflates a list, attaches a SearchResultAdapter and starts a LoadListTask of type
 * rank with no id to fill it.
 */
package com.bratevel.doolandbasesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratevel.common.adapter.SearchResultAdapter;
import com.bratevel.doolandbasesdk.LoadListTask;
import com.bratevel.magsdk.R;

/** 排行 */
public class LeftMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bratevel_fragment_rank, container, false);
		SearchResultAdapter adapter = new SearchResultAdapter(getActivity());
		((ListView) view.findViewById(R.id.fm_rank_listview)).setAdapter(adapter);
		// Started on every onCreateView, so each time the view is recreated the list is fetched
		// again.
		new LoadListTask(getActivity(), adapter, "rank", null).execute();
		return view;
	}
}
