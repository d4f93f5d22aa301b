/*
 * Shows the user's address list, fetched with one jzy030 request, and lets the user add an address
 * through a footer button or edit the first address through the action bar's right item. Both
 * paths open EditorAddessActivity for a result. An ADD result refetches the whole list, while an
 * EDIT result replaces position 0 of the adapter, or removes it when no data comes back. The
 * address field holds the item the edit action passes on, so that action does nothing until a
 * non-empty list has loaded.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.adapter.AddressListAdapter;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.AddressItem;
import com.lanravio.rose.api.response.AddressResponse;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class AddressListActivity extends NetworkActivity {

	/**
	 * Request codes passed to EditorAddessActivity and matched again in onActivityResult to tell
	 * an add from an edit.
	 */
	protected static final int ADD = 4403;
	protected static final int EDIT = 4420;

	private ListView addList;
	private RippleButton addBtn;
	private AddressListAdapter mAdapter;
	/**
	 * First item of the last non-empty list, or the edited copy returned for it; null makes
	 * onActionBarItemClick ignore the edit action.
	 */
	private AddressItem address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		setTitle(R.string.my_address);
		initView();
		initData();
	}

	private void initView() {
		// The footer is inflated without a parent because it is attached to the list through
		// addFooterView below.
		View view = LayoutInflater.from(this).inflate(
				R.layout.footer_add_list, null);
		addBtn = (RippleButton) view.findViewById(R.id.add_address_btn);
		addBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {

			@Override
			public void onComplete(View v) {
				EditorAddessActivity.launchForResult(AddressListActivity.this,
						ADD, null);
			}
		});
		addList = (ListView) findViewById(R.id.address_lsit);
		addList.setDivider(null);
		// The footer is added before setAdapter, since ListView on older platform versions rejects
		// addFooterView once an adapter is set.
		addList.addFooterView(view);
		mAdapter = new AddressListAdapter(this);
		mAdapter.setListView(addList);
		addList.setAdapter(mAdapter);

	}

	private void initData() {
		requestForAddress();
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Only the jzy030 list reply is handled; the result is set to RESULT_CANCELED with an
		// empty intent before the list is inspected.
		if ("jzy030".equals(request.getMethod())) {
			AddressResponse resp = (AddressResponse) result.getData();
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			if (resp != null) {
				// An empty list shows the add button and hides the edit action; otherwise only the
				// first item is kept for editing, e.g. a three-item list sets address to item 0.
				if (resp.getItems().size() < 1) {
					addBtn.setVisibility(View.VISIBLE);
					getSupportedActionBar().getRightView().setVisibility(
							View.GONE);
				} else {
					addBtn.setVisibility(View.GONE);
					getSupportedActionBar().getRightView().setVisibility(
							View.VISIBLE);
					setRightActionText(R.string.modify_address);
					address = resp.getItems().get(0);
				}

				mAdapter.setList(resp.getItems());
			} else {
				// A null payload shows the add button but leaves the adapter and action bar as
				// they were.
				addBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActionBarItemClick(View view, int position) {
		super.onActionBarItemClick(view, position);
		// Position 1 is the right action item, which is shown only after a non-empty list loads;
		// the editor receives the first address.
		if (address != null && position == 1) {
			EditorAddessActivity.launchForResult(AddressListActivity.this, EDIT, address);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is acted on, so a cancelled editor changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == EDIT) {
				if (data != null) {
					// Item 0 is replaced with the returned address, the same index the address
					// field was taken from.
					address = data.getParcelableExtra("address");
					mAdapter.updateItem(address, 0);
				}else {
					// no data returned: the address was deleted
					mAdapter.remove(0);
					mAdapter.notifyDataSetChanged();
					addBtn.setVisibility(View.VISIBLE);
					address = null;
					getSupportedActionBar().getRightView().setVisibility(View.GONE);
				}
				
			} else if (requestCode == ADD) {
				requestForAddress();
			}
		}
	}

	private void requestForAddress() {
		// A null body is sent; the header method alone selects the list query.
		Request request = new Request(
				RequestHeader.create("jzy030"), null);
		asynRequest(request);
	}

	public static void launchForResult(Activity context, int requestCode,
			String id) {
		Intent intent = new Intent(context, AddressListActivity.class);
		context.startActivityForResult(intent, requestCode);
	}
}
