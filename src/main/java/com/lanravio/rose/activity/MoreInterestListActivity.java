/*
 * Shows a paged list of channels the user can follow and lets them follow one from its row. A
 * LazyLoadListViewFiller pages "jzy056" requests into the list, and fetch turns each page response
 * into the channels to show. A follow tap sends a "jzy062" request through the inherited
 * asynRequest. doStuffWithResult and onRequestFailed then get the outcome: on success the followed
 * row is removed, and either way a toast is shown. Pressing back returns RESULT_OK to the caller.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.MoreChannelListAdapter;
import com.lanravio.rose.api.entity.Channel;
import com.lanravio.rose.api.request.AttentionChannelRequest;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.PageableRequestBody;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.Channels;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.widget.LazyloadListView;

import java.util.ArrayList;
import java.util.Collection;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class MoreInterestListActivity extends NetworkActivity implements
		CollectionFetcher, LazyLoadListViewFiller.OnFilledListenr {

	private LazyloadListView moreChannelList;
	private MoreChannelListAdapter mAdapter;
	private LazyLoadListViewFiller filler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_more_channel_list);
		setTitle(R.string.add_more_channels);

		initView();
	}

	private void initView() {
		moreChannelList = (LazyloadListView) findViewById(R.id.more_interest_channel_list);
		mAdapter = new MoreChannelListAdapter(this);

		mAdapter.setOnChannelClickListener(new MoreChannelListAdapter.OnChannelClickListener() {
			@Override
			public void onAttentionClick(int position) {
				// Visitors are sent to login instead of sending a follow request, and nothing is
				// queued to follow after they log in.
				if (User.get().isVisitor()) {
					LoginActivity.launch(MoreInterestListActivity.this, false);
				} else {
					// The position indexes the adapter's own list; if the entry there is null, no
					// request is sent.
					Channel channel = mAdapter.getList().get(
							position);

					AttentionChannelRequest requestBody = new AttentionChannelRequest();

					if (channel != null) {
						// The channel id travels in the request body so the success handler can
						// find the row again by id, since the tapped position can change if other
						// rows are removed while the request is in flight.
						requestBody.setChannel_id(channel.getChannel_id());
						requestBody.setType(1);
						Request request = new Request(
								RequestHeader.create("jzy062"), requestBody);
						asynRequest(request);
					}
				}
			}
		});

		// Starting with an empty list means getList() is non-null when the success handler loops
		// over it.
		mAdapter.setList(new ArrayList<Channel>());
		moreChannelList.setAdapter(mAdapter);

		PageableRequest request = new PageableRequest(
				RequestHeader.create("jzy056"), new PageableRequestBody());
		filler = new LazyLoadListViewFiller(this, request, moreChannelList);
		filler.setCollectionFetcher(this);// 主要用于将pageable中的items转成Collection
		filler.setOnFilledListenr(this);
		// The fetcher and listener are set before startFillList, so they are already attached when
		// the first page's response comes back.
		filler.setDisplayLoadingDialog(true);
		filler.startFillList();
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		// super runs first, so the base class handles every response before this method checks for
		// the follow request.
		super.doStuffWithResult(request, result);
		if ("jzy062".equals(request.getMethod())) {
			// Removes the row of the channel this request followed, wherever it is now.
			String channelId = ((AttentionChannelRequest) ((Request) request).getRequestBody()).getChannel_id();
			// Only the first row with a matching id is removed. If no row matches, the list stays
			// unchanged but the success toast still shows.
			for (int i = 0; i < mAdapter.getList().size(); i++) {
				if (channelId.equals(mAdapter.getList().get(i).getChannel_id())) {
					mAdapter.getList().remove(i);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			ToastMaster.shortToast("关注成功！");
		}
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		if ("jzy062".equals(request.getMethod())) {
			// Only an error the server responded with, carrying code -2, shows the server's own
			// message. Transport failures and other codes get the generic failure toast.
			if (error.isServerRespondedError() && error.getErrorCode() == -2) {
				ToastMaster.shortToast(error.getCauseMessage());
			} else {
				ToastMaster.shortToast("操作失败！");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onFilled(int currentPage, boolean hasNextPage,
			org.fans.http.frame.packet.PageableRequest currentRequest,
			ApiResponse<?> response) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<?> fetch(ApiResponse<?> response) {
		// The cast assumes the filler's responses are PageableResponse<Channels>. A response with
		// no data block yields null rather than an empty collection.
		PageableResponse<Channels> resp = (PageableResponse<Channels>) response;
		Channels result = resp.getData();
		return (result != null) ? result.getItems() : null;
	}

	public static void launchForResult(Activity context, Fragment fragment,
			int requestCode) {
		// The context only builds the Intent. Starting it through the fragment sends the result to
		// that fragment's onActivityResult with requestCode.
		Intent intent = new Intent(context, MoreInterestListActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

}
