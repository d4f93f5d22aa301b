/*
 * Shows a pull-to-refresh goods list with a looping banner pager in its header and a publish
 * button that is visible only to female users. Inflation builds a LazyLoadListViewFiller for the
 * paged "jzy006" request and sends the "jzy003" banner request. doStuffWithResult sends the banner
 * reply to initPager, which installs the adapter and starts a Handler chain that turns the pager
 * every four seconds. The fragment also observes User and the "finish_all_action" change, and
 * watches the contact provider for unread counts. onDestroy undoes all of these registrations and
 * drops pending auto-advance messages.
 */
package com.lanravio.rose.fragment;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.HttpError;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.GoodsDetailActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.PostGoodsActivity;
import com.lanravio.rose.activity.SimpleBrowserActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.adapter.GoodsListAdapter;
import com.lanravio.rose.api.entity.Banner;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.PageableRequestBody;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.BannerResponse;
import com.lanravio.rose.api.response.GoodsListResponse;
import com.lanravio.rose.db.provider.ContactColumns;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.LoopViewPager;
import com.lanravio.rose.widget.SquarePageIndicator;
import com.lanravio.rose.widget.SwipeRefreshListView;
import com.melnykov.fab.RippleFloatingActionLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLazyLoadListView;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class HomeFragment extends NetworkFragment implements View.OnClickListener,OnRippleCompleteListener,AdapterView.OnItemClickListener,Observer{

	private LoopViewPager homePager;
	
	private SquarePageIndicator indicator;
	
	private HomePagerAdapter pagerAdapter;
	/**
	 * AUTO is the message code of the auto-advance chain, and DELAY_TIME is the gap between page
	 * turns in milliseconds (4000 ms, or 4 s).
	 */
	private final static int AUTO = 10;
	private final static long DELAY_TIME = 4000;
	
	/**
	 * Set by update() while the fragment is not added; onResume then restarts the filler once and
	 * clears the flag.
	 */
	private boolean needRefresh = false;
	
	private RippleFloatingActionLayout publishBtn;
	
	private SwipeRefreshListView homeListView;
	
	/**
	 * Stays null until requestFillList runs, which is after initUI installs the listeners; that is
	 * why the drop-down and retry listeners check it.
	 */
	private LazyLoadListViewFiller filler;
	
	protected void onPreInflate(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		super.onPreInflate(inflater, container, savedInstanceState);
		setActionBarSurrported(false);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_home;
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Both registrations are undone in onDestroy, and update() handles notifications from
		// either source.
		User.get().addObserver(this);		
		RoseApplication.getInstance().registerChange("com.lanravio.framework.finish_all_action",this);
	}
	
	@Override
	public void onInflateView(View contentView) {
		super.onInflateView(contentView);
		// initUI must run first: requestFillList and the banner reply both use the views it looks
		// up.
		initUI(contentView);
		requestFillList();
		requestHeaderInfo(false);
	}
	
	public void onPrepareData(){
		super.onPrepareData();

		// Passing true also reports changes under child URIs of the contact table; the current
		// unread count is read once right away.
		getActivity().getContentResolver().registerContentObserver(ContactColumns.CONTENT_URI, true,
				contactObserver);
		int unreadCount = Utils.queryUnreadMessageCount();
		showMessageDot(unreadCount);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		User.get().deleteObserver(this);
		RoseApplication.getInstance().unRegisterChange("com.lanravio.framework.finish_all_action",this);
		getActivity().getContentResolver().unregisterContentObserver(contactObserver);
		// Removing AUTO ends the self-reposting chain, so the Handler stops turning homePager
		// after the fragment is destroyed.
		mHandler.removeMessages(AUTO);
	}
	
	public void onRefreshData(){
		super.onRefreshData();
	}
	
	private void initUI(View contentView) {
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_home_list, null);
		
		homeListView = (SwipeRefreshListView)contentView.findViewById(R.id.home_list);
		homeListView.getListView().setDivider(null);
		// Adding the header with false makes it non-selectable, so taps on the banner area are not
		// reported as list item clicks.
		homeListView.addHeaderView(header,false);
		homeListView.enableRetryInNoData(true);
		
		// A pull-down reloads both the goods list and the banners; the spinner is stopped in
		// doStuffWithResult when a reply arrives.
		homeListView.setOnDropDownListener(new DropDownLazyLoadListView.OnDropDownListener() {
			
			@Override
			public void onDropDown(DropDownLazyLoadListView pageableListView) {
				if(filler != null)
					filler.reFillList();
				requestHeaderInfo(false);
			}
		});
		
		homeListView.setRetryListener(new OnRippleCompleteListener(){

			@Override
			public void onComplete(View view) {
				// The retry path shows the loading state before refilling, because it starts from
				// the no-data view and not from a pull-down.
				homeListView.showLoading();
				if(filler != null)
					filler.reFillList();
				requestHeaderInfo(false);
			}
		});
		
		publishBtn = (RippleFloatingActionLayout) contentView.findViewById(R.id.publish);
        publishBtn.attachToListView(homeListView.getListView());
        publishBtn.setOnRippleCompleteListener(this);
        publishBtn.show();
        
        // The same gender check is repeated in onResume and update() so that a user change is
        // reflected.
        if(User.get().isFemale()){
        	publishBtn.setVisibility(View.VISIBLE);
        }else{
        	publishBtn.setVisibility(View.GONE);
        }
        
        homePager = (LoopViewPager) header.findViewById(R.id.home_pager);
		indicator = (SquarePageIndicator) header.findViewById(R.id.home_pager_indicator);
		
		homeListView.enableFooterPadding();
	}
	
	private void requestFillList(){
		final GoodsListAdapter goodsListAdapter = new GoodsListAdapter(getActivity());
		goodsListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				GoodsDetailActivity.launch(getActivity(), goodsListAdapter
						.getList().get(position));
			}
		});
		goodsListAdapter.setList(new ArrayList<GoodsItem>());
		homeListView.setAdapter(goodsListAdapter);

        // The body carries the default paging values; the filler advances the pages and loads each
        // one into homeListView.
        PageableRequest request = new PageableRequest(RequestHeader.create("jzy006"),new PageableRequestBody());
        filler = new LazyLoadListViewFiller(getActivity(), request, homeListView);
        filler.setCollectionFetcher(new CollectionFetcher(){
            public Collection<?> fetch(ApiResponse<?> response){
                GoodsListResponse data = (GoodsListResponse)response.getData();
                // A reply without data yields null rather than an empty list, and the filler
                // receives that value.
                return data != null ?data.getItems(): null;
            }
        });
        filler.startFillList();
	}
	
	public void onResume(){
		super.onResume();
		
		if(homeListView != null)
			homeListView.onDropDownComplete();
		
		if(needRefresh){
			filler.startFillList();
			needRefresh = false;
		}
		
		if(User.get().isFemale()){
        	publishBtn.setVisibility(View.VISIBLE);
        }else{
        	publishBtn.setVisibility(View.GONE);
        }
	}
	
	private void requestHeaderInfo(boolean displayDialog){
		// The banner request has no body, and its reply is matched in doStuffWithResult by the
		// method name "jzy003". Every caller here passes false, so no dialog is shown.
		Request request = new Request(RequestHeader.create("jzy003"),null);
		asynRequest(displayDialog, request);
	}
	
	public static interface OnPagerItemClickListener{
		void onPagerItemClick(int position);
	}
	
	/**
	 * Builds each page on demand as a RippleView wrapping a RemoteImageView, adding it to and
	 * removing it from homePager directly.
	 */
	class HomePagerAdapter extends PagerAdapter{
		
		List<Banner> bannerList;
		
		private OnPagerItemClickListener onPagerItemClickListener;

		public HomePagerAdapter(List<Banner> bannerList) {
			super();
			this.bannerList = bannerList;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			homePager.removeView((View) object);
		}

		@Override
		public int getCount() {
			return bannerList.size();
		}
		
		public List<Banner> getItemList(){
			return bannerList;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			RippleView view = null;
			
			// When the fragment is detached, no page is added and null is returned.
			if(isAdded()){
				view = new RippleView(getActivity());
				
				RemoteImageView iv = new RemoteImageView(getActivity());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageUri(R.drawable.img_empty_banner, bannerList.get(position).getImg());
				
				view.setOnRippleCompleteListener(new OnRippleCompleteListener() {

					@Override
					public void onComplete(View rippleView) {
						// The listener is read at click time, so it can be set after pages already
						// exist, as initPager does.
						if (onPagerItemClickListener != null)
							onPagerItemClickListener.onPagerItemClick(position);
					}
				});

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				view.addView(iv, params);
				
				((LoopViewPager) container).addView(view);
			}
			
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public void setOnPagerItemClickListener(OnPagerItemClickListener onPagerItemClickListener) {
			this.onPagerItemClickListener = onPagerItemClickListener;
		}
	}
	
	public void doStuffWithResult(ApiRequest request,ApiResponse<?> response){
		super.doStuffWithResult(request, response);
		// Every reply ends the drop-down spinner, whatever its request; only the banner reply
		// updates the pager.
		homeListView.onDropDownComplete();
		if("jzy003".equals(request.getMethod())){
			BannerResponse resp = (BannerResponse) response.getData();
			initPager(resp);
		}
	}
	
	private void initPager(BannerResponse bannerResp){
		// A missing or empty banner list leaves the previous adapter and any running auto-advance
		// chain untouched.
		if(bannerResp != null && bannerResp.getItems_banner() != null && bannerResp.getItems_banner().size() != 0){
			pagerAdapter = new HomePagerAdapter(bannerResp.getItems_banner());
			homePager.setAdapter(pagerAdapter);
			
			indicator.setViewPager(homePager);
			
			pagerAdapter.setOnPagerItemClickListener(new OnPagerItemClickListener() {
				
				@Override
				public void onPagerItemClick(int position) {
					Banner banner = pagerAdapter.getItemList().get(position);
					// Type 1 opens goods detail and type 0 opens a user home, both by inner_id;
					// type 2 opens the URL in the browser. Any other type, or a missing id or URL,
					// does nothing.
					if(banner.getType() == 1 && banner.getInner_id() != null){
						GoodsDetailActivity.launch(getActivity(), banner.getInner_id());
					}else if(banner.getType() == 0 && banner.getInner_id() != null){
						UserHomeActivity.launch(getActivity(), banner.getInner_id(), true, false);
					}else if(banner.getType() == 2 && banner.getUrl() != null){
						SimpleBrowserActivity.launch(getActivity(), banner.getUrl(), "详情");
					}
				}
			});
			
			// Auto-advance runs only with more than one banner. The hasMessages check keeps a
			// refresh from starting a second chain beside the running one, which goes on.
			if (bannerResp.getItems_banner() != null && bannerResp.getItems_banner().size() > 1) {
				if (!mHandler.hasMessages(AUTO)) {
					mHandler.sendEmptyMessageDelayed(AUTO, DELAY_TIME);
				}
			} else {
				mHandler.removeMessages(AUTO);
			}
		}
	}
	
	public void onRequestFailed(ApiRequest request,HttpError error){
		super.onRequestFailed(request, error);
	}
	
	public void onPause(){
		super.onPause();
	}
	
	/**
	 * Each AUTO message turns the pager one page forward and posts the next AUTO, so the chain
	 * keeps running until removeMessages stops it. This field is declared before contactObserver,
	 * so it is already set when that observer is built.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO:
				int index = homePager.getCurrentItem();
				homePager.setCurrentItem(index + 1);

				mHandler.sendEmptyMessageDelayed(AUTO, DELAY_TIME);
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
		
	});

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void update(Observable observable, Object data) {
		// A detached fragment only records that a refresh is due. An attached one refills the list
		// on "finish_goods_detail" and otherwise rechecks the publish button.
		if(!isAdded()){
			needRefresh = true;
		}else{
			if("finish_goods_detail".equals(data)){
				if(filler != null)
					filler.reFillList();
			}else{
				if(User.get().isFemale()){
		        	publishBtn.setVisibility(View.VISIBLE);
		        }else{
		        	publishBtn.setVisibility(View.GONE);
		        }
			}
		}
	}

	@Override
	public void onComplete(View v) {
		switch (v.getId()) {
		case R.id.publish:
			// Visitors are sent to login and female users to the posting screen; for any other
			// user the tap does nothing.
			if(User.get().isVisitor()){
				LoginActivity.launch(getActivity(), false);
			}else if(User.get().isFemale()){
				PostGoodsActivity.launch(getActivity());
			}
			break;
		}
		
	}
	
	private void showMessageDot(int unreadCount) {
	}
	
	private ContentObserver contactObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            // update unread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int allUnreadCount = Utils.queryUnreadMessageCount();
                    showMessageDot(allUnreadCount);
                }
            });
        }
    };
}
