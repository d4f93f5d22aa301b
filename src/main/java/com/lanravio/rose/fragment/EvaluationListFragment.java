/*
 * Shows one user's evaluations as a list that loads page by page. onInflateView reads the "type"
 * and "user_id" arguments and sets up the list with an empty adapter. onPrepareData then builds a
 * pageable request and a DropDownLoadListViewFiller, which pulls each page's items out through
 * this fragment's fetch. Both request callbacks end the list's drop-down state. onRefreshData
 * reloads only a list that is still empty. onPrepareData uses evaluationList, so it depends on
 * onInflateView having run first.
 */
package com.lanravio.rose.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.rose.R;
import com.lanravio.rose.adapter.EvaluationAdapter;
import com.lanravio.rose.api.request.EvaluationInfoRequest;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.EvaluationListResponse;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.Collection;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class EvaluationListFragment extends NetworkFragment implements CollectionFetcher, LazyLoadListViewFiller.OnFilledListenr {

	private SwipeRefreshListView evaluationList;

	/**
	 * Taken from the "type" argument and sent in the request body. It stays 0 when the argument or
	 * the whole bundle is absent.
	 */
	private int type;

	/**
	 * Taken from the "user_id" argument. It stays null when there are no arguments and is sent as
	 * it is.
	 */
	private String userId;

	private EvaluationAdapter mAdapter;

	/**
	 * Created in onPrepareData. Until then it is null, which onRefreshData checks for.
	 */
	private DropDownLoadListViewFiller filler;

	@Override
	protected void onPreInflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onPreInflate(inflater, container, savedInstanceState);
		setActionBarSurrported(false);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_evaluation;
	}

	@Override
	public void onInflateView(View contentView) {
		super.onInflateView(contentView);

		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type", 0);
			userId = bundle.getString("user_id");
		}
		evaluationList = (SwipeRefreshListView) contentView.findViewById(R.id.evaluation_list);
		evaluationList.setNoDataText("暂无评价");
		mAdapter = new EvaluationAdapter(getActivity());
		// The list view starts with an empty list before the first page arrives.
		mAdapter.setList(new ArrayList());
		evaluationList.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (evaluationList != null) {
			// Ends any drop-down state still showing when the fragment comes back to the
			// foreground.
			evaluationList.onDropDownComplete();
		}
	}
	
	
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Success and failure both end the drop-down state, so the indicator never stays on after
		// a request.
		evaluationList.onDropDownComplete();
	}
	
	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		evaluationList.onDropDownComplete();
		// Only errors the server answered with show a toast, using the cause message. Other
		// failures show nothing here.
		if(error.isServerRespondedError()){
			ToastMaster.shortToast(error.getCauseMessage());
		}
	}

	@Override
	public void onPrepareData() {
		super.onPrepareData();

		EvaluationInfoRequest requestBody = new EvaluationInfoRequest();
		requestBody.setType(type);
		requestBody.setOther_id(userId);

		// Header code "jzy020" becomes the request's method. The pageable wrapper lets the filler
		// ask for one page at a time.
		PageableRequest request = new PageableRequest(RequestHeader.create("jzy020"), requestBody);
		filler = new DropDownLoadListViewFiller(getActivity(), request, evaluationList);
		filler.setCollectionFetcher(this);
		filler.setOnFilledListenr(this);
		filler.startFillList();
	}

	@Override
	public void onRefreshData() {
		super.onRefreshData();
		// A reload happens only when the list is empty and the filler exists. A list that already
		// holds rows is left as it is.
		if (mAdapter.getList() != null && mAdapter.getList().size() == 0 && filler != null) {
			filler.reFillList();
		}
	}

	@Override
	public Collection<?> fetch(ApiResponse<?> response) {
		// Assumes each response given to the filler is a PageableResponse of
		// EvaluationListResponse. When the data is null, a null collection is returned.
		PageableResponse<EvaluationListResponse> resp = (PageableResponse<EvaluationListResponse>) response;
		EvaluationListResponse result = resp.getData();
		return result != null ? result.getItems() : null;
	}

	@Override
	public void onFilled(int currentPage, boolean hasNextPage, org.fans.http.frame.packet.PageableRequest currentRequest, ApiResponse<?> response) {

	}
}
