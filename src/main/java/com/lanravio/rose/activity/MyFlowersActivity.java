/*
 * Shows the user's flower counts and a list of rose items to buy. The owned count is shown first
 * from the cached User. A "jzy048" request then fetches the received, sent and owned counts, which
 * overwrite the views and the User's stored number. The item list starts with Utils' default items
 * and is replaced when asynGetRoseItems delivers. Tapping an item opens BuyFlowersActivity for a
 * result, and a RESULT_OK reply reloads the owned count from User. A list footer opens the task
 * list.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.FlowerListAdapter;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.MyFlowersCount;
import com.lanravio.rose.utils.Utils;

import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class MyFlowersActivity extends NetworkActivity {

	/**
	 * onActivityResult matches this request code to pick out buy-flowers results from any others.
	 */
	protected static final int REQUEST_BUY_FLOWERS = 257;
	private ListView mListView;
	private FlowerListAdapter mAdapter;
	private TextView receivedCountView;
	private TextView sentCountView;
	private TextView hasCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的鲜花");
		setContentView(R.layout.activity_my_flowers);
		receivedCountView = (TextView) findViewById(R.id.received_count);
		sentCountView = (TextView) findViewById(R.id.sent_count);
		hasCountView = (TextView) findViewById(R.id.has_count);
		// The cached count fills the view right away, so it is not blank while the "jzy048"
		// request is in flight.
		hasCountView.setText(User.get().getRoseNumber() + "朵");

		mListView = (ListView) findViewById(R.id.flowers_list);

		View footer = LayoutInflater.from(this).inflate(
				R.layout.footer_get_flowers, null);

		((RippleView) footer)
				.setOnRippleCompleteListener(new OnRippleCompleteListener() {
					@Override
					public void onComplete(View v) {
						TaskListActivity.launch(MyFlowersActivity.this);
					}
				});
		// The footer is added before setAdapter, which ListView on older Android versions requires
		// for footers to appear.
		mListView.addFooterView(footer);

		mAdapter = new FlowerListAdapter(this);
		// Default items let the list render at once; the asynchronous load below replaces them
		// with the loaded list.
		mAdapter.setList(Utils.getDefaultRoseItems());
		mListView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The item is looked up by position in the adapter's current list, so it reflects
				// whichever list was set last.
				RoseItem item = mAdapter.getList().get(position);
				BuyFlowersActivity.launchForResult(MyFlowersActivity.this,
						REQUEST_BUY_FLOWERS, item);
			}
		});
		Utils.asynGetRoseItems(this,true,true,new Utils.OnRoseItemsLoadedListener() {
			@Override
			public void onRoseItemsLoaded(final List<RoseItem> roseItems) {
				mAdapter.setList(roseItems);
			}
		});

		// A null body means the request carries only its header.
		Request request = new Request(RequestHeader.create("jzy048"), null);
		asynRequest(request);
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if ("jzy048".equals(request.getMethod())) {
			MyFlowersCount myFlowersCount = (MyFlowersCount) result.getData();
			// The server's owned count is written back to User, so later reads from User, such as
			// in onActivityResult, see the fresh value.
			User.get().setRose_number(myFlowersCount.getRose_number());
			receivedCountView.setText(myFlowersCount.getR_rose() + "朵");
			sentCountView.setText(myFlowersCount.getS_rose() + "朵");
			hasCountView.setText(myFlowersCount.getRose_number() + "朵");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_BUY_FLOWERS:
			if (resultCode == RESULT_OK) {
				// The count is read from User again rather than from the reply Intent, which is
				// not used here.
				hasCountView.setText(User.get().getRoseNumber() + "朵");
			}
			break;
		default:
			break;
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, MyFlowersActivity.class);
		context.startActivity(intent);
	}

}
