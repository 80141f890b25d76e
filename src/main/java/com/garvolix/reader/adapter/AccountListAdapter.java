/*
 * Shows an account list, one row per Account, with the username or, if that is empty, the card
 * number, and an arrow only for accounts whose status is 1. Rows recycle inflated views and keep
 * their child views in a holder stored as the view tag.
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
import com.garvolix.reader.bean.Account;
import com.garvolix.reader.util.StringUtils;

import java.util.List;

public class AccountListAdapter 
extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater mInflater;

	/**
	 * Held by reference rather than copied; a null list gives zero rows.
	 */
	private List<Account> accounts;
	
	public AccountListAdapter(Context context, List<Account> datas) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.accounts = datas;
	}

	public int getCount() {
		return accounts == null ? 0 : accounts.size();
	}

	public Object getItem(int position) {
		return accounts == null ? null : accounts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes a non-null list, which holds whenever getCount reported rows.
		final Account account = accounts.get(position);
		ListItemView listItemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_account_list_item_layout, null);
			
			listItemView = new ListItemView();
			listItemView.statusArrow = (ImageView) convertView.findViewById(R.id.library_account_status_arrow);
			listItemView.cardNo = (TextView) convertView.findViewById(R.id.library_account_cardno);
			
			// The holder in the tag lets recycled rows skip findViewById.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		String username = "";
		if (!StringUtils.isEmpty(account.getUsername())) {
			username = account.getUsername();
		} 		
		// Falls back to the card number, so an account with username "" and card "123" shows
		// "123".
		if (StringUtils.isEmpty(username)) {
			username = account.getCardNo();
		}
		listItemView.cardNo.setText(username);
		// Visibility is set in both branches because a recycled row may still show the previous
		// account's state.
		if (account.getStatus() == 1) {
			listItemView.statusArrow.setVisibility(View.VISIBLE);
		} else {
			listItemView.statusArrow.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ListItemView {
		public TextView cardNo;
		public ImageView statusArrow;
	}
}
