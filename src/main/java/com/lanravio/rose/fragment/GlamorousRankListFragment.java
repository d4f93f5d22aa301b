/*
 * Shows a ranking list that loads page by page, with a one-line message strip above it that cycles
 * every few seconds. onInflateView sets up the list and a "jzy051" filler, then calls
 * initTextSwitcher. That method creates the message list and Handler and schedules
 * slideMarqueeTask. onResume requests "jzy052" messages each time, starts the list fill only while
 * the filler is empty, and restarts the message loop if it stopped. doStuffWithResult replaces the
 * messages. slideMarqueeTask reads those messages through the shared index and stoped fields.
 */
package com.lanravio.rose.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanravio.rose.R;
import com.lanravio.rose.adapter.GlamorousListAdapter;
import com.lanravio.rose.api.request.MarqueeMessage;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.PageableRequestBody;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestBody;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.MarqueeMessageList;
import com.lanravio.rose.api.response.ReceiveFlowerList;
import com.lanravio.rose.utils.ViewUtils;
import com.lanravio.rose.widget.SwipeRefreshListView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;

public class GlamorousRankListFragment extends NetworkFragment {

	private TextSwitcher switcher;

	private SwipeRefreshListView mListView;

	private GlamorousListAdapter mAdapter;

	private DropDownLoadListViewFiller mFiller;

	/**
	 * Cleared and refilled by each "jzy052" response, and read by slideMarqueeTask on every tick.
	 */
	private CopyOnWriteArrayList<MarqueeMessage> marqueeMessages;

	/**
	 * Position of the message last shown. It is advanced before each show and wraps to 0.
	 */
	private int index;

	private Handler handle;

	private void initTextSwitcher(View contentView) {
		switcher = (TextSwitcher) contentView.findViewById(R.id.rose_switcher);
		// Hidden until the first message is available, then faded in by slideMarqueeTask.
		switcher.setVisibility(View.INVISIBLE);
		switcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView textView = new TextView(getActivity());
				textView.setSingleLine();
				// Single line with marquee ellipsizing, so a long message scrolls instead of
				// wrapping.
				textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_rank_broadcast), null, null, null);
				textView.setCompoundDrawablePadding(ViewUtils.getDimenPx(R.dimen.w10));
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				textView.setLayoutParams(lp);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getDimenPx(R.dimen.w26));
				textView.setTextColor(Color.parseColor("#615D9E"));
				return textView;
			}
		});

		marqueeMessages = new CopyOnWriteArrayList<MarqueeMessage>();
		// Created on the calling thread's Looper. slideMarqueeTask runs there too, so it may touch
		// the switcher.
		handle = new Handler();

		// Marks the loop as running and schedules the first tick one second later.
		stoped = false;
		handle.postDelayed(slideMarqueeTask, 1000);
		switcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
		switcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top));
	}

	Runnable slideMarqueeTask = new Runnable() {
		@Override
		public void run() {
			// Worked example: with 3 messages, index goes 0→1 on the first tick, then 2, then 3,
			// which wraps to 0. With a single message it wraps to 0 on every tick.
			index++;
			if (index >= marqueeMessages.size()) {
				index = 0;
			}

			// With no messages, index is 0 and this check fails. Nothing is shown and the switcher
			// stays hidden.
			if (marqueeMessages.size() > index) {
				switcher.setText(marqueeMessages.get(index).getMsg());
				if (switcher.getVisibility() != View.VISIBLE) {
					switcher.setVisibility(View.VISIBLE);
					// On the first message only, the alpha starts at 0 and animates to 1 over 500
					// ms.
					ViewHelper.setAlpha(switcher, 0f);
					ViewPropertyAnimator.animate(switcher).alpha(1f).setDuration(500l).start();
				}
			}

			// The task reposts itself every 3000 ms while the fragment is added. Once it is
			// detached, the loop ends and stoped tells onResume to restart it.
			if (isAdded()) {
				handle.postDelayed(this, 3000);
			} else {
				stoped = true;
			}
		}
	};

	private boolean stoped;

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Only responses whose method is "jzy052" update the messages.
		if ("jzy052".equals(request.getMethod())) {
			MarqueeMessageList data = (MarqueeMessageList) result.getData();
			// The messages are replaced rather than appended, so the request sent on every resume
			// never stacks duplicates.
			marqueeMessages.clear();
			marqueeMessages.addAll(data.getItems());
		}
	}

	@Override
	protected void onPreInflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onPreInflate(inflater, container, savedInstanceState);
		setActionBarSurrported(false);
	}

	@Override
	public void onInflateView(View contentView) {
		super.onInflateView(contentView);
		mAdapter = new GlamorousListAdapter(getActivity());
		mAdapter.setList(new ArrayList());
		mListView = (SwipeRefreshListView) contentView.findViewById(R.id.rose_list);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.light_divider));
		mListView.setDividerHeight(ViewUtils.getDimenPx(R.dimen.h1));
		// An empty pageable body, so no filter is sent. The fill starts in onResume, not here.
		mFiller = new DropDownLoadListViewFiller(getActivity(), new PageableRequest(RequestHeader.create("jzy051"), new PageableRequestBody()),
				mListView);
		mFiller.setCollectionFetcher(new CollectionFetcher() {

			@Override
			public Collection<?> fetch(ApiResponse<?> response) {
				// Assumes each list response holds a ReceiveFlowerList.
				ReceiveFlowerList list = (ReceiveFlowerList) response.getData();
				return list.getItems();
			}
		});

		// This must run before onResume and doStuffWithResult, because it creates marqueeMessages
		// and handle, which both of them use.
		initTextSwitcher(contentView);
	}

	@Override
	public void onResume() {
		super.onResume();
		Request request = new Request(RequestHeader.create("jzy052"), new RequestBody());
		asynRequest(false, request);
		// The list is filled only while the filler is still empty, so returning to the fragment
		// does not reload pages already loaded.
		if (mFiller.isEmpty()) {
			mFiller.startFillList();
		}

		if (stoped) {
			// Any pending tick is removed before the new post, so only one copy of the task is
			// ever queued.
			handle.removeCallbacks(slideMarqueeTask);
			handle.postDelayed(slideMarqueeTask, 1000);
			stoped = false;
		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_rank_glamorous_list;
	}

}
