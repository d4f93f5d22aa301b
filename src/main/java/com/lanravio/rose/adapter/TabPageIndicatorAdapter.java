/*
 * Backs a ViewPager with a fixed fragment list and a parallel title array, so position i maps to
 * fragments.get(i) and titles[i].
 */
package com.lanravio.rose.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanravio.framework.fragment.BaseFragment;

import java.util.List;

/**
 * ViewPager的页面适配器: 第i页为fragments的第i个, 标题(供TabPageIndicator显示)为titles的第i个
 */
public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
	private String[] titles;
	private List<BaseFragment> fragments;

	public TabPageIndicatorAdapter(FragmentManager fm, String[] titles, List<BaseFragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		// The page count comes from fragments, so titles needs at least as many entries or
		// getPageTitle goes out of bounds.
		return fragments.size();
	}
}
