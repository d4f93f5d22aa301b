/*
 * Edits the signed-in user's profile. Each row opens an editor, picker or dialog, and each text or
 * date change is shown at once, sent to the server and stored on the shared User object. Row taps
 * arrive through onComplete and editor results come back through onActivityResult. The avatar goes
 * from the inherited photo picker through onPhotoCut to an upload, and the upload's reply in
 * doStuffWithResult stores the server path. Between onCreate and onDestroy the activity observes
 * the User singleton, so any notified change reruns updateVipEndTime, which redraws both the VIP
 * and the video-verification labels.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.Constants;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.api.entity.FileItem;
import com.lanravio.rose.api.request.ComplateProfileRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestForUpload;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.UploadFileList;
import com.lanravio.rose.api.response.Response;
import com.lanravio.rose.api.response.UploadFiles;
import com.lanravio.rose.api.response.VipExpiredTime;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.Utils;

import ics.datepicker.ICSDatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class ProfileActivity extends PhotoPickingActivity
        implements OnRippleCompleteListener, Observer {

    /**
     * Request codes passed to EditAcivity and matched in onActivityResult; they must stay distinct
     * from one another and from the province request code so each result reaches the right branch.
     */
    public static final int EDIT_NICKNAME = 0xFF;
    public static final int EDIT_SIGN = 0xEE;
    public static final int EDIT_PROFESSION = 0xE2;

    private RemoteImageView avatarView;
    private LinearRippleView avatarLayout, nicknameLayout, areaLayout,
            professionalLayout, videoLayout;
    private TextView nicknameView, areaView, professionalView, ageView, vipTv;
    private TextView videoTv;
    private LinearLayout videoPlayLayout;

    private LinearRippleView vipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        setTitle(R.string.edit_user_data);

        // Paired with deleteObserver in onDestroy; from here on update() redraws the VIP and video
        // labels whenever User notifies its observers.
        User.get().addObserver(this);

        avatarView = (RemoteImageView) findViewById(R.id.avatar_iv);
        avatarView.setBitmapTransformation(new RoundImageProcessor(this));
        avatarView.setDefaultImageResource(
                User.get().isFemale() ? R.drawable.icon_avatar_chat_female_b
                        : R.drawable.icon_avatar_chat_male_b);
        avatarLayout = (LinearRippleView) findViewById(R.id.avatar_layout);

        nicknameLayout = (LinearRippleView) findViewById(R.id.nickname_layout);
        nicknameView = (TextView) findViewById(R.id.nickname_tv);
        signView = (TextView) findViewById(R.id.sign_tv);
        signLayout = (LinearRippleView) findViewById(R.id.sign_layout);
        areaView = (TextView) findViewById(R.id.area_tv);
        areaLayout = (LinearRippleView) findViewById(R.id.area_layout);

        ageLayout = (LinearRippleView) findViewById(R.id.age_layout);
        ageView = (TextView) findViewById(R.id.age_tv);

        professionalLayout = (LinearRippleView) findViewById(
                R.id.professional_layout);
        professionalView = (TextView) findViewById(R.id.professional_tv);
        vipLayout = (LinearRippleView) findViewById(R.id.vip_layout);
        vipTv = (TextView) findViewById(R.id.vip_tv);
        videoLayout = (LinearRippleView) findViewById(R.id.video_layout);
        videoTv = (TextView) findViewById(R.id.video_tv);
        videoPlayLayout = (LinearLayout) findViewById(
                R.id.video_play_layout);

        avatarLayout.setOnRippleCompleteListener(this);
        nicknameLayout.setOnRippleCompleteListener(this);
        signLayout.setOnRippleCompleteListener(this);
        areaLayout.setOnRippleCompleteListener(this);
        ageLayout.setOnRippleCompleteListener(this);
        professionalLayout.setOnRippleCompleteListener(this);
        vipLayout.setOnRippleCompleteListener(this);
        videoLayout.setOnRippleCompleteListener(this);

        avatarView.setImageUri(
                User.get().isFemale() ? R.drawable.icon_avatar_chat_female_b
                        : R.drawable.icon_avatar_chat_male_b,
                User.get().getAvatar());

        nicknameView.setText(User.get().getNickname());
        signView.setText(User.get().getSign());
        areaView.setText(User.get().getArea());
        // The age row shows the stored date text that onPickDate writes and that is parsed below
        // as yyyy-MM-dd, not a computed number of years.
        ageView.setText(User.get().getAge());
        professionalView.setText(User.get().getOccupation());

        refreshVideoAuthStatus();

        // query the VIP expiry time
        Request rq = new Request(RequestHeader.create("jzy050"), null);

        // The reply is handled in doStuffWithResult under the jzy050 branch, which stores the VIP
        // flag and end time.
        asynRequest(false, rq);

        // Draws the VIP label from the cached User values now, so the row is filled before the
        // reply arrives; the reply calls this again.
        updateVipEndTime();

        dialog = new ICSDatePickerDialog(this);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        // c is now plus one day, and the max date is c minus one day, so the picker cannot go past
        // the current moment; e.g. opened on the 10th, c is the 11th and the max is the 10th.
        dialog.setMaxDate(c.getTimeInMillis() - DateUtils.DAY_IN_MILLIS);

        // With no stored date the picker keeps its own default; stored text that does not parse as
        // yyyy-MM-dd makes it fall back to c, one day after now.
        if (!TextUtils.isEmpty(User.get().getAge())) {
            Date d = DateUtil.parse(User.get().getAge(), "yyyy-MM-dd");

            if (d == null) {
                dialog.updateDate(c.getTime());
            } else {
                dialog.updateDate(d);
            }

        }

        dialog.setDatePickListener(new ICSDatePickerDialog.DatePickerListener() {

            @Override
            public void onPickDate(Calendar date) {

                // The chosen date is formatted by DateUtil, then shown, cached on User and sent as
                // the age field of a jzy005 profile request, all before any reply comes back.
                String dateStr = DateUtil.formart(date);

                ageView.setText(dateStr);

                User.get().storeAge(dateStr);

                ComplateProfileRequest cpr = new ComplateProfileRequest();
                cpr.setAge(dateStr);

                Request rq = new Request(RequestHeader.create("jzy005"), cpr);

                asynRequest(false, rq);

            }
        });

    }

    /**
     * Maps the user's video-verification state to its label; a state matching none of the four
     * constants leaves the previous text in place.
     */
    private void refreshVideoAuthStatus() {
        if (User.get().getVideoAuth() == User.NOT_AUTHED) {
            videoTv.setText("未认证");
        } else if (User.get().getVideoAuth() == User.AUTHED) {
            videoTv.setText("已认证");
        } else if (User.get().getVideoAuth() == User.AUTHING) {
            videoTv.setText("审核中");
        } else if (User.get().getVideoAuth() == User.NOT_PASS_AUTH) {
            videoTv.setText("认证失败");
        }
    }

    /**
     * Runs after the base class has processed a reply; the request's method code picks the branch,
     * and jzy005 replies get no extra handling here.
     */
    @Override
    public void doStuffWithResult(ApiRequest request,
            ApiResponse<?> result) {
        super.doStuffWithResult(request, result);

        if (request.getMethod() == "jzy034_1") {
            Response<UploadFiles> response = (Response<UploadFiles>) result;

            // A null payload leaves the stored avatar unchanged; the picture on screen is then
            // still the local cropped file set in onPhotoCut.
            UploadFiles uf = response.getData();
            if (uf != null) {
                String path = uf.getFile_path();

                User.get().storeAvatar(path);
            }
        } else if (request.getMethod() == "jzy050") {
            // The VIP flag is stored as 1 when the returned time has not expired and 0 when it
            // has, together with the end time, and then the label is redrawn.
            VipExpiredTime vet = (VipExpiredTime) result.getData();

            if (vet.expired()) {
                User.get().storeIsVip(0);
            } else {
                User.get().storeIsVip(1);
            }

            User.get().storeEndTime(vet.getEnd_time());

            updateVipEndTime();
        }
    }

    /**
     * VIP users see their end time as formatted by Utils.formatDueTime and others see the prompt
     * text. It also refreshes the video label, so this one method is the redraw path used by
     * update().
     */
    private void updateVipEndTime() {

        if (User.get().isVip()) {
            vipTv.setText(Utils.formatDueTime(User.get()
                    .getEndTime()));
        } else {
            vipTv.setText("立即开通");
        }
        refreshVideoAuthStatus();
    }

    @Override
    protected void onPhotoCut(String oriPath, String cutPath) {

        super.onPhotoCut(oriPath, cutPath);

        UploadFileList ufl = new UploadFileList();

        FileItem fi = new FileItem();
        fi.setFix("jpg");
        fi.setPath(cutPath);

        ufl.addFile(fi);

        RequestForUpload rfu = new RequestForUpload(
                RequestHeader.create("jzy034_1"), ufl);

        asynRequest(rfu);

        avatarView.setImageUri("file://" + cutPath);

    }

    /**
     * Uses a plain intent with no extras, because the screen reads all of its data from
     * User.get().
     */
    public static void launch(Context c) {
        Intent i = new Intent(c, ProfileActivity.class);

        c.startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled editors and results without data are ignored, so nothing is shown, sent or
        // stored for them.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == Constants.ActivityExtra.SELECT_PROVINCE_NAME) {
                String province = data.getStringExtra("pname");
                String city = data.getStringExtra("cname");
                // The area is the province and city names joined with no separator, e.g. a
                // province extra X and a city extra Y give XY; this same text is sent, shown and
                // stored.
                String area = province + city;

                ComplateProfileRequest cpr = new ComplateProfileRequest();
                cpr.setArea(area);

                Request rq = new Request(RequestHeader.create("jzy005"), cpr);

                asynRequest(false, rq);

                areaView.setText(area);
                getCurrentUser().storeArea(area);
            } else if (requestCode == EDIT_NICKNAME) {

                // Each editor branch follows the same order: show the returned result text, send
                // it as the only field of a jzy005 request, then store it on the user.
                String nickname = data.getStringExtra("result");
                nicknameView.setText(nickname);

                ComplateProfileRequest cpr = new ComplateProfileRequest();
                cpr.setNick_name(nickname);

                Request rq = new Request(RequestHeader.create("jzy005"), cpr);

                asynRequest(false, rq);

                getCurrentUser().storeNickname(nickname);
            } else if (requestCode == EDIT_SIGN) {

                String sign = data.getStringExtra("result");
                signView.setText(sign);

                ComplateProfileRequest cpr = new ComplateProfileRequest();
                cpr.setSign(sign);

                Request rq = new Request(RequestHeader.create("jzy005"), cpr);

                asynRequest(false, rq);

                getCurrentUser().storeSign(sign);
            } else if (requestCode == EDIT_PROFESSION) {

                String occupation = data.getStringExtra("result");
                professionalView.setText(occupation);

                ComplateProfileRequest cpr = new ComplateProfileRequest();
                cpr.setOccupation(occupation);

                Request rq = new Request(RequestHeader.create("jzy005"), cpr);

                asynRequest(false, rq);

                getCurrentUser().storeOccupation(occupation);
            }
        }
    }

    @Override
    public void onComplete(View v) {

        if (v.getId() == R.id.avatar_layout) {
            // The picked and cropped photo comes back through onPhotoCut.
            requestTakePhoto(getString(R.string.select_picture), 1);
        } else if (v.getId() == R.id.nickname_layout) {
            // The current value is passed so the editor opens prefilled; its result comes back to
            // onActivityResult under EDIT_NICKNAME.
            EditAcivity.launchForResult(this, EDIT_NICKNAME,
                    R.string.edit_nickname, R.string.input_nickname,
                    getCurrentUser().getNickname());
        } else if (v.getId() == R.id.sign_layout) {
            EditAcivity.launchForResult(this, EDIT_SIGN, R.string.edit_sign,
                    R.string.input_sign,
                    getCurrentUser().getSign());
        } else if (v.getId() == R.id.professional_layout) {
            EditAcivity.launchForResult(this, EDIT_PROFESSION,
                    R.string.edit_professional, R.string.input_professional,
                    getCurrentUser().getOccupation());
        } else if (v.getId() == R.id.area_layout) {
            SetProvinceAdressActivity.luanchForResult(this, false);
        } else if (v.getId() == R.id.age_layout) {
            // The dialog's max date and initial date were fixed in onCreate and are not recomputed
            // here.
            dialog.show();
        } else if (v.getId() == R.id.vip_layout) {
            VipActivity.launch(this);
        } else if (v.getId() == R.id.video_layout) {
            // Users who have never verified go to recording; every other state, including pending
            // and failed, opens the verification screen with a null argument.
            if(User.get().getVideoAuth() == User.NOT_AUTHED) {
                VideoRecordActivity.launch(this);
            } else {
                VideoAuthenticationActivity.launch(this, null);
            }
        }
    }

    /**
     * Created once in onCreate and reused for every tap on the age row.
     */
    private ICSDatePickerDialog dialog;
    private TextView signView;
    private LinearRippleView signLayout;
    private LinearRippleView ageLayout;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes this activity from the User singleton's observers; without this the singleton
        // would keep calling update() on a destroyed screen.
        User.get().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {

        updateVipEndTime();
    }

}
