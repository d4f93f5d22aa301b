/*
 * Shows a user's reviews in two tabs, good and bad, each an EvaluationListFragment. Each tab gets
 * "type" 0 or 1 and the "user_id" from the launch intent. A ViewPager holds the tabs and
 * TabPageIndicator draws their headers. is_mine changes only the title.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lanravio.framework.fragment.BaseFragment;
import com.lanravio.rose.R;
import com.lanravio.rose.adapter.TabPageIndicatorAdapter;
import com.lanravio.rose.fragment.EvaluationListFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EvaluationActivity extends NetworkActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		// The flag defaults to false when absent, which gives the other-user title.
		boolean isMine = getIntent().getBooleanExtra("is_mine", false);
		final String userId = getIntent().getStringExtra("user_id");
		if (isMine) {
			setTitle(R.string.my_evaluation);
		} else {
			setTitle(R.string.her_evaluation);
		}
		List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
		BaseFragment goodFragment = new EvaluationListFragment();
		BaseFragment badFragment = new EvaluationListFragment();
		Bundle goodArgs = new Bundle();
		goodArgs.putInt("type", 0);
		goodArgs.putString("user_id",userId);
		Bundle badArgs = new Bundle();
		badArgs.putInt("type", 1);
		badArgs.putString("user_id",userId);
		goodFragment.setArguments(goodArgs);
		badFragment.setArguments(badArgs);
		fragmentList.add(goodFragment);
		fragmentList.add(badFragment);
		// Title order must match fragmentList order: index 0 is the good tab with type 0, and
		// index 1 is the bad tab with type 1.
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), new String[] {"好评","差评"}, fragmentList);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

    /**
     * userId is passed unchanged, even if null, into both fragments' arguments.
     */
    public static void launch(Context context, boolean isMine,String userId) {
    	Intent intent = new Intent(context, EvaluationActivity.class);
    	intent.putExtra("is_mine", isMine);
    	intent.putExtra("user_id", userId);
		context.startActivity(intent);
    }
    
}
