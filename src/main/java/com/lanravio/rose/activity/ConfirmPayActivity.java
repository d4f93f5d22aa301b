/*
 * Checkout screen for either a new goods item or an existing unpaid order. initData loads the
 * shipping address from the local database or requests it with "jzy030", reads the item from the
 * "goods_info" extra, and preselects coin payment only when the available balance covers the
 * price. The pay button sends "jzy009" (coins) or "jzy010" (third-party) for a new purchase, or
 * "jzy011" for an existing order. Each pay response stores the returned balance and blocked money,
 * then either passes payInfo to PayTools.payByZFB or ends in doWithPaySucc. PayTools reports
 * third-party results back through its listener, and address edits return through
 * onActivityResult.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.entity.GoodsOrOrderItem;
import com.lanravio.rose.api.request.PayRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.AddressItem;
import com.lanravio.rose.api.response.AddressResponse;
import com.lanravio.rose.api.response.PayDataResponse;
import com.lanravio.rose.db.greendao.GDUserAddress;
import com.lanravio.rose.image.CenterClipRoundImageProcessor;
import com.lanravio.rose.pay.PayTools;
import com.lanravio.rose.utils.Utils;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class ConfirmPayActivity extends NetworkActivity implements RadioGroup.OnCheckedChangeListener,
		OnRippleCompleteListener, PayTools.OnPayResultLinstener {

	/**
	 * Request code for EditorAddessActivity, matched again in onActivityResult.
	 */
	private static final int ADD_USER_ADDRESS = 0x1102;
	/**
	 * Any payType other than this one is treated as third-party payment by pay and
	 * payByExistOrder.
	 */
	private static final int COINS_PAY = 0x02;

	private RemoteImageView goodsImgIv;
	private TextView goodsPriceTv;
	private TextView goodsDescribeTv;
	private TextView consignerNameTv;
	private TextView consignerPhoneTv;
	private TextView detailAddressTv;
	private TextView finalPriceTv;
	private TextView balanceTv;
	private RippleView addLsitLayout;
	private LinearLayout coinsLay;
	private LinearLayout zhifubaoLay;
	private RadioButton coinsPay;
	private RadioButton zhifubaoPay;
	private RadioGroup payRadioGroup;
	private RippleButton payImmediatelyBtn;

	private GoodsOrOrderItem goodsInfo;
	private AddressItem address;

	/**
	 * Set only in onCheckedChanged; until a radio button is checked it holds 0, the non-coin
	 * value.
	 */
	private int payType;
	private PayTools pt;
	/**
	 * True when the item already carries an order id; the pay button then calls payByExistOrder
	 * and skips the address check.
	 */
	private boolean isWaitForPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_pay);
		setTitle(R.string.pay);
		initView();
		initData();
	}

	private void initView() {
		goodsImgIv = (RemoteImageView) findViewById(R.id.goods_img_iv);
		goodsPriceTv = (TextView) findViewById(R.id.goods_price_tv);
		goodsDescribeTv = (TextView) findViewById(R.id.goods_describe_tv);
		consignerNameTv = (TextView) findViewById(R.id.consigner_name_tv);
		consignerPhoneTv = (TextView) findViewById(R.id.consigner_phone_tv);
		detailAddressTv = (TextView) findViewById(R.id.detail_address_tv);
		finalPriceTv = (TextView) findViewById(R.id.final_price_tv);
		balanceTv = (TextView) findViewById(R.id.balance_tv);
		addLsitLayout = (RippleView) findViewById(R.id.add_lsit_layout);
		coinsLay = (LinearLayout) findViewById(R.id.coins_lay);
		zhifubaoLay = (LinearLayout) findViewById(R.id.zhifubao_lay);
		coinsPay = (RadioButton) findViewById(R.id.coins_pay);
		zhifubaoPay = (RadioButton) findViewById(R.id.zhifubao_pay);
		payRadioGroup = (RadioGroup) findViewById(R.id.pay_radio_group);
		payImmediatelyBtn = (RippleButton) findViewById(R.id.pay_immediately_btn);

		payRadioGroup.setOnCheckedChangeListener(this);
		coinsLay.setOnClickListener(this);
		zhifubaoLay.setOnClickListener(this);
		payImmediatelyBtn.setOnRippleCompleteListener(this);
		addLsitLayout.setOnRippleCompleteListener(this);

		pt = PayTools.getInstance(this);
		pt.setOnPayResultLinstener(this);
	}

	private void refreshGoodsUI() {
		refreshChooseStatus();
		goodsImgIv.setBitmapTransformation(new CenterClipRoundImageProcessor(this, 0, 1));
		goodsImgIv.setImageUri(R.drawable.img_empty_list_mini, goodsInfo.getItems_icon());
		goodsPriceTv.setText(String.format(getString(R.string.rmb), goodsInfo.getItems_price()));
		goodsDescribeTv.setText(goodsInfo.getRemark());
		finalPriceTv.setText(String.format(getString(R.string.rmb), goodsInfo.getItems_price()));
	}

	private void refreshChooseStatus(){
		// Available money is balance minus blocked money. Example: balance 100, blocked 30 gives
		// 70; for a price of 80, 70 - 80 < 0, so the third-party option is checked and the coin
		// row and button are disabled; for a price of 60 coins are checked. Either check fires
		// onCheckedChanged, which sets payType and enables the pay button.
		float localBalance = Utils.floatSubFloat(User.get().getBalance(), User.get().getBlockedMoney());
		if (localBalance - goodsInfo.getItems_price() < 0) {
			payRadioGroup.check(R.id.zhifubao_pay);
			balanceTv.setText(String.format(getResources().getString(R.string.insufficient_balance), localBalance));
			coinsLay.setEnabled(false);
			coinsPay.setEnabled(false);
		}else{
			payRadioGroup.check(R.id.coins_pay);
			balanceTv.setText("可用余额" + Utils.ifShowDecimalPointYuan(localBalance));
			coinsLay.setEnabled(true);
			coinsPay.setEnabled(true);
		}
	}
	private void initData() {
		// The local address key is the user id with a fixed suffix appended; a miss falls back to
		// the server request.
		GDUserAddress dbAddress = Utils.queryUserAddress(getCurrentUser().getId() + "52013");
		if (null == dbAddress) {
			requestForAddress();
		} else {
			address = new AddressItem(dbAddress);
			refreshAddress();
		}
		Parcelable parcele = getIntent().getParcelableExtra("goods_info");
		if (parcele != null) {
			// launch passes a GoodsItem, which is converted; launchForWaitPay passes a
			// GoodsOrOrderItem, which is used as is.
			if (parcele instanceof GoodsItem) {
				goodsInfo = ((GoodsItem) parcele).covertToGoodsOrder();
			}
			if (parcele instanceof GoodsOrOrderItem) {
				goodsInfo = (GoodsOrOrderItem) parcele;
			}
			if (goodsInfo != null && !TextUtils.isEmpty(goodsInfo.getOrder_id())) {
				isWaitForPay = true;
			}
			refreshGoodsUI();
		}
	}

	private void requestForAddress() {
		Request request = new Request(RequestHeader.create("jzy030"), null);
		asynRequest(request);
	}

	private void refreshAddress() {
		if (address != null) {
			consignerNameTv.setText(address.getLinkman());
			consignerPhoneTv.setText(address.getPhone_number());
			// Area and street address are joined with no separator.
			detailAddressTv.setText(address.getArea() + address.getAddress());
		} else {
			consignerNameTv.setText("");
			consignerPhoneTv.setText("");
			detailAddressTv.setText("");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.coins_pay:
			payType = COINS_PAY;
			break;
		case R.id.zhifubao_pay:
			payType = 0;
			break;

		default:
			break;
		}
		// The pay button is enabled on every check change, whichever id was checked.
		payImmediatelyBtn.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coins_lay:
			// The coin row selects coins only if refreshChooseStatus left the coin button enabled.
			if (coinsPay.isEnabled()) {
				payRadioGroup.check(R.id.coins_pay);
			}
			break;
		case R.id.zhifubao_lay:
			payRadioGroup.check(R.id.zhifubao_pay);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onComplete(View v) {
		if (v.getId() == R.id.pay_immediately_btn) {
			if (isWaitForPay) {
				// payByExistOrder sends only the order id and payment type, so no address is
				// required here.
				payByExistOrder();
			} else {
				if (null == address) {
					ToastMaster.shortToast("请添加收货地址");
					return;
				}
				pay();
			}
		} else if (v.getId() == R.id.add_lsit_layout) {
			// The current address, possibly null, is passed for editing; the edited one returns
			// through onActivityResult.
			EditorAddessActivity.launchForResult(this, ADD_USER_ADDRESS, address);
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if (request.getMethod().equals("jzy030")) {
			AddressResponse data = (AddressResponse) result.getData();
			// The first returned address is saved to the database and shown; an empty or missing
			// list sends the user to add one.
			if (data != null && data.getItems() != null && data.getItems().size() > 0) {
				Utils.updateUserAddress(data.getItems().get(0).convertToGDUserAddress());
				address = data.getItems().get(0);
				refreshAddress();
			} else {
				ToastMaster.shortToast("您还没有收货地址，先去填写吧");
				EditorAddessActivity.launchForResult(this, ADD_USER_ADDRESS, null);
			}
		} else if ("jzy009".equals(request.getMethod())) {
			PayDataResponse data = (PayDataResponse) result.getData();
			User.get().storeBalance(data.getBalance());
			User.get().storeBlockMoney(data.getBlocked_money());
			ToastMaster.shortToast(result.getMessage());
			// Only an order id other than null or "0" counts as a completed coin purchase;
			// otherwise just the server message is shown.
			if (data.getOrder_id() != null && !data.getOrder_id().equals("0")) {
				doWithPaySucc();
			}
		} else if ("jzy010".equals(request.getMethod())) {
			PayDataResponse data = (PayDataResponse) result.getData();
			User.get().storeBalance(data.getBalance());
			User.get().storeBlockMoney(data.getBlocked_money());
			// A "jzy010" response always goes on to third-party payment; success arrives later
			// through paySuccessfullResult.
			pt.payByZFB(data.getPayInfo());
		} else if ("jzy011".equals(request.getMethod())) {
			PayDataResponse data = (PayDataResponse) result.getData();
			User.get().storeBalance(data.getBalance());
			User.get().storeBlockMoney(data.getBlocked_money());
			// For an existing order, payType 0 continues to third-party payment and any other
			// value is treated as already paid by coins.
			if (payType == 0) {
				pt.payByZFB(data.getPayInfo());
			} else {
				doWithPaySucc();
			}
		}
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// Only errors the server responded with are shown; a failed "jzy030" leads to adding an
		// address, as an empty list does.
		if (error.isServerRespondedError()) {
			if ("jzy030".equals(request.getMethod())) {
				ToastMaster.shortToast("您还没有收货地址，先去填写吧");
				EditorAddessActivity.launchForResult(this, ADD_USER_ADDRESS, null);
			} else {
				ToastMaster.shortToast(error.getCauseMessage());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or one without data keeps the current address.
		if (resultCode == RESULT_OK) {
			if (requestCode == ADD_USER_ADDRESS && data != null) {
				address = data.getParcelableExtra("address");
				refreshAddress();
			}
		}
	}

	private void pay() {
		// A new purchase sends the address id, the formatted price and the item id; three_type "0"
		// and action "jzy010" are used only on the non-coin path.
		boolean isOther = payType != COINS_PAY;
		PayRequest body = new PayRequest();
		body.setAddress_id(address.getId());
		body.setPrice(Utils.formatMoney(goodsInfo.getItems_price()));
		body.setItems_id(goodsInfo.getItems_id());
		String action = "jzy009";
		if (isOther) {
			body.setThree_type("0");
			action = "jzy010";
		}
		Request request = new Request(RequestHeader.create(action), body);
		asynRequest(request);
	}

	private void payByExistOrder() {
		boolean isOther = payType != COINS_PAY;
		PayRequest body = new PayRequest();
		body.setOrder_id(goodsInfo.getOrder_id());
		// three_type is "0" for third-party payment and "2" for coins.
		body.setThree_type(isOther ? "0" : "2");
		Request request = new Request(RequestHeader.create("jzy011"), body);
		asynRequest(request);
	}

	//Pay Success
	private void doWithPaySucc() {
		ToastMaster.shortToast("购买成功");
		// Enables chat with the item's user id and sets the "pay_success" quick-cache flag only
		// for existing orders. It then broadcasts "finish_goods_detail", opens
		// OrderManagerActivity with 2 and closes this screen.
		Utils.setChatEnalbe(goodsInfo.getUser_id(), true);
		if(!TextUtils.isEmpty(goodsInfo.getOrder_id())){
			RoseApplication.getInstance().quickCache("pay_success", true);
		}
		notifyChange("com.lanravio.framework.finish_all_action", "finish_goods_detail");
		OrderManagerActivity.launch(this, 2);
		finish();
	}

	@Override
	public void paySuccessfullResult(int payType, String result) {
		doWithPaySucc();
	}

	@Override
	public void faildPayResult(int payType, String failReason) {
		// A failure only shows the reason, so the screen stays open for another try.
		ToastMaster.shortToast(failReason);
	}

	public static void launch(Context context, GoodsItem item) {
		Intent intent = new Intent(context, ConfirmPayActivity.class);
		intent.putExtra("goods_info", item);
		context.startActivity(intent);
	}

	/**
	 * Uses the same "goods_info" extra as launch; initData tells the two apart by the parcel's
	 * type.
	 */
	public static void launchForWaitPay(Context context, GoodsOrOrderItem item) {
		Intent intent = new Intent(context, ConfirmPayActivity.class);
		intent.putExtra("goods_info", item);
		context.startActivity(intent);
	}

}
