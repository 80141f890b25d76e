/*
 * Pager adapter over a fixed list of fragments, with a separate list of tab titles; the page count
 * comes from the fragment list alone.
 */
package com.bratevel.doolandbasesdk;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

final class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    /**
     * Must be set through setTitles with at least one title per fragment before page titles are
     * asked for.
     */
    private List titles;

    MainPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    final void setTitles(List titles) {
        this.titles = titles;
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (CharSequence) this.titles.get(position);
    }
}
