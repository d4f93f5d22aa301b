/*
 * Shows another user's profile page with their header info and a paged goods list, and lets the
 * viewer chat, send roses or watch their video. onCreate reads the user id, name, seller flag and
 * chat origin from the intent, builds the views, then initData sends a profile request and starts
 * a paged goods filler. Replies come back through doStuffWithResult, which dispatches on the
 * request method code: profile replies update the stored contact and the header, and the
 * rose-sending reply updates counts and continues to chat or video. Clicks all arrive in
 * onComplete, which checks visitor status, ownership and an asynchronous can-chat query before
 * falling back to the send-flower dialog. The wantChat and wantSeeVideo flags carry what the user
 * was trying to do across to that later send-rose reply.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.GoodsListAdapter;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.SellerOrBuyerGoodsRequest;
import com.lanravio.rose.api.request.SendRoseRequest;
import com.lanravio.rose.api.request.UserInfoRequest;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.api.response.RoseCountResponse;
import com.lanravio.rose.api.response.SellerOrBuyerGoodsResponse;
import com.lanravio.rose.api.response.UserHomeInfoResponse;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.ContentViewHolder;
import com.lanravio.rose.widget.ObserveLazyloadListView;
import com.lanravio.rose.widget.SendFlowerDialog;
import com.lanravio.rose.xmpp.ChatSession;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

/**
 * Scroll callbacks fade the title bar, ripple callbacks handle every click including the retry
 * button, and fetch pulls the goods out of each page for the filler.
 */
public class UserHomeActivity extends NetworkActivity implements ObservableScrollViewCallbacks, OnRippleCompleteListener,
		CollectionFetcher, LazyLoadListViewFiller.OnFilledListenr, AdapterView.OnItemClickListener {

	/**
	 * Request code passed to BuyFlowersActivity; onActivityResult matches it to refresh the
	 * dialog's rose count after a purchase.
	 */
	private static final int BUY_ROSE = 0x111;

	/**
	 * 用户空间封面图片的高度
	 */
	private int mParallaxImageHeight;

	/**
	 * titlebar的最小透明度背景颜色
	 */
	private int baseBarColor;

	private ContentViewHolder userHomeAnimator;

	private LinearLayout titleBarLay;

	private RippleView actionBarLeftLay;

	private RippleView chatLay;

	private TextView actionBarTitle;

	private TextView userAreaTv;

	private TextView userAgeTv;

	private TextView userProfessionTv;

	private TextView userSignTv;

	private TextView releasesOrPurchasedTv;

	private TextView totalReleasesGoodsTv;

	private RippleButton hisPostBtn;

	private RippleButton hisRevolutionBtn;

	private RemoteImageView userHomeCoverIv;

	private RemoteImageView userAvatarIv;

	private ObserveLazyloadListView userHomeLv;

	private View verticalDivider;

	private ImageView vipIconIv;

	private TextView genderTv;

	private RippleView sendFlLay;

	private String userId;

	private String userName;
	
	/**
	 * Rose count of the item last picked in the dialog, reused after the send succeeds for the
	 * counter, the toast and the chat message.
	 */
	private int receiveRoseCount;

	private boolean isSeller;

	private TextView roseCountTv;
	
	private ImageView purpleShadeIv;
	
	private RippleView roseCountLay;
	
	private SendFlowerDialog sendFlDialog;
	
	private LinearLayout chatAndFlLay;

	private GoodsListAdapter mAdapter;

	private LazyLoadListViewFiller filler;

	/**
	 * Local contact record, first read from the database and then replaced by the converted
	 * profile reply.
	 */
	private Contact contact;

	/**
	 * When true, the chat button just finishes this screen instead of opening a new chat.
	 */
	private boolean isFromChatActivity;

	/**
	 * True when the shown user id equals the logged-in user's id; recomputed in onResume.
	 */
	private boolean isMine;

	/**
	 * Rose count shown in roseCountTv: received roses for sellers, sent roses for buyers.
	 */
	private int currentRoseCount;
	
	private LinearRippleView videoPlayLay;
	
	private String videoUrl;
	
	/**
	 * Passed to Utils.asynGetIfCanChat; cleared once a check reports that chat is allowed.
	 */
	private boolean refreshCheck = true;
	
	/**
	 * Set by the chat-button check so that a later successful send opens the chat screen.
	 */
	private boolean wantChat;
	
	/**
	 * Set by the video-button check so that a later successful send opens the video player.
	 */
	private boolean wantSeeVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportedActionBar().setVisibility(View.GONE);
		setContentView(R.layout.activity_user_home);
		userId = getIntent().getStringExtra("user_id");
		userName = getIntent().getStringExtra("user_name");
		isSeller = getIntent().getBooleanExtra("is_seller", false);
		isFromChatActivity = getIntent().getBooleanExtra("is_from_chat", false);
		// The user_id extra is required, since a missing one makes equals throw here.
		if (userId.equals(User.get().getId())) {
			isMine = true;
		}
		// initView must run first: initData hands userHomeLv to the filler, and the reply handlers
		// write into the views found here.
		initView();
		initData();
	}

	private void initView() {
		userHomeAnimator = (ContentViewHolder) findViewById(R.id.user_home_animator);
		userHomeAnimator.setRetryListener(this);
		// Header height used as the scale in onScrollChanged.
		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.h100);
		baseBarColor = getResources().getColor(R.color.purple_615d9e);
		userHomeLv = (ObserveLazyloadListView) findViewById(R.id.user_home_lv);
		titleBarLay = (LinearLayout) findViewById(R.id.user_home_title_bar);
		actionBarLeftLay = (RippleView) findViewById(R.id.action_bar_left_lay);
		actionBarTitle = (TextView) findViewById(R.id.bar_title);
		roseCountLay = (RippleView) findViewById(R.id.rose_count_lay);
		roseCountTv = (TextView) findViewById(R.id.rose_count_tv);
		// 由于这里动态添加header，所以第二个参数为null也可以直接拉伸到wrap_content
		View header = LayoutInflater.from(this).inflate(R.layout.header_user_home, null);
		// Must run before the listener and visibility calls below, because chatLay, sendFlLay and
		// the seller-only views come from the header.
		initHeader(header);
		mAdapter = new GoodsListAdapter(this,userId);
		mAdapter.setList(new ArrayList());
		userHomeLv.addHeaderView(header);
		userHomeLv.setAdapter(mAdapter);
		userHomeLv.setScrollViewCallbacks(this);
		mAdapter.setOnItemClickListener(this);
		actionBarLeftLay.setOnRippleCompleteListener(this);
		chatLay.setOnRippleCompleteListener(this);
		sendFlLay.setOnRippleCompleteListener(this);
		actionBarTitle.setText(userName);
		if (isSeller) {
			totalReleasesGoodsTv.setVisibility(View.VISIBLE);
			// The chat-and-flower row is hidden on one's own page in both branches; only the
			// total-releases text, divider and revolution button depend on isSeller.
			chatAndFlLay.setVisibility(isMine ? View.GONE : View.VISIBLE);
			verticalDivider.setVisibility(View.VISIBLE);
			hisRevolutionBtn.setVisibility(View.VISIBLE);
		} else {
			totalReleasesGoodsTv.setVisibility(View.GONE);
			chatAndFlLay.setVisibility(isMine ? View.GONE : View.VISIBLE);
			verticalDivider.setVisibility(View.GONE);
			hisRevolutionBtn.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// 获取用户空间基本信息，在doStuffWithResult中刷新UI中除聊天以外的的数据
		UserInfoRequest requestBody = new UserInfoRequest();
		requestBody.setOther_id(userId);
		// The stored contact is loaded before the request so the chat button has one even if the
		// profile reply never arrives.
		contact = ContactDbHelper.DEFAULT_HELPER.query(Utils.complateUserJid(userId,false));
		// The method code is chosen by isSeller, and doStuffWithResult dispatches on the same two
		// codes.
		Request request = new Request(RequestHeader.create(isSeller ? "jzy018" : "jzy019"), requestBody);
		asynRequest(request);

		// 获取用户商品列表
		SellerOrBuyerGoodsRequest body = new SellerOrBuyerGoodsRequest();
		body.setOther_id(userId);
		PageableRequest requestGoods =  new PageableRequest(RequestHeader.create(isSeller ? "jzy035" : "jzy036"),body);
		// The filler pages goods into userHomeLv, calling fetch to take the items out of each
		// reply and onFilled after each page.
		filler=new LazyLoadListViewFiller(this, requestGoods, userHomeLv);
		filler.setDisplayLoadingDialog(false);
		filler.setOnFilledListenr(this);
		filler.setCollectionFetcher(this);
		filler.startFillList();
	}
	
	/**
	 * Retry path: repeats the profile request and refills the existing filler, so initData must
	 * have run before this.
	 */
	private void refreshUserData(){
		// 获取用户空间基本信息，在doStuffWithResult中刷新UI中除聊天以外的的数据
		UserInfoRequest requestBody = new UserInfoRequest();
		requestBody.setOther_id(userId);
		contact = ContactDbHelper.DEFAULT_HELPER.query(Utils.complateUserJid(userId,false));
		Request request = new Request(RequestHeader.create(isSeller ? "jzy018" : "jzy019"), requestBody);
		asynRequest(request);
		filler.reFillList();
	}

	private void initHeader(View header) {
		userHomeCoverIv = (RemoteImageView) header.findViewById(R.id.user_home_cover_iv);
		purpleShadeIv = (ImageView) header.findViewById(R.id.purple_shade_iv);
		userAvatarIv = (RemoteImageView) header.findViewById(R.id.user_avatar_iv);
		userAreaTv = (TextView) header.findViewById(R.id.user_area_tv);
		userAgeTv = (TextView) header.findViewById(R.id.user_age_tv);
		userProfessionTv = (TextView) header.findViewById(R.id.user_profession_tv);
		userSignTv = (TextView) header.findViewById(R.id.user_sign_tv);
		releasesOrPurchasedTv = (TextView) header.findViewById(R.id.releases_or_purchased_tv);
		totalReleasesGoodsTv = (TextView) header.findViewById(R.id.total_releases_goods_tv);
		hisPostBtn = (RippleButton) header.findViewById(R.id.his_post_btn);
		hisRevolutionBtn = (RippleButton) header.findViewById(R.id.his_revolution_btn);
		chatLay = (RippleView) header.findViewById(R.id.chat_lay);
		verticalDivider =  header.findViewById(R.id.vertical_divider);
		vipIconIv = (ImageView) header.findViewById(R.id.vip_iv);
		genderTv = (TextView) header.findViewById(R.id.user_gender_tv);
		sendFlLay = (RippleView) header.findViewById(R.id.send_flowers_lay);
		videoPlayLay = (LinearRippleView) header.findViewById(R.id.video_play_layout);
		chatAndFlLay = (LinearLayout) header.findViewById(R.id.chat_and_fl_lay);
		hisPostBtn.setOnRippleCompleteListener(this);
		hisRevolutionBtn.setOnRippleCompleteListener(this);
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Any successful reply, including the send-rose one, swaps the retry or loading view for
		// the content.
		userHomeAnimator.showContent();
		if ("jzy018".equals(request.getMethod())) { // 卖家基本信息查询成功
			UserHomeInfoResponse resp = (UserHomeInfoResponse) result.getData();
			if (isMine) {
				// When the page is one's own, the reply also updates the logged-in user's stored
				// info.
				User.get().storePartInfoFromServer(resp);
			}
			contact = Utils.convertTo(resp);
			// The fresh contact is written to the database, so later chat launches use server
			// data.
			ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(contact,true);
			refreshSellerUI(resp);
		} else if ("jzy019".equals(request.getMethod())) { // 买家基本信息查询成功
			UserHomeInfoResponse resp = (UserHomeInfoResponse) result.getData();
			contact = Utils.convertTo(resp);
			ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(contact,true);
			refreshBuyerUI(resp);
		} else if ("jzy014".equals(request.getMethod())) { // 赠送玫瑰成功
			RoseCountResponse resp = (RoseCountResponse) result.getData();
			User.get().storeRoseNumber(resp.getRose_number());
			if (isSeller) {
				// Only the seller's received count grows, e.g. showing 10 and sending 5 gives 15;
				// a buyer page's sent count is left as is.
				currentRoseCount += receiveRoseCount;
				roseCountTv.setText("收到" + getRRoseCountString(currentRoseCount));
			} 
			ToastMaster.shortToast("成功赠送" + receiveRoseCount + "朵玫瑰");
			//送花后标记自己可以和对方聊天
			Utils.setChatEnalbe(contact.getId(),true);
			//关闭赠送玫瑰dialog
			if (sendFlDialog != null && sendFlDialog.isShowing()) {
				sendFlDialog.dismiss();
			}
			//判断是否是聊天按钮中送花，是则直接进入聊天界面，否则同步发送一个玫瑰消息
			if(wantChat){
				ChatActivity.launchForSendFlowers(this, contact, receiveRoseCount);
				wantChat = false;
			}else{
				ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(contact,true);
				ChatSession session=RoseApplication.getInstance().getXmppClient().openChat(userId);
				session.sendMessage(String.valueOf(receiveRoseCount), 4);
				session.close();
			}
			//判断是否是点击视频播放进行送花，是则跳到播放页
			if(wantSeeVideo){
				RoseVideoPlayActivity.launch(this, videoUrl, userId);
				wantSeeVideo = false;
			}
		}
	}
	@Override
	protected void onResume() {
		// popCache takes a rose count left in the application cache; it is added to the shown
		// total only on seller pages, e.g. 20 plus 3 gives 23.
		Object o= RoseApplication.getInstance().popCache("rose_number");
		final int roseCount=o!=null?(Integer)o:0;
		if(roseCount>0&&isSeller){
			this.currentRoseCount+=roseCount;
			roseCountTv.setText(getRRoseCountString(currentRoseCount));
		}
		// Recomputed on each resume, since the logged-in user id may differ from the one seen in
		// onCreate.
		isMine=userId.equals(User.get().getId());
		super.onResume();
	}
	
	public String getRRoseCountString(int rRoseCount){
		// Counts up to 998 show as digits; 999 and above show as "999+".
		return rRoseCount < 999 ? String.valueOf(rRoseCount) : "999+";
	}

	private void refreshBuyerUI(UserHomeInfoResponse resp) {
		currentRoseCount = resp.getS_rose();
		roseCountTv.setText("送出" + getRRoseCountString(currentRoseCount));
		// The purchase count is formatted into a string resource template.
		releasesOrPurchasedTv.setText(String.format(getString(R.string.purchased_count), resp.getBuy_count()));
		refreshcommonUI(resp);
	}

	private void refreshSellerUI(UserHomeInfoResponse resp) {
		currentRoseCount = resp.getR_rose();
		roseCountTv.setText("收到" + getRRoseCountString(currentRoseCount));
		releasesOrPurchasedTv.setText(String.format(getString(R.string.new_releases_goods), resp.getSelling_items_count()));
		totalReleasesGoodsTv.setText(String.format(getString(R.string.total_releases_goods), resp.getItems_count()));
		refreshcommonUI(resp);
	}

	private void refreshcommonUI(UserHomeInfoResponse resp) {
		if (!TextUtils.isEmpty(resp.getNick_name())) {
			actionBarTitle.setText(resp.getNick_name());
			userName = resp.getNick_name();
		}
		// The video row shows only when video_auth is 1, and videoUrl is only set in that case.
		if(resp.getVideo_auth() == 1){
			videoPlayLay.setVisibility(View.VISIBLE);
			videoPlayLay.setOnRippleCompleteListener(this);
			videoUrl = resp.getVideo_url();
		}else{
			videoPlayLay.setVisibility(View.GONE);
		}
		userAvatarIv.setBitmapTransformation(new RoundImageProcessor(this));
		// The placeholder avatar depends on gender, and the image is drawn through a round
		// transformation.
		userAvatarIv.setImageUri(resp.isFemale() ? R.drawable.icon_avatar_chat_female_b : R.drawable.icon_avatar_chat_male_b, resp
				.getUser_img());
		// With no user image the shade is hidden and a default cover is used; otherwise the cover
		// loads the same image as the avatar.
		if(TextUtils.isEmpty(resp.getUser_img())){
			purpleShadeIv.setVisibility(View.GONE);
			userHomeCoverIv.setImageResource(R.drawable.bg_profile_empty);
		}else{
			purpleShadeIv.setVisibility(View.VISIBLE);
			userHomeCoverIv.setImageUri(R.drawable.bg_profile_empty, resp.getUser_img());
		}

		userAreaTv.setText(resp.getArea());
		// The age text is derived from the birthday string in the reply.
		userAgeTv.setText(Utils.getAgeByBirthdayString(resp.getAge()));
		userProfessionTv.setText(resp.getOccupation());
		userSignTv.setText(resp.getSign());
		vipIconIv.setVisibility(resp.getIs_vip() == 1 ? View.VISIBLE : View.GONE);
		genderTv.setText(resp.getGender() == User.FEMALE ? "女" : "男");
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// A failed rose send only shows a toast; any other failed request replaces the page with
		// the retry view.
		if ("jzy014".equals(request.getMethod())) { // 赠送玫瑰失败
			ToastMaster.shortToast(error.getCauseMessage());
		} else {
			userHomeAnimator.showRetry();
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// Alpha rises linearly to 1 over three header heights, e.g. with a 300 px header, a 450 px
		// scroll gives 0.5 and 900 px or more gives full colour.
		float alpha = Math.min(1, (float) scrollY / (mParallaxImageHeight * 3));
		titleBarLay.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseBarColor));
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	@Override
	public void onComplete(View v) {
		switch (v.getId()) {
		case R.id.video_play_layout://点击视频播放
			// Visitors must log in; VIPs and the owner play at once, passing no user id for the
			// owner; others need a can-chat check first.
			if(User.get().isVisitor()){
				LoginActivity.launch(this, false);
			}else{
				if(User.get().isVip()||isMine){
					RoseVideoPlayActivity.launch(this, videoUrl, isMine ? null : userId);
				}else{//获取是否可以聊天和VIP
					Utils.asynGetIfCanChat(this, refreshCheck, userId, new Utils.OnIfCanChatListener() {
						@Override
						public void onResult(boolean sendSuccess, boolean canChat) {
							// The flag is set before the result is checked, so a later send opens
							// the video even after a failed check.
							wantSeeVideo = true;
							if(sendSuccess){
								if(canChat){//可以聊天跳转视频播放页
									refreshCheck = false;
									RoseVideoPlayActivity.launch(UserHomeActivity.this, videoUrl, userId);
								}else{
									ToastMaster.shortToast("送TA一朵玫瑰或充值VIP就可以观看了哦");
									// The open-VIP option is offered only to users who are not
									// VIP.
									showSendFlower(User.get().isVip() ? false : true);
								}
							}
						}
					});
				}
			}
			break;
		case R.id.action_bar_left_lay:
			back();
			break;
		// The retry button belongs to userHomeAnimator, which was given this class as its retry
		// listener.
		case R.id.retry_btn: 
			refreshUserData();
			break;
		case R.id.send_flowers_lay:
			if(User.get().isVisitor()){
				LoginActivity.launch(this, false);
			}else if(isMine){
				ToastMaster.shortToast("不能给自己送花哦");
			}else{
				showSendFlower(false);
			}
			break;
		case R.id.chat_lay:
			// The fast double-click guard keeps a quick second tap from starting a second check or
			// chat.
			if(!ViewUtils.isFastDoubleClick()){
				if (isFromChatActivity) {
					finish();
				} else if(User.get().isVisitor()){
					LoginActivity.launch(this, false);
				}else if(isMine){
					ToastMaster.shortToast("不能和自己聊天哦");
				} else{
					Utils.asynGetIfCanChat(this, refreshCheck, userId, new Utils.OnIfCanChatListener() {
						@Override
						public void onResult(boolean sendSuccess, boolean canChat) {
							wantChat = true;
							if(sendSuccess){
								if(canChat){
									refreshCheck = false;
									// The chat screen opens only when a contact is known, from the
									// database or the profile reply.
									if(contact!=null)ChatActivity.launch(UserHomeActivity.this, contact);
								}else{
									ToastMaster.shortToast(R.string.chat_condition);
									showSendFlower(User.get().isVip() ? false : true);
								}
							}
						}
					});
				}
			}
			break;
		case R.id.his_post_btn:
			if(User.get().isVisitor()){
				LoginActivity.launch(this, false);
			}else{
				PostOrReplyActivity.launch(this, userId, userName,PostOrReplyActivity.POST);
			}
			break;
		case R.id.his_revolution_btn:
			if(User.get().isVisitor()){
				LoginActivity.launch(this, false);
			}else{
				EvaluationActivity.launch(this, isMine,userId);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog is built only once, so the showOpenVip value of the first call stays for later
	 * calls; the click listener is replaced on every call.
	 */
	private void showSendFlower(boolean showOpenVip){
		if(sendFlDialog==null)
			sendFlDialog = new SendFlowerDialog(this,showOpenVip);
		// Rose items load asynchronously, and the dialog is shown only when the list is not null.
		Utils.asynGetRoseItems(this, true, false, new Utils.OnRoseItemsLoadedListener() {
			@Override
			public void onRoseItemsLoaded(List<RoseItem> roseItems) {
				if(roseItems!=null){
					sendFlDialog.setData(roseItems, User.get().getRoseNumber());
					sendFlDialog.show();
				}
			}
		});
		sendFlDialog.setOnFlowerItemClickListener(new SendFlowerDialog.OnFlowerItemClickListener() {
			@Override
			public void onFLowerItemClick(RoseItem item) {
				receiveRoseCount=item.getRose_number();
				//判断玫瑰数量是否足够，如若不够则先去购买玫瑰
				if(User.get().getRoseNumber() < receiveRoseCount){
					BuyFlowersActivity.launchForResult(UserHomeActivity.this, BUY_ROSE, item);
				}else{
					SendRoseRequest body=new SendRoseRequest();
					body.setNick_name(User.get().getNickname());
					body.setOther_id(userId);
					body.setOther_nick_name(userName);
					body.setRose_number(item.getRose_number());
					Request request=new Request(RequestHeader.create("jzy014"), body);
					asynRequest(request);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 购买玫瑰后更新dialog中剩余玫瑰数量
		if (resultCode == RESULT_OK && requestCode == BUY_ROSE) {
			// Only the dialog's count is refreshed after a purchase; the user must pick an item
			// again to send.
			sendFlDialog.setRoseNumber(User.get().getRoseNumber());
		}
	}

	/**
	 * Launch overloads differ only in which extras they set and in the default of false for
	 * is_from_chat.
	 */
	public static void launch(Context context, String userId, String userName, boolean isSeller, boolean isFromeChatActivity) {
		Intent intent = new Intent(context, UserHomeActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("user_name", userName);
		intent.putExtra("is_seller", isSeller);
		intent.putExtra("is_from_chat", isFromeChatActivity);
		context.startActivity(intent);
	}
	
	public static void launch(Context context, String userId, String userName,boolean isSeller) {
		Intent intent = new Intent(context, UserHomeActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("user_name", userName);
		intent.putExtra("is_seller", isSeller);
		intent.putExtra("is_from_chat", false);
		context.startActivity(intent);
	}
	
	/**
	 * Leaves user_name unset, so the title stays empty until the profile reply supplies a
	 * nickname.
	 */
	public static void launch(Context context, String userId, boolean isSeller, boolean isFromeChatActivity) {
		Intent intent = new Intent(context, UserHomeActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("is_seller", isSeller);
		intent.putExtra("is_from_chat", isFromeChatActivity);
		context.startActivity(intent);
	}
	
	@Override
	public void onFilled(int currentPage, boolean hasNextPage, org.fans.http.frame.packet.PageableRequest currentRequest,
			ApiResponse<?> response) {

	}

	@Override
	public Collection<?> fetch(ApiResponse<?> response) {
		// Pulls the item collection out of a goods page; a page with no data gives null.
		PageableResponse<SellerOrBuyerGoodsResponse> result = (PageableResponse<SellerOrBuyerGoodsResponse>) response;
		SellerOrBuyerGoodsResponse d = result.getData();
		return d != null ? d.getItems() : null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is used directly as an index into the adapter's list.
		GoodsDetailActivity.launch(this, mAdapter.getList().get(position));
	}
}
