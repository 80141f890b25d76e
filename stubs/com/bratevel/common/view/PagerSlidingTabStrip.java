// A stand-in for the magazine SDK's PagerSlidingTabStrip: a row of tabs titled from a ViewPager's adapter;
// a tab shows its page, the shown page's tab is highlighted.
package com.bratevel.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager pager;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(this);
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		pager.setOnPageChangeListener(this);
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		pager.setCurrentItem(indexOfChild(v));
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? 0xff1e88e5 : 0xff666666);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
