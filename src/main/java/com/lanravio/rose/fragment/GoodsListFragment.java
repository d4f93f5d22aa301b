/*
 * Lists goods of one type page by page and lets the user edit or delete each row. onPrepareData
 * creates a "jzy023" filler carrying the type, and fetch pulls each page's items out of the
 * response. The adapter's callbacks open the edit screen, or confirm in a dialog and then send a
 * "jzy025" delete. doStuffWithResult removes the deleted goods by id and toasts the server
 * message. For type 0, onResume reads a "result" cache entry and refills the list when it is true.
 */
package com.lanravio.rose.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.activity.PostGoodsActivity;
import com.lanravio.rose.adapter.GoodsManageAdapter;
import com.lanravio.rose.api.entity.GoodsOrOrderItem;
import com.lanravio.rose.api.request.DeleteGoodsRequest;
import com.lanravio.rose.api.request.GoodsOrOrderRequest;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.GoodsOrOrderListResponse;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.widget.SimpleStyleDialog;
import com.lanravio.rose.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.Collection;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class GoodsListFragment extends NetworkFragment implements LazyLoadListViewFiller.OnFilledListenr,CollectionFetcher {

	/**
	 * 类型
	 */
	private int type;

	private SwipeRefreshListView goodsList;

	private GoodsManageAdapter mAdapter;

	/**
	 * Created in onPrepareData. refresh() uses it without a null check, so it must only run after
	 * onPrepareData.
	 */
	private DropDownLoadListViewFiller filler;

	@Override
	protected void onPreInflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onPreInflate(inflater, container, savedInstanceState);
		setActionBarSurrported(false);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_goods_list;
	}

	@Override
	public void onInflateView(View contentView) {
		super.onInflateView(contentView);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Defaults to 0 when absent. Type 0 also turns on the cache check in onResume.
			type = bundle.getInt("type", 0);
		}
		goodsList = (SwipeRefreshListView) contentView.findViewById(R.id.goods_list);
		goodsList.setNoDataText("暂无商品");
		mAdapter = new GoodsManageAdapter(getActivity());
		mAdapter.setList(new ArrayList<GoodsOrOrderItem>());
		goodsList.setAdapter(mAdapter);
		
		mAdapter.setOnGoodsManageClickListener(new GoodsManageAdapter.OnGoodsManageClickListener() {
			private int EDIT_GOODS;

			@Override
			public void onItemClick(int position) {
				
			}
			
			@Override
			public void onEditGoodsClick(int position) {
				// Opens the edit screen for the goods id at the tapped row, passing EDIT_GOODS as
				// the request code.
				PostGoodsActivity.launchForResult(getActivity(),EDIT_GOODS,mAdapter.getList().get(position).getItems_id());
			}
			
			@Override
			public void onDeleteGoodsClick(int position) {
				// A rapid second tap is ignored, so two confirmation dialogs cannot open.
				if (ViewUtils.isFastDoubleClick()) {
					return;
				}
				// The item is captured now, so confirming later deletes the goods that was tapped
				// even if the rows shift meanwhile.
				final GoodsOrOrderItem item = mAdapter.getList().get(position);
				//确认是否删除该商品
				SimpleStyleDialog dialog=new SimpleStyleDialog(getActivity(), "确认删除该商品吗？");
				dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						DeleteGoodsRequest requestBody=new DeleteGoodsRequest();
						requestBody.setItems_id(item.getItems_id());
						Request  request=new Request(RequestHeader.create("jzy025"), requestBody);
						// Sent only from the positive button. If the dialog is not confirmed,
						// nothing is requested.
						asynRequest(request);
					}
				});
				dialog.show();
			}
		});
	}
	
	
	protected void refresh() {
		filler.reFillList();
	}


	@Override
	public void onResume() {
		super.onResume();
		if (goodsList != null) {
			goodsList.onDropDownComplete();
		}
		
		// Only type 0 looks for the "result" flag.
		if(type==0){
			Object obj = RoseApplication.getInstance().popCache("result");
			// The list refills only when the cache holds Boolean true. A null or false value
			// leaves the list unchanged.
			if((obj!=null?(Boolean)obj:false)){
				refresh();
			}
		}
		

	}
	
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		
		// Every response ends the drop-down state, delete responses included.
		goodsList.onDropDownComplete();
		
		if("jzy025".equals(request.getMethod())){
			// The row of the goods the request named is removed, wherever a refresh or another
			// delete has moved it.
			String deletedId = ((DeleteGoodsRequest) ((Request) request).getRequestBody()).getItems_id();
			// The loop runs backward so that remove(i) never shifts a row not yet checked. For
			// example, ids [a, b, a] with a deleted: i=2 is removed, i=1 is kept, and i=0 is
			// removed, leaving [b].
			for (int i = mAdapter.getList().size() - 1; i >= 0; i--) {
				if (deletedId.equals(mAdapter.getList().get(i).getItems_id())) {
					mAdapter.getList().remove(i);
				}
			}
			mAdapter.notifyDataSetChanged();
			// The toast shows the server's message from the delete response.
			ToastMaster.shortToast(result.getMessage());
		}
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		
		goodsList.onDropDownComplete();
		// A failure toast appears only for delete requests, and only when the server itself
		// responded with the error.
		if("jzy025".equals(request.getMethod())&&error.isServerRespondedError()){
			ToastMaster.shortToast(error.getCauseMessage());
		}
	}

	@Override
	public void onPrepareData() {
		super.onPrepareData();



		GoodsOrOrderRequest requestBody=new GoodsOrOrderRequest();
		// The type chosen by the arguments is sent with each page request.
		requestBody.setType(type);
		
		PageableRequest request=new PageableRequest(RequestHeader.create("jzy023"), requestBody);
		
		filler = new DropDownLoadListViewFiller(getActivity(), request, goodsList);
		filler.setCollectionFetcher(this);
		filler.setOnFilledListenr(this);
		filler.startFillList();
	}

	@Override
	public void onRefreshData() {
		super.onRefreshData();
		// A reload happens only when the list is empty and the filler exists.
		if (mAdapter.getList() != null && mAdapter.getList().size() == 0 && filler != null) {
			filler.reFillList();
		}
	}

	@Override
	public void onFilled(int currentPage, boolean hasNextPage, org.fans.http.frame.packet.PageableRequest currentRequest, ApiResponse<?> response) {
		
	}

	@Override
	public Collection<?> fetch(ApiResponse<?> response) {
		// Assumes each page response is a PageableResponse of GoodsOrOrderListResponse. Null data
		// gives a null collection.
		PageableResponse<GoodsOrOrderListResponse> resp = (PageableResponse<GoodsOrOrderListResponse>) response;
		GoodsOrOrderListResponse result = resp.getData();
		return result != null ? result.getItems() : null;
	}

}
