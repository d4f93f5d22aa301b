/*
 * Shows the user's block list, loaded over XMPP, and then refreshes each entry's details from the
 * server. getPrivacyList fills the adapter from the XMPP result and sends every contact id under
 * "jzy053". doStuffWithResult converts each returned item to a Contact, writes it to the database
 * and swaps it into the adapter's list in place. The ContentViewHolder moves between loading,
 * content, no-data and retry states, and its retry button reruns getPrivacyList.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.adapter.PrivacyListAdapter;
import com.lanravio.rose.api.request.IdsRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.BriefInfoList;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.ContentViewHolder;
import com.lanravio.rose.xmpp.XmppClient;

import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.jivesoftware.smack.XMPPException;

public class PrivacyListManagerActivity extends NetworkActivity {
	
	private ListView mListView;
	private PrivacyListAdapter mAdapter;
	private ContentViewHolder mViewHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_privacy_list);
		setTitle("黑名单管理");
		mListView = (ListView) findViewById(R.id.privacy_list);
		mAdapter = new PrivacyListAdapter(this);
		mListView.setAdapter(mAdapter);
		mViewHolder = (ContentViewHolder) findViewById(R.id.list_view_holder);
		mViewHolder.setRetryListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(View v) {
				getPrivacyList();
			}
		});
		// The loading state shows before the first request so the list is never blank while
		// waiting.
		mViewHolder.showLoading();
		getPrivacyList();
	}
	
	private void getPrivacyList() {
		RoseApplication.getInstance().getXmppClient().loadPrivacyList(new XmppClient.XmppTaskHandler<List<Contact>>() {

			@Override
			public void onTaskSuccessed(List<Contact> result) {
				// An empty list shows the no-data state, but only a null result stops here, so an
				// empty list still sends a request with no ids.
				if (result != null && result.size() > 0) {
					mAdapter.setList(result);
					mViewHolder.showContent();
				} else {
					mViewHolder.showNoData();
				}
				if (result == null) {
					return;
				}
				
				IdsRequest body = new IdsRequest();
				for (Contact c : result) {
					body.addUserId(c.getId());
				}
				Request request = new Request(RequestHeader.create("jzy053"), body);
				asynRequest(false, request);
			}

			@Override
			public void onTaskFailed(Exception e) {
				// An XMPPException is shown as no data, while any other failure offers retry.
				if (e instanceof XMPPException) {
					mViewHolder.showNoData();
				} else {
					mViewHolder.showRetry();
				}
			}
		});
	}
	
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		
		if (request.getMethod() == "jzy053") {
			BriefInfoList list = (BriefInfoList) result.getData();
			// This is the adapter's own list, edited in place before notifyDataSetChanged redraws
			// it.
			List<Contact> currentList = mAdapter.getList();
			
			for (int i = 0; i < list.getItems().size(); i++) {
				Contact contact = Utils.convertTo(list.getItems().get(i));
				// Every returned contact is stored, even ones not found in the current list.
				ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentAcvitity(contact, true);
				
				// Matching uses indexOf, so it relies on Contact.equals.
				int pos = currentList.indexOf(contact);
				if (pos > -1) {
					// Removing and re-adding at the same index replaces the entry while keeping
					// the list order.
					currentList.remove(pos);
					currentList.add(pos, contact);
				}
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Needs no extras, since the list is loaded from the XMPP client.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, PrivacyListManagerActivity.class);
		context.startActivity(intent);
	}
}
