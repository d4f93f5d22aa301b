/*
 * Lists the user's interest channels from the paged "jzy055" request, and adds an extra bottom
 * entry that opens the screen for adding channels. onPrepareData creates the filler, with this
 * fragment as its CollectionFetcher. fetch switches the ViewAnimator to the no-data child when a
 * page is empty, and appends the bottom entry once the last page arrives. refreshUI resets the
 * filler, stamps the current user id on the request and refills the list. It runs after the
 * add-channels screen returns, on the "interest_channel_refresh" notification, and from
 * onRefreshData or onResume when the list is empty or a refresh is pending.
 */
package com.lanravio.rose.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ViewAnimator;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.MoreInterestListActivity;
import com.lanravio.rose.activity.TopicListActivity;
import com.lanravio.rose.adapter.InterestChannelAdapter;
import com.lanravio.rose.api.entity.Channel;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.PageableRequestBody;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.Channels;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.widget.LazyloadListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.packet.PageableRequestProxy;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class InterestListFragment extends NetworkFragment implements CollectionFetcher,LazyLoadListViewFiller.OnFilledListenr,Observer{

	/**
	 * ADD_MORE_CHANNELS is the request code for MoreInterestListActivity; CONTENT and NODATA are
	 * child indexes of the ViewAnimator.
	 */
	private static final int ADD_MORE_CHANNELS = 11;
	private static final int CONTENT = 0;
	private static final int NODATA = 1;
	
	private LazyLoadListViewFiller filler;
	private ViewAnimator interestChannelAnimator;
	private LazyloadListView interestChannelList;
	private RippleView addChannelBottom;

	private boolean needRefresh;

	private InterestChannelAdapter mAdapter;
	
	protected void onPreInflate(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		super.onPreInflate(inflater, container, savedInstanceState);
		setActionBarSurrported(false);
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		RoseApplication.getInstance().registerChange("interest_channel_refresh",this);
	}

	protected int getContentViewId() {
		return R.layout.fragment_interest_list;
	}

	public void onInflateView(View contentView) {
		super.onInflateView(contentView);
		interestChannelAnimator = (ViewAnimator) contentView.findViewById(R.id.interest_channel_animator);
		interestChannelList = (LazyloadListView) contentView.findViewById(R.id.interest_channel_list);
		addChannelBottom = (RippleView) contentView.findViewById(R.id.add_channel_bottom);

		mAdapter = new InterestChannelAdapter(getActivity());
		mAdapter.setList(new ArrayList<Channel>());
		mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "add more" entry is the one that fetch() appends after the final page.
				Channel channel = mAdapter.getList().get(position);
				if(channel.getIs_bottom() == 1){
					MoreInterestListActivity.launchForResult(getActivity(), InterestListFragment.this, ADD_MORE_CHANNELS);
				}else{
					TopicListActivity.launch(getActivity(), channel,null);
				}
			}
		});
		interestChannelList.setShowFooterWhenNoMore(false);
		interestChannelList.setAdapter(mAdapter);

		addChannelBottom.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(View v) {
				MoreInterestListActivity.launchForResult(getActivity(), InterestListFragment.this, ADD_MORE_CHANNELS);
			}
		});
		interestChannelAnimator.setDisplayedChild(CONTENT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code, a cancel included, triggers a refresh.
		if(requestCode == ADD_MORE_CHANNELS){
			refreshUI();
		}
	}
	
	private void refreshUI(){
		// The method does nothing before onPrepareData has created the filler, and needRefresh
		// then keeps its value.
		if(isAdded() && filler != null){
			interestChannelAnimator.setDisplayedChild(CONTENT);
			filler.reset();
			
			PageableRequest request = (PageableRequest) filler.getRequest();
			// The user id is copied again on each refresh, so a change of login is reflected in
			// the next request.
			request.getHeader().setUserId(User.get().getId());
			
			filler.reFillList();
			needRefresh = false;
		}
	}
	
	public void onPrepareData(){
		super.onPrepareData();
		
		PageableRequest request = new PageableRequest(RequestHeader.create("jzy055"),
				new PageableRequestBody());
		filler = new LazyLoadListViewFiller(getActivity(), request, interestChannelList);
		filler.setCollectionFetcher(this);
		filler.setOnFilledListenr(this);
		filler.setDisplayLoadingDialog(true);
		filler.startFillList();
	}
	
	public void onRefreshData(){
		super.onRefreshData();
		// The list is reloaded only when it is empty or a refresh was flagged while the fragment
		// was detached.
		if(mAdapter.getCount() == 0 || needRefresh){
			refreshUI();
		}
	}
	
	public void onResume() {
		super.onResume();
		if(mAdapter.getCount() == 0){
			if(needRefresh){
				refreshUI();
				needRefresh = false;
			}
			needRefresh = true;
		}
	}
	
	@Override
	public void onFilled(int currentPage, boolean hasNextPage,
			org.fans.http.frame.packet.PageableRequest currentRequest, ApiResponse<?> currentResponse) {

	}

	@Override
	public Collection<?> fetch(ApiResponse<?> response) {
		// The whole response is cast to the paged type, not just its data, so that the total count
		// is available.
		PageableResponse<Channels> resp = (PageableResponse<Channels>) response;
		Channels result = resp.getData();

		List<Channel> items = null;
		if (result != null) {
			items = result.getItems();
		}

		if (items == null || items.size() == 0) {
			interestChannelAnimator.setDisplayedChild(NODATA);
		} 
		
		// append the bottom "add more" entry once the last page has been loaded
		PageableRequestProxy proxy = filler.getRequestProxy();
		// The current page is treated as zero-based. With counts = 45 there are 3 pages, and the
		// entry is appended when the page index is 2, since 2 + 1 >= 3. With counts = 0 the test
		// passes, but the empty items skip the append.
		if(result != null && proxy.getCurrentPage() + 1 >= getTotalPage(result.getCounts())){
			if(items != null && items.size() > 0){
				Channel c = new Channel();
				c.setIs_bottom(1);
				items.add(c);
			}	
		}
		
		return items;
	}

	private int getTotalPage(int totalCount) {
		// Ceiling of totalCount / 20: 40 gives 2 and 41 gives 3.
		return (totalCount + 19) / 20;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if(!isAdded()){
			needRefresh = true;
		}else{
			if("interest_channel_refresh".equals(data)){
				refreshUI();
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		RoseApplication.getInstance().unRegisterChange("interest_channel_refresh",this);
	}
}
