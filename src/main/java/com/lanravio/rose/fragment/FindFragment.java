/*
 * Shows two pages in a ViewPager and keeps them in step with a two-button radio group. Page 0 is
 * InterestListFragment and page 1 is GlamorousRankListFragment. The flags changeByRadio and
 * changeByPager record which side started a switch. Each flag is set just before a change made in
 * code and cleared by the callback that change fires. This stops the other side from sending the
 * change back.
 */
package com.lanravio.rose.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanravio.framework.fragment.ActionBarFragment;
import com.lanravio.framework.fragment.BaseFragment;
import com.lanravio.rose.R;
import com.lanravio.rose.adapter.TabPageIndicatorAdapter;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends ActionBarFragment implements RadioGroup.OnCheckedChangeListener {

	private ViewPager pager;

	/**
	 * Set before a radio-driven setCurrentItem. The onPageSelected call that follows clears it and
	 * does not check a button again.
	 */
	private boolean changeByRadio;

	/**
	 * Set before a swipe-driven setChecked. The onCheckedChanged call that follows clears it and
	 * does not move the pager again.
	 */
	private boolean changeByPager;

	@Override
	protected void onPreInflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onPreInflate(inflater, container, savedInstanceState);
		setActionBarSurrported(false);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_find;
	}

	@Override
	public void onInflateView(View contentView) {
		super.onInflateView(contentView);

		List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

		BaseFragment interestFragment = new InterestListFragment();
		BaseFragment glamorousRankFragment = new GlamorousRankListFragment();
		fragmentList.add(interestFragment);
		fragmentList.add(glamorousRankFragment);

		// One empty title per page. The order of fragmentList fixes the page indexes 0 and 1 used
		// by both listeners.
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager(), new String[] { "", "" }, fragmentList);
		pager = (ViewPager) contentView.findViewById(R.id.find_pager);
		final RadioGroup findRadioGroup = (RadioGroup) contentView.findViewById(R.id.find_radio_group);
		final RadioButton interestBtn = (RadioButton) contentView.findViewById(R.id.interest_radio_btn);
		final RadioButton glamorousBtn = (RadioButton) contentView.findViewById(R.id.glamorousrank_radio_btn);
		findRadioGroup.setOnCheckedChangeListener(this);

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (changeByRadio) {
					// 由单选框变化导致的viewpager变化
					changeByRadio = false;
				} else {
					// 交换标志判断：直接拖动单选滚动导致的切换
					changeByPager = true;
					// Position 0 checks the interest button, and any other position checks the
					// rank button.
					if (position == 0) {
						interestBtn.setChecked(true);
					} else {
						glamorousBtn.setChecked(true);
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For example, a swipe to page 1 sets changeByPager and checks glamorousBtn. That fires
		// this callback, which only clears the flag and skips setCurrentItem.
		if (changeByPager) {
			// 交换标志判断：由直接拖动单选滚动导致的切换
			changeByPager = false;
		} else {
			switch (checkedId) {
				case R.id.interest_radio_btn:
					changeByRadio = true;
					pager.setCurrentItem(0);
					break;
				case R.id.glamorousrank_radio_btn:
					changeByRadio = true;
					pager.setCurrentItem(1);
					break;
				// Ids other than the two buttons leave the pager where it is.
				default:
					break;
			}
		}

	}

}
