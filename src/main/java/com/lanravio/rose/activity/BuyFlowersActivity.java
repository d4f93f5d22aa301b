/*
 * Lets the user buy a rose package picked from a grid and pay either from the stored balance or
 * through PayTools. onCreate takes the starting package from the rose_item extra and preselects
 * balance pay only when User's balance covers the price. It then loads the grid items and
 * refreshes the wallet with jzy021. Submitting sends jzy015 for balance pay, or jzy016, whose pay
 * info is handed to payTools.payByZFB. Either success path stores new values in User and finishes
 * with RESULT_OK. payType and chooseItem are shared state that the radio group, the grid and
 * updateBalanePayEnable keep in step.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.request.BuyRoseRequest;
import com.lanravio.rose.api.request.PageableRequestBody;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.MyWalletResponse;
import com.lanravio.rose.api.response.PayDataResponse;
import com.lanravio.rose.pay.PayTools;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.FlowersGridLayout;
import com.lanravio.rose.widget.RadioGroup;

import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class BuyFlowersActivity extends NetworkActivity implements
		FlowersGridLayout.OnFlowersCheckedListener, RadioGroup.OnCheckedChangeListener,
		OnRippleCompleteListener, View.OnTouchListener {
	/**
	 * Values of payType; onComplete sends a request only for these two.
	 */
	public static final int ZHIFUBAO = 1;
	public static final int BALANCE = 2;
	private int payType;
	private RadioButton balanceChoice;
	private ViewGroup zhifubaoLayout;
	private ViewGroup balanceLayout;
	private FlowersGridLayout flowersGridLayout;
	private RadioGroup paymentTypeChooseGroup;
	/**
	 * Currently selected package; every price check and purchase request reads it, so it must be
	 * non-null from onCreate onward.
	 */
	private RoseItem chooseItem;
	private RippleButton submitBtn;
	private PayTools payTools;
	private TextView balenceView;
	private TextView priceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_flowers);
		setTitle("付款-购买鲜花");
		// The launcher must put a RoseItem under rose_item, because the next lines read its count
		// and price at once.
		chooseItem = (RoseItem) getIntent().getSerializableExtra("rose_item");
		priceView = (TextView) findViewById(R.id.price);
		flowersGridLayout = (FlowersGridLayout) findViewById(R.id.flowers_grid_layout);
		flowersGridLayout.checkRoseCount(chooseItem.getRose_number());
		priceView.setText(Utils
				.ifShowDecimalPointRMB(chooseItem.getPrice()));
		balenceView = ((TextView) findViewById(R.id.balance));
		// The shown amount is balance minus blocked money, e.g. 100 and 30 show 70; the pay-option
		// checks compare getBalance alone with the price.
		balenceView.setText("可用余额"
				+ Utils.ifShowDecimalPointYuan(Utils.floatSubFloat(User.get()
						.getBalance(), User.get().getBlockedMoney())));
		balanceChoice = ((RadioButton) findViewById(R.id.balance_choice));
		balanceLayout = (ViewGroup) findViewById(R.id.balance_layout);
		zhifubaoLayout = (ViewGroup) findViewById(R.id.zhifubao_layout);
		// set listener
		balanceLayout.setOnTouchListener(this);
		zhifubaoLayout.setOnTouchListener(this);
		flowersGridLayout.setOnFlowersCheckedListener(this);
		paymentTypeChooseGroup = (RadioGroup) findViewById(R.id.payment_type_choose_group);
		paymentTypeChooseGroup.setOnCheckedChangeListener(this);
		submitBtn = (RippleButton) findViewById(R.id.submit);
		submitBtn.setOnRippleCompleteListener(this);

		// Balance pay is preselected only when the balance covers the price, e.g. balance 50 and
		// price 30; otherwise the balance radio is disabled and the other method is checked.
		if (User.get().getBalance()>= chooseItem.getPrice()) {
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
		// Called by PayTools after the external payment. The local rose count is raised by the
		// package size before finishing, because this path gets no wallet reply.
		payTools.setOnPayResultLinstener(new PayTools.OnPayResultLinstener() {

			@Override
			public void paySuccessfullResult(int payType, String message) {
				ToastMaster.shortToast("购买成功");
				User.get().storeRoseNumber(
						User.get().getRoseNumber()
								+ chooseItem.getRose_number());
				doWithPaidSuccess();
			}

			@Override
			public void faildPayResult(int payType, String message) {
				ToastMaster.shortToast(message);
			}
		});

		// When items arrive, setFlowers replaces the grid contents and the chosen count is checked
		// again so the starting package stays selected.
		Utils.asynGetRoseItems(this, false, false,
				new Utils.OnRoseItemsLoadedListener() {
					@Override
					public void onRoseItemsLoaded(List<RoseItem> roseItems) {
						flowersGridLayout.setFlowers(roseItems);
						flowersGridLayout.checkRoseCount(chooseItem
								.getRose_number());
					}
				});

		// Wallet refresh; its reply updates User and may disable balance pay through
		// updateBalanePayEnable.
		Request myWallet = new Request(
				RequestHeader.create("jzy021"),
				new PageableRequestBody());
		asynRequest(myWallet);
	}

	private void doWithPaidSuccess() {
		Intent data = new Intent();
		// A caller started through launchForResult gets RESULT_OK only after a paid purchase.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Each branch matches one of the three request methods this screen sends.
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
			updateBalanePayEnable();
		} else if (request.getMethod() == "jzy015") {
			// Balance pay is settled by this reply, which carries the new balance, rose count and
			// blocked money to store.
			PayDataResponse resp = (PayDataResponse) result.getData();
			User.get().storeBalance(resp.getBalance());
			User.get().storeRoseNumber(resp.getRose_number());
			User.get().storeBlockMoney(resp.getBlocked_money());
			ToastMaster.popToast(this, "购买成功");
			doWithPaidSuccess();

		} else if (request.getMethod() == "jzy016") {
			// The reply's pay info goes to payTools.payByZFB; the outcome arrives later in the
			// listener set in onCreate.
			PayDataResponse response = (PayDataResponse) result.getData();
			payTools.payByZFB(response.getPayInfo());

		}
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// Only balance-pay failures get a toast: code -2 shows the server's cause message, -1 a
		// generic message, any other code nothing.
		if ("jzy015".equals(request.getMethod())) {
			if (error.getErrorCode() == -2) {
				ToastMaster.shortToast(error.getCauseMessage());
			} else if (error.getErrorCode() == -1) {
				ToastMaster.shortToast("操作失败，稍后再试试吧");
			}
		}

	}

	/**
	 * The item travels as a Serializable extra that onCreate reads back under rose_item.
	 */
	public static void launchForResult(Activity context, int requestCode,
			RoseItem item) {
		Intent intent = new Intent(context, BuyFlowersActivity.class);
		intent.putExtra("rose_item", item);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onFlowersCheckedListener(RoseItem item) {
		chooseItem = item;
		priceView.setText(Utils
				.ifShowDecimalPointRMB(chooseItem.getPrice()));
		// A new price can exceed the balance, so the pay options are checked again.
		updateBalanePayEnable();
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
				// The purchase request carries only the rose count of the chosen package, not its
				// price.
				BuyRoseRequest requestBody = new BuyRoseRequest();
				requestBody.setRose_number(chooseItem.getRose_number());
				Request request = new Request(
						RequestHeader
								.create("jzy015"),
						requestBody);
				asynRequest(request);
			} else if (payType == ZHIFUBAO) {
				BuyRoseRequest requestBody = new BuyRoseRequest();
				requestBody.setRose_number(chooseItem.getRose_number());
				// three_type is set to "0" only on the jzy016 request.
				requestBody.setThree_type("0");
				Request request = new Request(
						RequestHeader
								.create("jzy016"),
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

	/**
	 * Enables balance pay when the balance covers the price; otherwise disables it and, if balance
	 * was selected, moves payType and the radio to ZHIFUBAO. E.g. balance 20 and price 30 with
	 * balance selected switches to ZHIFUBAO.
	 */
	private void updateBalanePayEnable() {
		// balance change when choose price;
		if (User.get().getBalance() >= chooseItem.getPrice()) {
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
