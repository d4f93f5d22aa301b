/*
 * Shows the signed-in user's wallet: the available balance, any frozen amount, and roses with
 * their value. It also offers cash withdrawal and, depending on User.get().isFemale(), either
 * turning all roses into cash or buying flowers. On create it finds the views and sends a jzy021
 * request; doStuffWithResult stores the response figures in User and calls refreshUI, and failures
 * redraw from the cached User figures. Converting roses sends jzy040, and its success sends jzy021
 * again to reload. Withdrawal and rose purchase run in other activities whose results return
 * through onActivityResult and also end in refreshUI, so User is the shared store of wallet
 * figures.
 */
package com.lanravio.rose.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.RoseToBalanceRequest;
import com.lanravio.rose.api.response.MyWalletResponse;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.SendFlowerDialog;
import com.lanravio.rose.widget.SimpleStyleDialog;

import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

/**
 * 我的钱包
 */
public class MyWalletActivity extends NetworkActivity implements OnRippleCompleteListener {
    /**
     * Request code given to BuyFlowersActivity.launchForResult and checked in onActivityResult; it
     * differs from TAKE_CASH_CODE so the two returning results can be told apart.
     */
    private static final int BUY_ROSE = 0x111;
    private static final int TAKE_CASH_CODE = 0x10;
    private TextView balanceTv, freezeAmountTv, roseCountTv, worthAmountTv;
    private RippleButton roseToCashBtn, drawCash;
    /**
     * Created on the first showSendFlower and reused afterwards; onActivityResult dismisses it
     * after a purchase if it exists.
     */
    private SendFlowerDialog sendFlDialog;
    private TextView flLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // initView must run before initData because the request callbacks call refreshUI, which
        // writes to the views found in initView.
        initView();
        initData();
    }

    private void initView() {
        balanceTv = (TextView) findViewById(R.id.balance_tv);
        freezeAmountTv = (TextView) findViewById(R.id.freeze_amount_tv);
        drawCash = (RippleButton) findViewById(R.id.cash_withdrawal_btn);
        roseCountTv = (TextView) findViewById(R.id.rose_count_tv);
        worthAmountTv = (TextView) findViewById(R.id.worth_amount_tv);
        roseToCashBtn = (RippleButton) findViewById(R.id.rose_to_cash_btn);
        flLanguage= (TextView) findViewById(R.id.fl_language_tv);
        // A non-female user gets the language line instead of the rose count, and the same button
        // is relabelled as purchase; onComplete uses the same check to decide whether this button
        // converts roses or opens the flower dialog.
        if (!User.get().isFemale()){
            flLanguage.setVisibility(View.VISIBLE);
            roseCountTv.setVisibility(View.GONE);
            roseToCashBtn.setText(getString(R.string.purbuy));
        }else {
            // The initial enabled state comes from the cached rose number, so the button is right
            // before the jzy021 response arrives; refreshUI sets it again later.
            if (User.get().getRoseNumber() > 0){
                roseToCashBtn.setEnabled(true);
            }else {
                roseToCashBtn.setEnabled(false);
            }
            roseCountTv.setVisibility(View.VISIBLE);
        }
        drawCash.setOnRippleCompleteListener(this);
        roseToCashBtn.setOnRippleCompleteListener(this);
    }

    private void initData() {
        setTitle(R.string.my_wallet);
        setRightActionText(R.string.trading_detail);
        // Sent with no body; doStuffWithResult reads balance, blocked money, rose number and rose
        // valuation from its response.
        Request request = new Request(RequestHeader.create("jzy021"), null);
        asynRequest(request);
    }

    /**
     * The balance line shows balance minus blockMoney. Example: balance 120.5 and blockMoney 20.5
     * show 100, the frozen line shows 20.5, and withdrawal is enabled because 100 is not below 1.
     * roseCount only drives the button; the displayed rose count is read from User.
     */
    private void refreshUI(float balance, float blockMoney, int roseCount) {
        balanceTv.setText(Utils.ifShowDecimalPointYuan(Utils.floatSubFloat(balance, blockMoney)));
        if (blockMoney <= 0) {//冻结金额
            freezeAmountTv.setVisibility(View.GONE);
        } else {
            freezeAmountTv.setVisibility(View.VISIBLE);
            freezeAmountTv.setText("冻结金额：" + Utils.ifShowDecimalPointYuan(blockMoney));
        }
        //可提现金额
        if (balance - blockMoney < 1) {
            drawCash.setEnabled(false);
        } else {
            drawCash.setEnabled(true);
        }
        if (User.get().isFemale()) {
            // For female users the worth field shows the rose valuation in yuan.
            roseCountTv.setText(String.format(getString(R.string.duo), User.get().getRoseNumber()));
            worthAmountTv.setText(Utils.ifShowDecimalPointYuan(User.get().getRoseValuation()));
            if (roseCount > 0) {
                roseToCashBtn.setEnabled(true);
            } else {//没有可以兑换的鲜花
                roseToCashBtn.setEnabled(false);
            }
        } else {
            // For other users the worth field shows the rose number in the R.string.duo format
            // instead of a money value.
            worthAmountTv.setText(String.format(getString(R.string.duo), User.get().getRoseNumber()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled return leaves the screen unchanged.
        if(resultCode==RESULT_OK){
            // TakeCashActivity returns the new balance in "result" and the frozen amount in
            // "freeze_amount", and a missing extra reads as 0. They are stored in User first so
            // the 50 check in onComplete uses the new figures.
            if (requestCode == TAKE_CASH_CODE && data != null) {
                float balance = data.getFloatExtra("result", 0.0f);
                float blockMoney = data.getFloatExtra("freeze_amount", 0.0f);
                User.get().storeBlockMoney(blockMoney);
                User.get().storeBalance(balance);
                refreshUI(balance, blockMoney, User.get().getRoseNumber());
            }
            // Rose purchase does not return values in the Intent, so the UI is redrawn from User.
            // A wallet recreated meanwhile has no flower dialog to close.
            if (requestCode==BUY_ROSE){
                refreshUI(User.get().getBalance(), User.get().getBlockedMoney(), User.get().getRoseNumber());
                if (sendFlDialog != null) sendFlDialog.dismiss();
            }
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActionBarItemClick(View view, int position) {
        super.onActionBarItemClick(view, position);
        // Position 1 is the right-hand action set in initData, which opens the trading records.
        if (position == 1) {
            TradingRecordActivity.launch(this);
        }
    }

    @Override
    public void onComplete(View v) {
        switch (v.getId()) {
            case R.id.cash_withdrawal_btn:
                // The fast double-click check drops repeated taps so only one withdrawal screen or
                // dialog opens.
                if (!ViewUtils.isFastDoubleClick()) {
                    // The threshold applies to balance minus blocked money, and 50 is also
                    // formatted into the toast. Example: balance 80 and blocked 40 give 40, which
                    // is below 50, so the toast is shown.
                    if (User.get().getBalance() - User.get().getBlockedMoney() < 50) {
                        ToastMaster.shortToast(String.format(getString(R.string.take_cash_count_insufficient), 50f));
                    } else {
                        // Withdrawal opens only with a bound phone number; its result returns
                        // under TAKE_CASH_CODE.
                        if (!TextUtils.isEmpty(User.get().getPhoneNumber())){
                            TakeCashActivity.launchForReult(this, TAKE_CASH_CODE);
                        }else {
                            ToastMaster.shortToast("绑定手机后才能使用提现功能");
                        }
                    }
                }
                break;
            case R.id.rose_to_cash_btn:
                if (!ViewUtils.isFastDoubleClick()) {
                    if (User.get().isFemale()) {
                        SimpleStyleDialog dialog = new SimpleStyleDialog(this, "确定要将所有鲜花兑换成现金吗");
                        dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                RoseToBalanceRequest body = new RoseToBalanceRequest();
                                // Converts the whole rose count cached in User, which the jzy021
                                // response last updated.
                                body.setRose_number(User.get().getRoseNumber());
                                Request request = new Request(RequestHeader.create("jzy040"), body);
                                // Handled in the jzy040 branch of doStuffWithResult, which reloads
                                // the wallet.
                                asynRequest(request);
                            }
                        });
                        dialog.show();
                    } else {
                        showSendFlower(false);//显示去赠送鲜花页面
                    }
                }
                break;
        }
    }

    private void showSendFlower(boolean showOpenVip) {
        // The dialog is built only once, so showOpenVip takes effect only on that first creation.
        if (sendFlDialog == null) sendFlDialog = new SendFlowerDialog(this, showOpenVip);
        // The dialog is filled and shown only when the rose items arrive non-null; a null list
        // leaves it hidden.
        Utils.asynGetRoseItems(this, true, false, new Utils.OnRoseItemsLoadedListener() {
            @Override
            public void onRoseItemsLoaded(List<RoseItem> roseItems) {
                if (roseItems != null) {
                    sendFlDialog.setData(roseItems, User.get().getRoseNumber());
                    sendFlDialog.show();
                }
            }
        });
        // Picking an item opens BuyFlowersActivity under BUY_ROSE; onActivityResult then redraws
        // from User and closes this dialog.
        sendFlDialog.setOnFlowerItemClickListener(new SendFlowerDialog.OnFlowerItemClickListener() {
            @Override
            public void onFLowerItemClick(RoseItem item) {
                BuyFlowersActivity.launchForResult(MyWalletActivity.this, BUY_ROSE, item);
            }
        });
    }


    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        super.doStuffWithResult(request, result);
        if ("jzy021".equals(request.getMethod())) {
            MyWalletResponse resp = (MyWalletResponse) result.getData();
            // With no response data the UI is still filled, using the figures cached in User.
            if (resp != null) {
                User.get().storeRoseValuation(resp.getRose_valuation());
                User.get().storeBalance(resp.getBalance());
                User.get().storeBlockMoney(resp.getBlocked_money());
                User.get().storeRoseNumber(resp.getRose_number());
                refreshUI(resp.getBalance(), resp.getBlocked_money(), resp.getRose_number());
            }else {
                refreshUI(User.get().getBalance(), User.get().getBlockedMoney(), User.get().getRoseNumber());
            }
        } else if ("jzy040".equals(request.getMethod())) {
            // After conversion the wallet is requested again so the balance and rose count match
            // the server, and the server message is shown as a toast.
            Request requestApi = new Request(RequestHeader.create("jzy021"), null);
            asynRequest(requestApi);
            ToastMaster.shortToast(result.getMessage());
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        if ("jzy021".equals(request.getMethod())) {
            // If the wallet load fails, the cached User figures are shown instead of leaving the
            // views empty.
            refreshUI(User.get().getBalance(), User.get().getBlockedMoney(), User.get().getRoseNumber());
        } else if ("jzy040".equals(request.getMethod())) {
            // A failed conversion shows a message only when the server answered; other failures
            // show nothing from here.
            if (error.isServerRespondedError()) {
                ToastMaster.shortToast(error.getCauseMessage());
            }
        }
    }
}
