/*
 * Article tab: inflates a list, attaches an ArticleListAdapter and fills it with a
 * LoadArticlesTask.
 */
package com.bratevel.doolandbasesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratevel.doolandbasesdk.ArticleListAdapter;
import com.bratevel.doolandbasesdk.LoadArticlesTask;
import com.bratevel.magsdk.R;

/** 文章：各期刊的文章 */
public class NearbyLibraryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bratevel_fragment_article, container, false);
		ArticleListAdapter adapter = new ArticleListAdapter(getActivity());
		((ListView) view.findViewById(R.id.mlistView)).setAdapter(adapter);
		// Passes an empty string as magId, not null; tapping a row then opens
		// ArticleDetailActivity through the adapter.
		new LoadArticlesTask(getActivity(), adapter, "").execute();
		return view;
	}
}
