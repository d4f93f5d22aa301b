/*
 * Shows one page of the user's orders in a pull-to-refresh list and lets the user act on each row:
 * confirm receipt, mark as shipped, pay, review, open the other party's home page or start a chat.
 * onPrepareData builds a paged request from the "type" argument and the user's gender, and a
 * DropDownLoadListViewFiller fills the adapter through fetch. Every order action except opening a
 * home page or a chat stores the tapped row in currentPosition, and doStuffWithResult and onResume
 * later update that same index. Chat needs a Contact: a local lookup is tried first, otherwise a
 * user-info request fetches, saves and opens it, and for type 0 the user may first have to send
 * roses through SendFlowerDialog.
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
import com.lanravio.rose.User;
import com.lanravio.rose.activity.BuyFlowersActivity;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.ConfirmPayActivity;
import com.lanravio.rose.activity.DoEvaluationActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.adapter.OrderManageAdapter;
import com.lanravio.rose.api.entity.GoodsOrOrderItem;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.request.ChangeOrderStatusRequest;
import com.lanravio.rose.api.request.GoodsOrOrderRequest;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.SendRoseRequest;
import com.lanravio.rose.api.request.UserInfoRequest;
import com.lanravio.rose.api.response.GoodsOrOrderListResponse;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.api.response.RoseCountResponse;
import com.lanravio.rose.api.response.UserHomeInfoResponse;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.SendFlowerDialog;
import com.lanravio.rose.widget.SimpleStyleDialog;
import com.lanravio.rose.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class OrderListFragment extends NetworkFragment implements
		CollectionFetcher, LazyLoadListViewFiller.OnFilledListenr {
	private SwipeRefreshListView orderList;
	/**
	 * Read from the "type" argument, default 0; it is sent with the list request and decides
	 * whether chat is checked first (0) and which cached flag onResume reads (0 for payment, 1 for
	 * evaluation).
	 */
	private int type;
	private OrderManageAdapter mAdapter;
	private SendFlowerDialog sendFlDialog;
	protected String currentNickName;
	protected String currentUserId;
	protected int receiveRoseCount;
	/**
	 * Index of the row last acted on, shared by the click handlers, onResume and
	 * doStuffWithResult, so the list must keep its order between the tap and the reply.
	 */
	protected int currentPosition;
	/**
	 * Passed to Utils.asynGetIfCanChat and set to false after the first successful check, so later
	 * checks pass false.
	 */
	private boolean refreshCheck = true;
	/**
	 * Contact for currentUserId, taken from the local database on a contact tap or built from a
	 * user-info reply.
	 */
	private Contact contact;
	/**
	 * Request code given to DoEvaluationActivity.launchForResult.
	 */
	private static final int DO_EVALUATION = 0x110;

	@Override
	protected void onPreInflate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onPreInflate(inflater, container, savedInstanceState);
		setActionBarSurrported(false);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_order_list;
	}

	@Override
	public void onInflateView(View contentView) {
		super.onInflateView(contentView);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments type stays 0.
			type = bundle.getInt("type", 0);
		}
		orderList = (SwipeRefreshListView) contentView
				.findViewById(R.id.order_list);
		orderList.setNoDataText("暂无订单");
		mAdapter = new OrderManageAdapter(getActivity(), User.get().isFemale());
		// Starts with an empty list so getList() is non-null before the first page arrives;
		// onResume and onRefreshData call size() on it.
		mAdapter.setList(new ArrayList<GoodsOrOrderItem>());
		mAdapter.setListView(orderList.getListView());
		orderList.setAdapter(mAdapter);
		mAdapter.setOnOrderManageClickListener(new OrderManageAdapter.OnOrderManageClickListener() {

			@Override
			public void onSureReceivedClick(final int position) {
				currentPosition = position;
				final GoodsOrOrderItem item = mAdapter.getList().get(position);
				SimpleStyleDialog dialog = new SimpleStyleDialog(
						getActivity(), "确认收货吗，请确保宝贝已经收到哦");
				dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						ChangeOrderStatusRequest requestBody = new ChangeOrderStatusRequest();
						requestBody.setOrder_id(item.getOrder_id());
						//已确认收货
						requestBody.setStatus(3);
						Request apiRequest = new Request(
								RequestHeader.create("jzy028"),
								requestBody);
						// The reply is handled under "jzy028" in doStuffWithResult, which sets the
						// row status from the user's gender, not from the status sent here.
						asynRequest(apiRequest);
					}
				});
				dialog.show();
			}

			@Override
			public void onPayClick(int position) {
				currentPosition = position;
				ConfirmPayActivity.launchForWaitPay(getActivity(), mAdapter.getList().get(position));
			}

			@Override
			public void onMarkedAsDeliveredClick(int position) {
				currentPosition = position;
				final GoodsOrOrderItem item = mAdapter.getList().get(position);
				SimpleStyleDialog dialog = new SimpleStyleDialog(
						getActivity(), "请确保您的宝贝已经发出了哦");
				dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						ChangeOrderStatusRequest requestBody = new ChangeOrderStatusRequest();
						requestBody.setOrder_id(item.getOrder_id());
						//已发货
						requestBody.setStatus(2);
						Request apiRequest = new Request(
								RequestHeader.create("jzy028"),
								requestBody);
						asynRequest(apiRequest);
					}
				});
				dialog.show();
			}

			@Override
			public void onContactClick(int position) {
				// Rapid repeated taps are ignored so only one chat check or user-info request
				// starts.
				if(!ViewUtils.isFastDoubleClick()) {
					currentUserId = mAdapter.getList().get(position).getUser_id();
					currentNickName = mAdapter.getList().get(position).getNick_name();
					// The local lookup key is the jid built from the user id.
					contact = ContactDbHelper.DEFAULT_HELPER.query(Utils.complateUserJid(currentUserId, false));
					// Only type 0 asks the server whether chatting is allowed; other types go
					// straight to the chat or user-info step.
					if(type == 0) {
						Utils.asynGetIfCanChat(getActivity(), refreshCheck, currentUserId, new Utils.OnIfCanChatListener() {
							
							@Override
							public void onResult(boolean sendSuccess, boolean canChat) {
								// The callback can arrive after the fragment is detached, so it
								// acts only when the check succeeded and the fragment is still
								// added.
								if(sendSuccess && isAdded()) {
									refreshCheck = false;
									if(canChat) {
										if(contact != null) {
											ChatActivity.launch(getActivity(), contact);
										} else {
											requestUserInfo();
										}
									} else {
										ToastMaster.shortToast(R.string.chat_condition);
										// When chat is not allowed the rose dialog opens with its
										// open-VIP option, and a successful gift enables chat in
										// the "jzy014" reply.
										showSendFlower(true);
									}
								}
							}
						});
					} else {
						if(contact != null) {
							ChatActivity.launch(getActivity(), contact);
						} else {
							requestUserInfo();
						}
					}
				}
			}

			@Override
			public void onEvaluationClick(int position) {
				currentPosition = position;
				GoodsOrOrderItem item = mAdapter.getList().get(position);
				if(item != null) {
					DoEvaluationActivity.launchForResult(getActivity(), DO_EVALUATION, item);
				}
			}

			@Override
			public void onAvatarClick(int position) {
				GoodsOrOrderItem item = mAdapter.getList().get(position);
				// The last argument is the inverse of the current user's gender flag.
				UserHomeActivity.launch(getActivity(), item.getUser_id(), item.getNick_name(), !User.get().isFemale());
			}
		});
	}

	/**
	 * Asks for the profile of currentUserId, so that field must be set first; "jzy019" is used for
	 * female users and "jzy018" otherwise, and the reply is turned into a Contact, saved and
	 * opened in chat.
	 */
	private void requestUserInfo() {
		UserInfoRequest requestBody = new UserInfoRequest();
		requestBody.setOther_id(currentUserId);
		Request request = new Request(RequestHeader.create(User.get()
				.isFemale() ? "jzy019"
				: "jzy018"), requestBody);
		asynRequest(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (orderList != null) {
			// Stops any refresh indicator still running when the fragment returns.
			orderList.onDropDownComplete();
		}
		if(type == 0) {
			Object obj = RoseApplication.getInstance().popCache("pay_success");
			// A missing "pay_success" value counts as false; when true, the row at currentPosition
			// gets status 1, so paying for row 2 and returning marks row 2.
			boolean isPayOk = obj != null ? (Boolean)obj : false;
			if(isPayOk && mAdapter.getList().size() > 0) {
				GoodsOrOrderItem item = mAdapter.getList().get(currentPosition);
				item.setStatus(1);
				mAdapter.updateItem(currentPosition, item);
			}
		} else if(type == 1) {
			Object obj = RoseApplication.getInstance().popCache("evaluation_ok");			
			// Same pattern for type 1: a true "evaluation_ok" value sets is_review to 1 on the row
			// at currentPosition.
			boolean evaluationOk = obj == null ? false : (Boolean) obj;
			if(evaluationOk && mAdapter.getList().size() > 0) {
				GoodsOrOrderItem item = mAdapter.getList().get(currentPosition);
				item.setIs_review(1);
				mAdapter.updateItem(currentPosition, item);
			}
		}
	}
	
	@Override
	public void doStuffWithResult(ApiRequest request,
			ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Every reply ends the refresh indicator before being dispatched by its method code.
		orderList.onDropDownComplete();
		if("jzy028".equals(request.getMethod())) {
			// Female users get status 2 (shipped) and others status 3 (received) for the row at
			// currentPosition.
			GoodsOrOrderItem item = mAdapter.getList().get(currentPosition);
			if(User.get().isFemale()) {
				//状态变为已发货
				item.setStatus(2);
			} else {
				//状态变为已确认收货
				item.setStatus(3);
			}
			mAdapter.updateItem(currentPosition, item);
		} else if("jzy018".equals(request.getMethod())) {
			if (isAdded()) {
				UserHomeInfoResponse resp = (UserHomeInfoResponse) result
						.getData();
				contact = Utils.convertTo(resp);
				if (contact != null) {
					ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(
							contact, true);
					ChatActivity.launch(getActivity(), contact);
				}
			}
		} else if ("jzy019".equals(request.getMethod())) {
			if (isAdded()) {
				UserHomeInfoResponse resp = (UserHomeInfoResponse) result
						.getData();
				contact = Utils.convertTo(resp);
				if (contact != null) {
					ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(
							contact, true);
					ChatActivity.launch(getActivity(), contact);
				}
			}
		} else if("jzy014".equals(request.getMethod())) {
			if(isAdded()) {
				RoseCountResponse resp = (RoseCountResponse) result.getData();
				ToastMaster.popToast(getActivity(), "赠送成功");
				User.get().storeRoseNumber(resp.getRose_number());
				ToastMaster.shortToast(result.getMessage());
				if(sendFlDialog != null && sendFlDialog.isShowing()) {
					sendFlDialog.dismiss();
				}
				Utils.setChatEnalbe(currentUserId, true);
				if(contact != null) {
					ChatActivity.launchForSendFlowers(getActivity(), contact, resp.getRose_number());
				} else {
					requestUserInfo();
				}
			}
		}
	}

	@Override
	public void onRequestFailed(ApiRequest request,
			HttpError error) {
		super.onRequestFailed(request, error);
		orderList.onDropDownComplete();
		// Only errors the server answered are shown; other failures just stop the indicator.
		if (error.isServerRespondedError()) {
			ToastMaster.shortToast(error.getCauseMessage());
		}
	}

	/**
	 * The dialog is built once and reused, so showOpenVip applies only on the first call; it is
	 * shown after the rose items load, and only when the list is not null.
	 */
	private void showSendFlower(boolean showOpenVip) {
		if(isAdded()) {
			if(sendFlDialog == null) {
				sendFlDialog = new SendFlowerDialog(getActivity(), showOpenVip);
			}
			Utils.asynGetRoseItems(getActivity(), true, false, new Utils.OnRoseItemsLoadedListener() {
				
				@Override
				public void onRoseItemsLoaded(List<RoseItem> roseItems) {
					if(roseItems != null) {
						sendFlDialog.setData(roseItems, User.get().getRoseNumber());
						sendFlDialog.show();
					}
				}
			});
			// The listener is set again on each call, replacing the previous one.
			sendFlDialog.setOnFlowerItemClickListener(new SendFlowerDialog.OnFlowerItemClickListener() {
				
				@Override
				public void onFLowerItemClick(RoseItem item) {
					receiveRoseCount = item.getRose_number();
					// A user holding 5 roses who picks a 10-rose item is sent to
					// BuyFlowersActivity with request code 0; with 10 or more the "jzy014" send
					// request goes out.
					if(User.get().getRoseNumber() < receiveRoseCount) {
						//跳转至购买鲜花界面
						BuyFlowersActivity.launchForResult(getActivity(), 0, item);
					} else {
						SendRoseRequest body = new SendRoseRequest();
						body.setNick_name(User.get().getNickname());
						body.setOther_id(currentUserId);
						body.setOther_nick_name(currentNickName);
						body.setRose_number(item.getRose_number());
						Request request = new Request(
								RequestHeader.create("jzy014"), body);
						asynRequest(request);
					}
				}
			});
		}
	}

	@Override
	public void onPrepareData() {
		super.onPrepareData();
		GoodsOrOrderRequest requestBody = new GoodsOrOrderRequest();
		requestBody.setType(type);
		// "jzy026" lists orders for female users and "jzy027" for others, with type choosing the
		// list.
		PageableRequest request = new PageableRequest(RequestHeader.create(User.get().isFemale() ?
				"jzy026" : "jzy027"),requestBody);
		// The filler pages the request into orderList and gets each page's items through fetch
		// below.
		filler = new DropDownLoadListViewFiller(
				getActivity(), request, orderList);
		filler.setCollectionFetcher(this);
		filler.setOnFilledListenr(this);
		filler.startFillList();
	}
	
	private DropDownLoadListViewFiller filler;
	
	@Override
	public void onRefreshData() {
		super.onRefreshData();
		// Refetches only while the list is empty, so a refresh does not reload rows already shown.
		if(mAdapter.getList() != null && mAdapter.getList().size() == 0 && filler != null) {
			filler.reFillList();
		}
	}

	/**
	 * No extra work is needed after a page is filled.
	 */
	@Override
	public void onFilled(int currentPage, boolean hasNextPage,
			org.fans.http.frame.packet.PageableRequest currentRequest,
			ApiResponse<?> response) {
	}

	@Override
	public Collection<?> fetch(ApiResponse<?> response) {
		// Every list reply is read as a paged GoodsOrOrderListResponse; a reply without data
		// yields null instead of items.
		PageableResponse<GoodsOrOrderListResponse> resp = (PageableResponse<GoodsOrOrderListResponse>) response;
		GoodsOrOrderListResponse result = resp.getData();
		return result != null ? result.getItems() : null;
	}
}
