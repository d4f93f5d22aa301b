/*
 * Shows the user's trading detail records as a paged, lazily loading list. The adapter is bound to
 * dealItems, then a pageable "jzy022" request goes to a LazyLoadListViewFiller. The filler fetches
 * pages into the list and calls back here to pull the items out of each response.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanravio.rose.R;
import com.lanravio.rose.adapter.TradingAdapter;
import com.lanravio.rose.api.entity.TradingDetailItem;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.PageableRequestBody;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.api.response.TradingDetailResponse;
import com.lanravio.rose.widget.LazyloadListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class TradingRecordActivity extends NetworkActivity implements CollectionFetcher ,LazyLoadListViewFiller.OnFilledListenr {

	private LazyloadListView tradingList;
	private TradingAdapter adapter;
	private List<TradingDetailItem> dealItems = new ArrayList<TradingDetailItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trading_record);
		initView();
		initData();
	}
	
	
	private void initView(){
		tradingList = (LazyloadListView)findViewById(R.id.trading_list);
		// Shown by the list when no records arrive.
		tradingList.setNoDataText("暂无明细");
		adapter = new TradingAdapter(TradingRecordActivity.this);
		adapter.setList(dealItems);
		tradingList.setAdapter(adapter);
		
	}
	
	private void initData(){
		setTitle(R.string.trading_detail);
		requestForDealDatail();
	}
	
	private void  requestForDealDatail(){
		PageableRequest request = new PageableRequest(RequestHeader.create("jzy022"),new PageableRequestBody());
		LazyLoadListViewFiller filler = new LazyLoadListViewFiller(this, request,tradingList);
		filler.setCollectionFetcher(this);
		filler.setOnFilledListenr(this);
		filler.startFillList();
	}
	
	/**
	 * Nothing is done after each page is filled.
	 */
	@Override
	public void onFilled(int currentPage, boolean hasNextPage, org.fans.http.frame.packet.PageableRequest currentRequest,
			ApiResponse<?> response) {

	}

	@Override
	public Collection<?> fetch(ApiResponse<?> apiResponse) {
		PageableResponse<TradingDetailResponse> pageableResponse =  (PageableResponse<TradingDetailResponse>)apiResponse;
		TradingDetailResponse response = pageableResponse.getData();
		return response != null?response.getItems():null;
	}
	
	
	
	/**
	 * Starts the screen with no extras; it needs nothing from the caller.
	 */
	public static void launch(Context context){
		Intent intent = new Intent(context,TradingRecordActivity.class);
		context.startActivity(intent);
	}

}
