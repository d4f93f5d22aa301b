/*
 * Order management screen with two OrderListFragment tabs told apart by a "type" argument of 0 and
 * 1, shown in a ViewPager linked to a TabPageIndicator. The tab titles are chosen by
 * User.get().isFemale(), and the pages keep the same order either way. An optional "index" extra
 * picks the starting tab.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lanravio.framework.fragment.BaseFragment;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.TabPageIndicatorAdapter;
import com.lanravio.rose.fragment.OrderListFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理Activity
 */
public class OrderManagerActivity extends NetworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manager);
        setTitle(R.string.order_manager);
        // -1 means no index was given, as with launch(context), and the pager stays on the first
        // tab.
        int index = getIntent().getIntExtra("index", -1);
        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        BaseFragment pendingFragment = new OrderListFragment();
        BaseFragment doneFragment = new OrderListFragment();
        Bundle pendingArgs=new Bundle();
        // OrderListFragment gets type 0 on the first tab and type 1 on the second.
        pendingArgs.putInt("type",0);
        Bundle doneArgs=new Bundle();
        doneArgs.putInt("type",1);
        pendingFragment.setArguments(pendingArgs);
        doneFragment.setArguments(doneArgs);
        fragmentList.add(pendingFragment);
        fragmentList.add(doneFragment);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager()
                ,new String[]{User.get().isFemale()?"待发货":"待付款",User.get().isFemale()?"已发货":"已成交"}, fragmentList);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        if (index != -1) {
            // The index counts from 1: launch(context, 1) opens the first tab and launch(context,
            // 2) opens the second.
            pager.setCurrentItem(index - 1);
        }
    }


    public static void launch(Context context) {
        Intent intent = new Intent(context, OrderManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes an index counted from 1, which onCreate turns into the pager position by subtracting
     * one.
     */
    public static void launch(Context context, int index) {
        Intent intent = new Intent(context, OrderManagerActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }
}
