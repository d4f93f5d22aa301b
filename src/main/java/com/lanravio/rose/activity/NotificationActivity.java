/*
 * Message center with a reply page at index 0 and a reward page at index 1, held in a ViewPager
 * that stays in step with a two-button RadioGroup. Selecting a page checks the matching button,
 * and checking a button moves the pager only when it is not already on that page, which stops the
 * two listeners from looping. The "type" extra, set by lanchReply or lanchReward, picks the
 * starting page both on create and on onNewIntent.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.lanravio.framework.activity.BaseActivity;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.fragment.ReplyListFragment;
import com.lanravio.rose.fragment.RewardListFragment;

import java.util.ArrayList;

/**
 * 消息中心
 */
public class NotificationActivity extends BaseActivity implements OnRippleCompleteListener, RadioGroup.OnCheckedChangeListener {
    /**
     * These are the "type" extra values; a missing or other value falls through to the reward
     * page.
     */
    public static final int REPLY = 0x02;//回复
    public static final int REWARD = 0x01;//奖励
    private RippleView leftView;
    private ViewPager replyAndRewardPager;
    private RadioGroup chooseGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_and_reward);
        leftView = (RippleView) findViewById(R.id.action_bar_left);
        leftView.setOnRippleCompleteListener(this);
        replyAndRewardPager = (ViewPager) findViewById(R.id.reply_and_reward_pager);
        chooseGroup = (RadioGroup) findViewById(R.id.choose_type_radio_group);
        chooseGroup.setOnCheckedChangeListener(this);
        // The order of the list fixes the page indices that handleIntent, onPageSelected and
        // onCheckedChanged assume: 0 is replies, 1 is rewards.
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(ReplyListFragment.newInstance());
        fragmentList.add(RewardListFragment.newInstance());
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        };
        replyAndRewardPager.setAdapter(adapter);
        replyAndRewardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The check call fires onCheckedChanged, which skips setCurrentItem because the
                // pager is already on this page.
                chooseGroup.check(position == 0 ? R.id.reply_me : R.id.reward_me);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so handleIntent reads the new extras rather than those of the
        // launching intent.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // Without a "type" extra the default is REWARD, so the reward page opens.
        if(getIntent().getIntExtra("type",REWARD)==REPLY){//处理回复的通知
            replyAndRewardPager.setCurrentItem(0);
            chooseGroup.check(R.id.reply_me);
        }else{
            replyAndRewardPager.setCurrentItem(1);
            chooseGroup.check(R.id.reward_me);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId==R.id.reply_me){
            // The guard avoids re-selecting the current page when the check came from a swipe.
            if( replyAndRewardPager.getCurrentItem()!=0)
            replyAndRewardPager.setCurrentItem(0);
        }else{
            if( replyAndRewardPager.getCurrentItem()!=1)
                replyAndRewardPager.setCurrentItem(1);
        }
    }


    public static void lanchReward(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("type", REWARD);
        context.startActivity(intent);
    }
    public static void lanchReply(Context context){
        Intent intent=new Intent(context,NotificationActivity.class);
        intent.putExtra("type",REPLY);
        context.startActivity(intent);
    }

    @Override
    public void onComplete(View v) {
        if (v.getId() == R.id.action_bar_left) {
            back();
        }
    }


}
