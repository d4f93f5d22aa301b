/*
 * Shows one goods item in a list: a header with seller, publish time, view count, description,
 * price and avatar, and an adapter fed with the item's picture URLs and voice clip. An item passed
 * in the intent is drawn at once if it has picture URLs; unless the "refresh" extra is false, a
 * "jzy008" request for the goods id is also sent, and its result replaces goodsItem and redraws
 * through updateUI. The buy button sends visitors to login, refuses female users, closes the
 * screen when opened from a chat, and otherwise stores a contact and opens a purchase chat. A
 * "finish_goods_detail" notification closes the screen.
 */
package com.lanravio.rose.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.GoodsDetailAdapter;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.request.GoodsDetailInfoRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.ViewUtils;
import com.lanravio.rose.widget.LazyloadListView;

import java.util.Arrays;
import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class GoodsDetailActivity extends NetworkActivity implements
		OnRippleCompleteListener {
	private RippleButton buyNow;
	private LinearLayout buyNowLayout;
	private RemoteImageView avatar;
	private LazyloadListView mListView;
	private GoodsItem goodsItem;
	private GoodsDetailAdapter mAdapter;
	private TextView priceView, sellerView, publishTimeView, descriptionView;
	private Button soldOutBtn;
	private View videoMark;

	/**
	 * Read from the "is_from_chat" extra, false when absent; only launch(Context, GoodsItem,
	 * boolean, boolean) sets it.
	 */
	private boolean isFromChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		setTitle("商品详情");
		initUI();
	}

	@Override
	public void onNotifyClosed(Object data) {
		super.onNotifyClosed(data);
		if ("finish_goods_detail".equals(data)) {
			finish();
		}

	}

	/**
	 * The header is inflated without a parent because it is attached later through addHeaderView,
	 * hence the lint suppression.
	 */
	@SuppressLint("InflateParams")
	private void initUI() {
		mListView = (LazyloadListView) findViewById(R.id.goods_detail_list);
		// Pull-down refresh and load-more are turned off, so the list only scrolls the fixed set
		// of pictures for this one item.
		mListView.setDropDownEnable(false);
		mListView.setLoadingMoreEnable(false);
		mListView.setDividerHeight(ViewUtils.getDimenPx(R.dimen.h5));
		buyNowLayout = (LinearLayout) findViewById(R.id.buy_now_layout);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.header_goods_detail, null);
		sellerView = (TextView) headerView.findViewById(R.id.seller);
		publishTimeView = (TextView) headerView
				.findViewById(R.id.publish_time);
		descriptionView = (TextView) headerView.findViewById(R.id.description);
		priceView = (TextView) headerView.findViewById(R.id.price);
		soldOutBtn = (Button) headerView.findViewById(R.id.sold_out);
		videoMark = headerView.findViewById(R.id.video_mark);
		mListView.addHeaderView(headerView);
		mAdapter = new GoodsDetailAdapter(this);
		// launch(Context, String) puts in only "goods_id", so goodsItem starts null and "refresh"
		// falls back to true, leaving the jzy008 response as the only source of data.
		goodsItem = getIntent().getParcelableExtra("goods_item");
		String goodsId = getIntent().getStringExtra("goods_id");
		boolean refresh = getIntent().getBooleanExtra("refresh", true);
		isFromChat = getIntent().getBooleanExtra("is_from_chat", false);
		avatar = (RemoteImageView) headerView.findViewById(R.id.avatar);
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UserHomeActivity.launch(GoodsDetailActivity.this,
						goodsItem.getUser_id(), true, false);
			}
		});
		avatar.setBitmapTransformation(new RoundImageProcessor(this));
		// Drawing waits for the server result when the passed item has no picture URLs.
		if (goodsItem != null && goodsItem.getP_b_url() != null) {
			updateUI();
		}
		if (refresh) {
			GoodsDetailInfoRequest body = new GoodsDetailInfoRequest();
			body.setItems_id(goodsId);
			Request request = new Request(RequestHeader.create("jzy008"), body);
			asynRequest(request);
		}

	}

	private void updateUI() {
		// The split URL array becomes a fixed-size list that the adapter renders.
		List<String> goodsUrls = Arrays.asList(Utils.splitPictureUrls(goodsItem
				.getP_b_url()));

		mAdapter.setList(goodsUrls);
		mAdapter.setVoiceUrl(goodsItem.getVoice_url(),
				goodsItem.getVoice_length());
		mListView.setAdapter(mAdapter);
		// The buy button gets its listener here, so it is wired only once an item has been drawn;
		// a second call after the response sets the same listener again.
		buyNow = (RippleButton) findViewById(R.id.buy_now);
		buyNow.setOnRippleCompleteListener(this);
		sellerView.setText(goodsItem.getNick_name());
		// add_time must match "yyyy-MM-dd HH:mm:ss" to be parsed; the view count is appended after
		// two spaces.
		publishTimeView.setText(DateUtil.parseTimeForCurrentChat(DateUtil
				.parse(goodsItem.getAdd_time(), "yyyy-MM-dd HH:mm:ss"))
				+ "  浏览量:" + goodsItem.getLook_count());
		descriptionView.setText(goodsItem.getRemark());
		priceView.setText(Utils.formartRmb(goodsItem.getItems_price()));
		avatar.setBitmapTransformation(new RoundImageProcessor(this));
		avatar.setImageUri(R.drawable.icon_avatar_chat_female_s,
				goodsItem.getUser_img());
		if (goodsItem.isVideoAuthed()) {
			videoMark.setVisibility(View.VISIBLE);
		} else {
			videoMark.setVisibility(View.INVISIBLE);
		}
		// Sold out is checked before taken down, so an item flagged both shows "已售完"; the buy
		// layout is shown only when neither flag is set and the viewer is not the seller, and is
		// left as laid out when the seller views their own item.
		if (goodsItem.isSoldOut()) {
			soldOutBtn.setVisibility(View.VISIBLE);
			buyNowLayout.setVisibility(View.GONE);
			soldOutBtn.setText("已售完");
		} else if (goodsItem.isTookDown()) {
			soldOutBtn.setVisibility(View.VISIBLE);
			buyNowLayout.setVisibility(View.GONE);
			soldOutBtn.setText("已下架");
		} else if (!User.get().getId().equals(goodsItem.getUser_id())) {
			soldOutBtn.setVisibility(View.GONE);
			buyNowLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if ("jzy008".equals(request.getMethod())) {
			// The response data is cast straight to GoodsItem and replaces whatever came in the
			// intent.
			goodsItem = (GoodsItem) result.getData();
			updateUI();
		}
	}

	/**
	 * Short form that always asks for a refresh from the server.
	 */
	public static void launch(Context context, GoodsItem item) {
		launch(context, item, true);
	}

	public static void launch(Context context, GoodsItem item, boolean refresh,
			boolean isFromChat) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goods_item", item);
		intent.putExtra("goods_id", item.getItems_id());
		intent.putExtra("refresh", refresh);
		intent.putExtra("is_from_chat", isFromChat);
		context.startActivity(intent);

	}

	/**
	 * Does not set "is_from_chat", so the screen treats the buyer as not coming from a chat.
	 */
	public static void launch(Context context, GoodsItem item, boolean refresh) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goods_item", item);
		intent.putExtra("goods_id", item.getItems_id());
		intent.putExtra("refresh", refresh);
		context.startActivity(intent);
	}

	public static void launch(Context context, String goodsId) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goods_id", goodsId);
		context.startActivity(intent);
	}

	@Override
	public void onComplete(View view) {
		// Checks run in order: visitor, then female user, then opened-from-chat, so a visitor is
		// always sent to login before any other rule applies.
		if (view.getId() == R.id.buy_now) {
			if (User.get().isVisitor()) {
				LoginActivity.launch(this, false);
			} else if (User.get().isFemale()) {
				ToastMaster.popToast(this, "男性用户才可购买此商品");
			}

			else if (isFromChat) {
				this.finish();
			}

			else {
				// The seller is turned into a contact and saved or added before the chat opens, so
				// the chat screen has a stored contact to work with.
				Contact c = Utils.convertTo(goodsItem);
				ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(c, true);
				ChatActivity.lauchForPurchase(this, c, goodsItem);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is asked to stop when the screen is destroyed.
		if (mAdapter != null) {
			mAdapter.stop();
		}
	}
}
