package com.bratevel.doolandbasesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratevel.doolandbasesdk.ArticleListAdapter;
import com.bratevel.doolandbasesdk.LoadArticlesTask;

/** 文章：各期刊的文章 */
public class NearbyLibraryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		ArticleListAdapter adapter = new ArticleListAdapter(getActivity());
		list.setAdapter(adapter);
		new LoadArticlesTask(getActivity(), adapter, "").execute();
		return list;
	}
}
