/*
 * Lets the user buy or renew VIP for a month count chosen from a grid, paying from the balance or
 * through PayTools. onCreate starts from the first entries of the Constants default month and
 * price arrays and labels the submit button by whether the user is already VIP. It preselects
 * balance pay only when the balance covers the price, then loads the grid items and refreshes the
 * wallet with jzy021. Submitting sends jzy046 for balance pay, whose reply carries the new VIP
 * state, or jzy047, whose pay info goes to payTools.payByZFB. After that external payment, a
 * jzy050 reply supplies the end time before the activity finishes with RESULT_OK.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.Constants;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.api.entity.VipItem;
import com.lanravio.rose.api.request.BuyVipRequest;
import com.lanravio.rose.api.request.PageableRequestBody;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.BuyVipResponse;
import com.lanravio.rose.api.response.MyWalletResponse;
import com.lanravio.rose.api.response.PayDataResponse;
import com.lanravio.rose.api.response.VipExpiredTime;
import com.lanravio.rose.pay.PayTools;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.RadioGroup;
import com.lanravio.rose.widget.VipGridLayout;

import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class BuyVipActivity extends NetworkActivity implements
		VipGridLayout.OnVipCheckedListener, RadioGroup.OnCheckedChangeListener,
		OnRippleCompleteListener, View.OnTouchListener {

	public static final int ZHIFUBAO = 1;
	public static final int BALANCE = 2;
	private int payType;
	private RadioButton balanceChoice;
	private ViewGroup zhifubaoLayout;
	private ViewGroup balanceLayout;
	private VipGridLayout vipGridLayout;
	private RadioGroup paymentTypeChooseGroup;
	private VipItem choseItem;
	private RippleButton submitBtn;
	private PayTools payTools;
	private TextView dueTimeView;
	private TextView descriptionView;
	private TextView priceView;
	private TextView originalPriceView;
	private TextView balenceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_vip);
		setTitle("购买VIP");
		// A placeholder built from the defaults lets prices show before the grid items load;
		// indexOf later looks it up among the loaded items, so that match rests on VipItem.equals.
		choseItem = new VipItem();
		choseItem.setVip_number(Constants.DEFAULT_VIP_MONTH_ARRAY[0]);
		choseItem.setPrice(Constants.DEFAULT_VIP_PRICE_ARRAY[0]);
		originalPriceView = ((TextView) findViewById(R.id.original_price));
		priceView = ((TextView) findViewById(R.id.paid_price));
		vipGridLayout = (VipGridLayout) findViewById(R.id.vip_grid_layout);
		// A count of 1 is checked at first; onVipItemsLoaded checks again using choseItem's month
		// count.
		vipGridLayout.checkVipCount(1);
		originalPriceView.setText(Utils.formartRmb(choseItem.getPrice()));
		priceView.setText(Utils.formartRmb(choseItem.getPrice()));
		balenceView = ((TextView) findViewById(R.id.balance));
		descriptionView = ((TextView) findViewById(R.id.description));
		// The shown amount is balance minus blocked money, e.g. 100 and 30 show 70, while the pay
		// checks use getBalance alone.
		balenceView
				.setText("可用余额"
						+ Utils.ifShowDecimalPointYuan(Utils.floatSubFloat(User
								.get().getBalance(), User.get().getBlockedMoney())));
		balanceChoice = ((RadioButton) findViewById(R.id.balance_choice));
		balanceLayout = (ViewGroup) findViewById(R.id.balance_layout);
		zhifubaoLayout = (ViewGroup) findViewById(R.id.zhifubao_layout);
		dueTimeView = (TextView) findViewById(R.id.due_time);
		// set listener
		balanceLayout.setOnTouchListener(this);
		zhifubaoLayout.setOnTouchListener(this);
		vipGridLayout.setOnVipCheckedListener(this);
		paymentTypeChooseGroup = (RadioGroup) findViewById(R.id.payment_type_choose_group);
		paymentTypeChooseGroup.setOnCheckedChangeListener(this);
		submitBtn = (RippleButton) findViewById(R.id.submit);
		submitBtn.setOnRippleCompleteListener(this);

		// A current VIP sees the end time and a renew label on submit; otherwise the due time is
		// hidden.
		if (User.get().isVip()) {
			dueTimeView.setText(Utils.formatDueTime(User.get().getEndTime()));
			submitBtn.setText("立即续费");
		} else {
			dueTimeView.setVisibility(View.GONE);
			submitBtn.setText("确定");
		}

		// Balance pay is preselected only when the balance covers the default price; otherwise the
		// balance radio is disabled.
		if (User.get().getBalance() >= choseItem.getPrice()) {
			paymentTypeChooseGroup.check(R.id.balance_choice);
			payType = BALANCE;
			submitBtn.setEnabled(true);
		} else {
			paymentTypeChooseGroup.check(R.id.zhifubao_choice);
			payType = ZHIFUBAO;
			submitBtn.setEnabled(true);
			balanceChoice.setEnabled(false);
		}

		payTools = PayTools.getInstance(this);
		payTools.setOnPayResultLinstener(new PayTools.OnPayResultLinstener() {

			@Override
			public void paySuccessfullResult(int payType, String message) {
				ToastMaster.shortToast("购买成功");

				// The VIP flag is stored at once, then jzy050 fetches end time and status;
				// doWithPaidSuccess runs only when that reply arrives.
				User.get().storeIsVip(1);
				Request request = new Request(RequestHeader
						.create("jzy050"), null);

				asynRequest(request);
			}

			@Override
			public void faildPayResult(int payType, String message) {
				ToastMaster.shortToast(message);
			}
		});

		Utils.asynGetVipItems(this, false, false, new Utils.OnVipItemsLoadedListener() {

			@Override
			public void onVipItemsLoaded(List<VipItem> vipItems) {
				vipGridLayout.setVipItems(vipItems);
				// pos is -1 when no loaded item equals the placeholder, leaving the prices from
				// onCreate and the description as they were.
				int pos = vipItems.indexOf(choseItem);
				if (pos > -1) {
					descriptionView
							.setText(vipItems.get(pos).getDesc_content());
					originalPriceView.setText(Utils.formartRmb(vipItems.get(pos)
							.getOld_price()));
					priceView.setText(Utils.formartRmb(vipItems.get(pos)
							.getPrice()));
				}
				// The grid selection follows choseItem's month count whether or not a loaded item
				// matched.
				vipGridLayout.checkVipCount(choseItem.getVip_number());
			}
		});

		Request myWallet = new Request(
				RequestHeader.create("jzy021"),
				new PageableRequestBody());
		asynRequest(myWallet);
	}

	private void doWithPaidSuccess() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Wallet reply: stores the balance figures in User and rechecks whether balance pay still
		// covers the price.
		if (request.getMethod() == "jzy021") {
			MyWalletResponse resp = (MyWalletResponse) result.getData();
			User.get().storeBalance(resp.getBalance());
			User.get().storeRoseNumber(resp.getRose_number());
			User.get().storeBlockMoney(resp.getBlocked_money());
			User.get().storeRoseValuation(resp.getRose_valuation());
			balenceView
					.setText("可用余额"
							+ Utils.ifShowDecimalPointYuan(Utils.floatSubFloat(
									resp.getBalance(), resp.getBlocked_money())));
			// after wallet return
			updateBalancePayEnable();
		} else if (request
				.getMethod() == "jzy046") {
			ToastMaster.popToast(this, "购买成功");
			// The balance purchase reply carries balance, blocked money, end time and status, so
			// this path finishes without jzy050.
			BuyVipResponse resp = (BuyVipResponse) result.getData();
			User.get().storeBalance(resp.getBalance());
			User.get().storeBlockMoney(resp.getBlocked_money());
			User.get().storeIsVip(1);
			User.get().storeEndTime(resp.getEnd_time());
			User.get().storeStatus(resp.getStatus());
			doWithPaidSuccess();
		} else if (request
				.getMethod() == "jzy047") {
			PayDataResponse response = (PayDataResponse) result.getData();
			payTools.payByZFB(response.getPayInfo());
		} else if (request.getMethod() == "jzy050") {
			VipExpiredTime time = (VipExpiredTime) result.getData();
			// The expiry decides the flag: an expired time stores 0, replacing the 1 set in the
			// pay listener.
			if (time.expired()) {
				User.get().storeIsVip(0);
			} else {

				User.get().storeIsVip(1);
			}
			User.get().storeStatus(time.getStatus());
			User.get().storeEndTime(time.getEnd_time());
			doWithPaidSuccess();
		}

	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// Only balance-pay failures get a toast: code -2 shows the server's cause message, -1 a
		// generic message, any other code nothing.
		if ("jzy046".equals(request.getMethod())) {
			if (error.getErrorCode() == -2) {
				ToastMaster.shortToast(error.getCauseMessage());
			} else if (error.getErrorCode() == -1) {
				ToastMaster.shortToast("操作失败，稍后再试试吧");
			}
		}

	}

	/**
	 * No extra is passed, so the screen always starts from the default VIP item.
	 */
	public static void launchForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, BuyVipActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.balance_choice) {
			payType = BALANCE;
		} else if (checkedId == R.id.zhifubao_choice) {
			payType = ZHIFUBAO;
		}
	}

	@Override
	public void onComplete(View v) {
		if (v.getId() == R.id.submit) {
			if (payType == BALANCE) {
				BuyVipRequest requestBody = new BuyVipRequest();
				requestBody.setVip_number(choseItem.getVip_number());
				Request request = new Request(
						RequestHeader
								.create("jzy046"),
						requestBody);
				asynRequest(request);
			} else if (payType == ZHIFUBAO) {
				BuyVipRequest requestBody = new BuyVipRequest();
				requestBody.setVip_number(choseItem.getVip_number());
				// three_type is set only on the jzy047 request.
				requestBody.setThree_type(0);
				Request request = new Request(
						RequestHeader
								.create("jzy047"),
						requestBody);
				asynRequest(request);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.balance_layout:
				paymentTypeChooseGroup.check(R.id.balance_choice);
				break;
			case R.id.zhifubao_layout:
				paymentTypeChooseGroup.check(R.id.zhifubao_choice);
				break;
			default:
				break;
			}
		}
		// Returning true claims the gesture for the row; only ACTION_DOWN changes the selected
		// method.
		return true;
	}

	@Override
	public void onVipChecked(VipItem item) {
		choseItem = item;
		// The price always follows the new item; description and original price change only when
		// the item has description text, otherwise the previous ones stay.
		priceView.setText(Utils.formartRmb(choseItem.getPrice()));
		if (!TextUtils.isEmpty(item.getDesc_content())) {
			descriptionView.setText(item.getDesc_content());
			originalPriceView.setText(Utils.formartRmb(item.getOld_price()));
			priceView.setText(Utils.formartRmb(item.getPrice()));
		}
		// A new price can exceed the balance, so the pay options are checked again.
		updateBalancePayEnable();
	}

	/**
	 * Enables balance pay when the balance covers the price; otherwise disables it and, if balance
	 * was selected, moves payType and the radio to ZHIFUBAO, e.g. balance 20 against price 30.
	 */
	private void updateBalancePayEnable() {
		// balance change when choose price;
		if (User.get().getBalance() >= choseItem.getPrice()) {
			balanceChoice.setEnabled(true);
		} else {
			balanceChoice.setEnabled(false);
			if (payType == BALANCE) {
				payType = ZHIFUBAO;
				paymentTypeChooseGroup.check(R.id.zhifubao_choice);
			}
		}
	}
}
