/*
 * Shows events as list rows, one EventInfo per row, with name, series name, speaker and time. Each
 * row is inflated once and its views are kept in a ViewCache stored as the row's tag, so a
 * recycled row is refilled without new lookups. A null list counts as empty.
 */
package com.garvolix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolix.reader.R;
import com.garvolix.reader.bean.EventInfo;

import java.util.List;

public class EventsAdapter extends BaseAdapter{

	private List<EventInfo> eventInfos;
	private Context context;

	private LayoutInflater inflater;

	public EventsAdapter(Context context, List<EventInfo> data) {
		this.context = context;
		this.eventInfos = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (eventInfos != null ? eventInfos.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (eventInfos != null ? eventInfos.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// Only a new row is inflated and its five views looked up; a recycled row reuses the cache
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lecture_show_item, null);
			viewCache = new ViewCache();
			viewCache.lecture_show_item_name = (TextView) convertView.findViewById(R.id.lecture_show_item_name);
			viewCache.lecture_show_item_addr = (TextView) convertView.findViewById(R.id.lecture_show_item_addr);
			viewCache.lecture_show_item_people = (TextView) convertView.findViewById(R.id.lecture_show_item_people);
			viewCache.lecture_show_item_time = (TextView) convertView.findViewById(R.id.lecture_show_item_time);
			viewCache.lecture_show_item_icon = (ImageView) convertView.findViewById(R.id.lecture_show_item_icon);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		EventInfo event = eventInfos.get(position);
		viewCache.lecture_show_item_name.setText(event.getName());
		// The view named for the address is filled with the event's series name.
		viewCache.lecture_show_item_addr.setText(event.getSeriesName());
		viewCache.lecture_show_item_people.setText(event.getSpeaker());
		viewCache.lecture_show_item_time.setText(event.getTime());
		return convertView;
	}

	/**
	 * Holds one row's views and is stored as the row's tag.
	 */
	private class ViewCache {
		public TextView lecture_show_item_name;
		public TextView lecture_show_item_addr;
		public TextView lecture_show_item_people;
		public TextView lecture_show_item_time;
		public ImageView lecture_show_item_icon;
	}

}
