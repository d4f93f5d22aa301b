/*
 * Drives the user's own home tab. It shows profile, balance, flower, post and reply figures read
 * from the User singleton, and it sends taps on each entry to the matching screen. The fragment
 * registers as an observer of User in onCreate and removes itself in onDestroy, and both update()
 * and onResume() redraw through updateUI(). A pull-to-refresh calls requestApi(), which hands the
 * response to User; a redraw follows only if User then notifies its observers. Visitors see a
 * reduced layout and every member entry sends them to login, while logout replaces the session
 * with a newly created visitor account.
 */
package com.lanravio.rose.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.IoUtil;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.LoadingDialog;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.AddressListActivity;
import com.lanravio.rose.activity.EvaluationActivity;
import com.lanravio.rose.activity.GoodsManagerActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MyFlowersActivity;
import com.lanravio.rose.activity.MyWalletActivity;
import com.lanravio.rose.activity.OrderManagerActivity;
import com.lanravio.rose.activity.PostOrReplyActivity;
import com.lanravio.rose.activity.PrivacyListManagerActivity;
import com.lanravio.rose.activity.ProfileActivity;
import com.lanravio.rose.activity.TaskListActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.UserInfo;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.SimpleStyleDialog;
import com.lanravio.rose.xmpp.XmppClient;

import java.util.Observable;
import java.util.Observer;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

/**
 * Acts as a java.util.Observer of User and as the ripple-completion listener for every tappable
 * entry, so taps are handled in onComplete once the ripple finishes.
 */
public class MyHomeFragment extends NetworkFragment implements Observer, OnRippleCompleteListener, View.OnClickListener {
    private RemoteImageView myAvatarIv;
    private ImageView editMyDataIv;
    private TextView myAreaTv;
    private TextView myAgeTv;
    private TextView myProfessionTv;
    private TextView mySignTv;
    private TextView myBalanceTv;
    private TextView myFlowersCountTv;
    private RippleButton logoutBtn;
    private RippleButton loginBtn;
    private LinearRippleView clearCacheLay;
    private LinearRippleView blacklistManagerLay;
    private LinearLayout homePagerLayout;
    private LinearLayout walletLayout;

    private RippleView editLay;
    private LinearRippleView myHomePageLay;
    private LinearRippleView myWalletLay;
    private LinearRippleView myFlowersLay;
    private LinearRippleView getFlowersLay;
    private LinearRippleView myGoodsManagerLay;
    private LinearRippleView myOrderManagerLay;
    private LinearRippleView myEvaluationLay;
    private LinearRippleView myAddressLay;
    private LinearRippleView myPostLay;
    private LinearRippleView myReplyLay;

    private TextView myOrderManagerTv;
    private TextView myPostCountTv;
    private TextView myReplyCountTv;

    private RelativeLayout visitorLay;

    private LoadingDialog loadingDialog;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Snapshots taken by updateUI; onComplete branches on isVisitor, so it reflects the account as
     * of the last redraw rather than reading User at tap time.
     */
    private boolean isVisitor;
    private boolean isLady = false;
    private View spaceView;

    /**
     * Static, so the 1.5-second throttle in isFastRefresh is shared by every instance of this
     * fragment for as long as the class stays loaded.
     */
    private static long lastClickTime;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_my_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy, so User stops holding this fragment once it is
        // destroyed.
        User.get().addObserver(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);

        getSupportedActionBar().getLeftView().setVisibility(View.GONE);
        myAvatarIv = ((RemoteImageView) contentView.findViewById(R.id.my_avatar_iv));
        editMyDataIv = ((ImageView) contentView.findViewById(R.id.edit_my_data_iv));
        myAreaTv = ((TextView) contentView.findViewById(R.id.my_area_tv));
        myAgeTv = ((TextView) contentView.findViewById(R.id.my_age_tv));
        myProfessionTv = ((TextView) contentView.findViewById(R.id.my_profession_tv));
        mySignTv = ((TextView) contentView.findViewById(R.id.my_sign_tv));
        myBalanceTv = ((TextView) contentView.findViewById(R.id.my_balance_tv));
        myFlowersCountTv = ((TextView) contentView.findViewById(R.id.my_flowers_count_tv));
        logoutBtn = ((RippleButton) contentView.findViewById(R.id.logout_btn));

        myOrderManagerTv = ((TextView) contentView.findViewById(R.id.my_order_manager_tv));

        editLay = (RippleView) contentView.findViewById(R.id.edit_lay);
        myHomePageLay = (LinearRippleView) contentView.findViewById(R.id.my_home_page_lay);
        myWalletLay = (LinearRippleView) contentView.findViewById(R.id.my_wallet_lay);
        myFlowersLay = (LinearRippleView) contentView.findViewById(R.id.my_flowers_lay);
        getFlowersLay = (LinearRippleView) contentView.findViewById(R.id.get_flowers_lay);
        myGoodsManagerLay = (LinearRippleView) contentView.findViewById(R.id.my_goods_manager_lay);
        myOrderManagerLay = (LinearRippleView) contentView.findViewById(R.id.my_order_manager_lay);
        myEvaluationLay = (LinearRippleView) contentView.findViewById(R.id.my_evaluation_lay);
        myAddressLay = (LinearRippleView) contentView.findViewById(R.id.my_address_lay);
        clearCacheLay = (LinearRippleView) contentView.findViewById(R.id.clear_cache_lay);
        blacklistManagerLay = (LinearRippleView) contentView.findViewById(R.id.blacklist_manager_lay);
        myPostLay = (LinearRippleView) contentView.findViewById(R.id.my_post_lay);
        myReplyLay = (LinearRippleView) contentView.findViewById(R.id.my_reply_lay);

        spaceView = contentView.findViewById(R.id.space_view);

        myPostCountTv = (TextView) contentView.findViewById(R.id.my_post_count_tv);
        myReplyCountTv = (TextView) contentView.findViewById(R.id.my_reply_count_tv);

        homePagerLayout = (LinearLayout) contentView.findViewById(R.id.home_pager_layout);
        walletLayout = (LinearLayout) contentView.findViewById(R.id.wallet_layout);

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refresh_lay);
        refreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        // Offsets are in pixels: the spinner starts 160 px above the top edge and comes to rest at
        // the top, with no scale animation because the first argument is false.
        refreshLayout.setProgressViewOffset(false, -160, 0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing is skipped for a user who is not validated, or when the pull comes
                // within 1.5 s of the previous one. setRefreshing(false) is needed in that branch,
                // or the spinner would keep turning with no request left to stop it.
                if(!User.get().isValidated() || isFastRefresh()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    requestApi();
                }
            }
        });

        visitorLay = (RelativeLayout) contentView.findViewById(R.id.visitor_lay);
        loginBtn = (RippleButton) contentView.findViewById(R.id.login_btn);

        myHomePageLay.setOnRippleCompleteListener(this);
        myWalletLay.setOnRippleCompleteListener(this);
        myFlowersLay.setOnRippleCompleteListener(this);
        getFlowersLay.setOnRippleCompleteListener(this);
        myGoodsManagerLay.setOnRippleCompleteListener(this);
        myOrderManagerLay.setOnRippleCompleteListener(this);
        myEvaluationLay.setOnRippleCompleteListener(this);
        myAddressLay.setOnRippleCompleteListener(this);
        clearCacheLay.setOnRippleCompleteListener(this);
        logoutBtn.setOnRippleCompleteListener(this);
        editLay.setOnRippleCompleteListener(this);
        loginBtn.setOnRippleCompleteListener(this);
        blacklistManagerLay.setOnRippleCompleteListener(this);
        myPostLay.setOnRippleCompleteListener(this);
        myReplyLay.setOnRippleCompleteListener(this);

        // Created once per inflation and shown only while the disk cache is being cleared.
        loadingDialog = new LoadingDialog(getActivity());

        // Draws the current User state at once instead of waiting for the first observer
        // notification.
        updateUI();
    }

    /** Returns true when called again within 1.5 seconds of the previous call. */
    public static boolean isFastRefresh() {
        // The timestamp is stored even when the call counts as fast, so pulls repeated every
        // second keep being rejected. The first call compares against 0 and returns false.
        // Example: calls at 10000 ms and 11200 ms give a delta of 1200, which is at most 1500, so
        // the second returns true.
        long nowTime = System.currentTimeMillis();
        long deltaTime = nowTime - lastClickTime;
        lastClickTime = nowTime;
        return (deltaTime <= 1500);
    }

    /**
     * Re-reads every value from User on each call, so it can run any number of times. It needs the
     * views bound in onInflateView and an attached activity for getResources and getActivity.
     */
    private void updateUI() {
        isVisitor = User.get().isVisitor();
        isLady = User.get().isFemale();
        // Visitors get a fixed title string; members get their nickname.
        setTitle(isVisitor ? "游客" : User.get().getNickname());
        // The visitor branch hides every member-only section, including the logout button, and
        // shows visitorLay with its login button.
        if(isVisitor) {
            editLay.setVisibility(View.GONE);
            homePagerLayout.setVisibility(View.GONE);
            walletLayout.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
            myGoodsManagerLay.setVisibility(View.GONE);
            myEvaluationLay.setVisibility(View.GONE);
            myAddressLay.setVisibility(View.GONE);
            myOrderManagerLay.setVisibility(View.GONE);

            logoutBtn.setVisibility(View.GONE);

            visitorLay.setVisibility(View.VISIBLE);
        } else {
            visitorLay.setVisibility(View.GONE);

            editLay.setVisibility(View.VISIBLE);
            homePagerLayout.setVisibility(View.VISIBLE);
            walletLayout.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
            myOrderManagerLay.setVisibility(View.VISIBLE);

            logoutBtn.setVisibility(View.VISIBLE);

            myAvatarIv.setBitmapTransformation(new RoundImageProcessor(getActivity()));
            // Non-female members get the address list and the my_order label. Female members get
            // goods management and evaluations instead, with the order_manager label.
            if(!isLady) {
                myGoodsManagerLay.setVisibility(View.GONE);
                myEvaluationLay.setVisibility(View.GONE);
                myAddressLay.setVisibility(View.VISIBLE);

                myOrderManagerTv.setText(getResources().getString(R.string.my_order));
            } else {
                myAddressLay.setVisibility(View.GONE);
                myGoodsManagerLay.setVisibility(View.VISIBLE);
                myEvaluationLay.setVisibility(View.VISIBLE);

                myOrderManagerTv.setText(getResources().getString(R.string.order_manager));
            }

            // The placeholder drawable depends on the gender flag and is shown while the avatar
            // URI loads.
            myAvatarIv.setImageUri(isLady ? R.drawable.icon_avatar_chat_female_b : R.drawable.icon_avatar_chat_male_b, User.get().getAvatar());
            myAreaTv.setText(User.get().getArea());
            myProfessionTv.setText(User.get().getOccupation());
            mySignTv.setText(User.get().getSign());
            // The amount shown is Utils.floatSubFloat applied to the balance and the blocked
            // money, formatted by Utils.ifShowDecimalPointYuan after a fixed prefix.
            myBalanceTv.setText("剩余" + Utils.ifShowDecimalPointYuan(Utils.floatSubFloat(User.get().getBalance(), User.get().getBlockedMoney())));
            myAgeTv.setText(Utils.getAgeByBirthdayString(User.get().getAge()));
        }
        // These three counters are set outside both branches, so visitors see them too.
        myFlowersCountTv.setText(String.format(getString(R.string.my_flowers_count), User.get().getRoseNumber()));
        myPostCountTv.setText(User.get().getPostCounts());
        myReplyCountTv.setText(User.get().getReplyCounts());
    }

    /**
     * Sends a request with no body under a fixed header code straight to the shared executor
     * rather than through asynRequest. No loading dialog shows, and the result does not pass
     * through NetworkFragment's isAdded filter. Both callbacks stop the spinner.
     */
    private void requestApi() {
        Request request = new Request(RequestHeader.create("jzy054"), null);

        HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> resposne) {
                // The payload is cast to UserInfo and stored in User; any observer notification
                // from User then reaches update().
                UserInfo resp = (UserInfo) resposne.getData();
                refreshLayout.setRefreshing(false);
                User.get().storeFromUserInfoInHomePage(resp);
            }

            @Override
            public void onError(HttpError httpError) {
                // Errors only stop the spinner; the values already on screen stay as they were.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reached through User's notifications, possibly while the fragment is detached. The isAdded
     * check keeps updateUI from calling getResources or getActivity without an activity.
     */
    @Override
    public void update(Observable observable, Object data) {
        try {
            if(isAdded()) {
                updateUI();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Redraws on every return to the foreground, so User changes made while another screen was in
     * front appear even if no notification arrived.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isAdded()) {
            updateUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        User.get().deleteObserver(this);
    }

    /**
     * Every entry except clear-cache and login checks the cached isVisitor flag and sends visitors
     * to LoginActivity instead of the target. Clear-cache and logout act only when the positive
     * button of their confirmation dialog is pressed.
     */
    @Override
    public void onComplete(View v) {
        Dialog dialog;
        switch(v.getId()) {
            case R.id.edit_lay:
                if(!isVisitor) ProfileActivity.launch(getActivity());
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.my_home_page_lay:
                if(!isVisitor) UserHomeActivity.launch(getActivity(), User.get().getId(), User.get().getNickname(), User.get().isFemale());
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.my_post_lay:
                if(!isVisitor) PostOrReplyActivity.launch(getActivity(), User.get().getId(), User.get().getNickname(), PostOrReplyActivity.POST);
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.my_reply_lay:
                if(!isVisitor) PostOrReplyActivity.launch(getActivity(), User.get().getId(), User.get().getNickname(), PostOrReplyActivity.REPLY);
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.my_wallet_lay:
                if(!isVisitor) MyWalletActivity.launch(getActivity());
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.my_flowers_lay:

                if(!isVisitor) MyFlowersActivity.launch(getActivity());
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.get_flowers_lay:

                if(!isVisitor) TaskListActivity.launch(getActivity());
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.my_goods_manager_lay:

                if(!isVisitor) GoodsManagerActivity.launch(getActivity());
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.my_order_manager_lay:
                if(!isVisitor) OrderManagerActivity.launch(getActivity());
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.my_evaluation_lay:

                if(!isVisitor) EvaluationActivity.launch(getActivity(), true, User.get().getId());
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.my_address_lay:
                // Started for a result with request code 0 and a null third argument.
                if(!isVisitor) AddressListActivity.launchForResult(getActivity(), 0, null);
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.clear_cache_lay:
                dialog = new SimpleStyleDialog(getActivity(), "确认清空缓存文件?");
                ((SimpleStyleDialog) dialog).setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // The background clear runs only when the disk cache has a positive size.
                        // Otherwise the success toast appears at once, with no task started.
                        if(Utils.sizeOfDiskCache() > 0) {
                            loadingDialog.show();
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Deletion runs on a worker thread, so the UI stays responsive
                                    // while the loading dialog shows.
                                    IoUtil.clearDir(Utils.getDiskCachePath(null));
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // Dismissed before the isAdded check so the dialog is closed
                                    // either way. The toast needs an attached activity, which may
                                    // be gone by the time the task finishes.
                                    loadingDialog.dismiss();
                                    if(isAdded()) ToastMaster.popCenterTips(getActivity(), "清理缓存成功");
                                }
                            }.execute();
                        } else {
                            if(isAdded()) ToastMaster.popCenterTips(getActivity(), "清理缓存成功");
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.blacklist_manager_lay:
                if(!isVisitor) PrivacyListManagerActivity.launch(getActivity());
                else LoginActivity.launch(getActivity(), false);
                break;
            case R.id.logout_btn:
                dialog = new SimpleStyleDialog(getActivity(), "确定退出登录吗？");
                ((SimpleStyleDialog) dialog).setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Logout first obtains new visitor credentials, and the current session is
                        // cleared only on success. A failed creation shows a toast and leaves the
                        // session as it was.
                        Utils.createVisitorAccount(new Utils.OnVisitorAccountCreatedListener() {
                            @Override
                            public void onVistorAccountCreated(String id, String password) {
                                // The new id and password are stored after loginOut and before the
                                // XMPP login, which reads them back through User.get().
                                Utils.loginOut();
                                User.get().storeId(id);
                                User.get().storeXmppPassword(password);
                                // The XMPP client is obtained asynchronously; login is issued once
                                // it is available, with a null listener.
                                RoseApplication.getInstance().asynGetXmppClient(new RoseApplication.XmppClientCreatedListener() {
                                    @Override
                                    public void onXmppClientCreated(XmppClient xmppClient) {
                                        xmppClient.login(User.get().getId(), User.get().getXmppPassword(), null);
                                    }
                                });
                            }

                            @Override
                            public void onCreateFailed(String reason) {
                                ToastMaster.popToast(getActivity(), "退出登录失败");
                            }
                        });
                    }
                });
                dialog.show();
                break;
            case R.id.login_btn:
                LoginActivity.launch(getActivity(), false);
                break;
        }
    }
}
