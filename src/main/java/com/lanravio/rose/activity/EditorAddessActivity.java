/*
 * Add-or-edit screen for a delivery address. If it is launched with an AddressItem that has a
 * linkman, it fills in the fields and shows the delete button; otherwise it is an empty add form.
 * Every text change and each area choice runs afterTextChanged. That method either snapshots the
 * four fields into a new AddOrChangeAddressRequest or marks the form incomplete. Save checks the
 * snapshot and sends it as "jzy032" (update with id) or "jzy031" (add). Delete sends "jzy033"
 * after confirmation. Each reply updates the local user-address store through Utils and returns to
 * the caller with RESULT_OK. After an add with no existing address, the screen first fetches the
 * list with "jzy030".
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.Constants;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.api.request.AddOrChangeAddressRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.AddressItem;
import com.lanravio.rose.api.response.AddressResponse;
import com.lanravio.rose.db.greendao.GDUserAddress;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.SimpleStyleDialog;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class EditorAddessActivity extends NetworkActivity implements TextWatcher, OnRippleCompleteListener {
    private TextView consigneeAreaTv;
    private EditText consigneeNameEt, consigneeNumberEt, consigneeDetailEt;
    private RippleButton deleteAddressBtn;
    /**
     * Starts false, so before the first complete fill only the requestBody null check blocks Save;
     * set true whenever any field is blank.
     */
    private boolean imperfect; // 判断数据完整性
    /**
     * Rebuilt each time all fields are filled and never cleared afterwards, so imperfect is what
     * blocks Save once a field is emptied again.
     */
    private AddOrChangeAddressRequest requestBody;
    private AddressItem address;
    /**
     * name, area, detail and number are snapshots from the last setAddressData; the Save length
     * checks and the local records built after a reply read these, not the live views.
     */
    private String name;
    private String area;
    private String detail;
    private String number;
    private LinearRippleView consigneeAreaLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        initView();
        initData();
    }

    private void initView() {
        setRightActionText(R.string.save);
        consigneeNameEt = (EditText) findViewById(R.id.consignee_name_et);
        consigneeNumberEt = (EditText) findViewById(R.id.consignee_number_et);

        consigneeAreaLayout = (LinearRippleView) findViewById(R.id.consignee_area_layout);
        consigneeAreaTv = (TextView) findViewById(R.id.consignee_area_tv);

        consigneeDetailEt = (EditText) findViewById(R.id.consignee_detail_et);
        deleteAddressBtn = (RippleButton) findViewById(R.id.delete_address_btn);
        consigneeNameEt.addTextChangedListener(this);
        consigneeNumberEt.addTextChangedListener(this);
        consigneeDetailEt.addTextChangedListener(this);
        deleteAddressBtn.setOnRippleCompleteListener(this);
        consigneeAreaLayout.setOnRippleCompleteListener(this);
    }

    private void initData() {
        // Add mode is chosen when address is null or has no linkman; in the second case address
        // stays non-null, so Save and saveAddressFromSev still use its id.
        address = getIntent().getParcelableExtra("address");
        if (address != null && address.getLinkman() != null) {
            setTitle(R.string.modify_address);
            consigneeNameEt.setText(address.getLinkman());
            consigneeNumberEt.setText(address.getPhone_number());
            consigneeAreaTv.setText(address.getArea());
            consigneeDetailEt.setText(address.getAddress());
            if (address.getLinkman() != null) {
                consigneeNameEt.setSelection(address.getLinkman().length());
            }
            deleteAddressBtn.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.add_address);
            deleteAddressBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after afterTextChanged has seen all four fields non-empty, so the null and
     * empty-area checks here pass and this just snapshots the text.
     */
    private void setAddressData() {
        name = consigneeNameEt.getEditableText().toString();
        number = consigneeNumberEt.getEditableText().toString();
        detail = consigneeDetailEt.getEditableText().toString();
        area = consigneeAreaTv.getText().toString();
        if (name != null && number != null && area != null && detail != null) {
            if (area.equals("")) return;
            requestBody = new AddOrChangeAddressRequest();
            requestBody.setAddress(detail);
            requestBody.setArea(area);
            requestBody.setLinkman(name);
            requestBody.setPhone_number(number);
            imperfect = false;
        }
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        super.doStuffWithResult(request, result);
        // Setting imperfect makes a second Save press fail until a field changes again;
        // saveAddressFromSev then either finishes or fetches the address list.
        if ("jzy031".equals(request.getMethod())) {
            imperfect = true;
            saveAddressFromSev();
            ToastMaster.shortToast("成功添加收货地址");
        } else if (request.getMethod().equals("jzy030")) {
            // The first item of the fetched list is written to the local store and replaces
            // address only when none was passed in; the screen finishes even if the list is empty,
            // returning the original value, which may be null.
            AddressResponse resp = (AddressResponse) result.getData();
            if (resp != null && resp.getItems() != null && resp.getItems().size() > 0) {
                AddressItem uAddress = resp.getItems().get(0);
                Utils.updateUserAddress(uAddress.convertToGDUserAddress());
                if (address == null) {
                    this.address = uAddress;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("address", address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if ("jzy032".equals(request.getMethod())) {
            // Rebuilds the local record from the snapshot fields and the edited address's id, then
            // returns it to the caller as a new AddressItem.
            GDUserAddress uAddress = initAddress();
            Utils.updateUserAddress(uAddress);

            ToastMaster.shortToast(result.getMessage());
            Intent intent = new Intent();
            intent.putExtra("address", new AddressItem(uAddress));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if ("jzy033".equals(request.getMethod())) {
            // The local key is the expression User.get().getId() + address.getId(), the same one
            // initAddress and saveAddressFromSev store as UserId_id.
            Utils.deleteUserAddress(User.get().getId() + address.getId());
            ToastMaster.shortToast(result.getMessage());
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Without a passed-in address, the record gets no id or UserId_id; the "jzy032" path calls it
     * only when address is set, because Save chooses that code only then.
     */
    private GDUserAddress initAddress() {
        GDUserAddress uAddress = new GDUserAddress();
        uAddress.setAddress(detail);
        uAddress.setLinkman(name);
        uAddress.setPhone_number(number);
        uAddress.setUserId(User.get().getId());
        uAddress.setArea(area);
        if (address != null) {
            uAddress.setId(address.getId());
            uAddress.setUserId_id(User.get().getId() + address.getId());
        }
        return uAddress;
    }

    public static void launchForResult(Activity context, int requestCode, AddressItem address) {
        Intent intent = new Intent(context, EditorAddessActivity.class);
        intent.putExtra("address", address);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * With an existing address, it updates the local record and finishes at once. Without one, the
     * add reply is not read for an id, so the stored address list is requested instead.
     */
    private void saveAddressFromSev() {
        GDUserAddress uAddress = new GDUserAddress();
        uAddress.setAddress(detail);
        uAddress.setLinkman(name);
        uAddress.setPhone_number(number);
        uAddress.setUserId(User.get().getId());
        uAddress.setArea(area);
        if (address != null) {
            uAddress.setId(address.getId());
            uAddress.setUserId_id(User.get().getId() + address.getId());
            Utils.updateUserAddress(uAddress);
            Intent intent = new Intent();
            intent.putExtra("address", new AddressItem(uAddress));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            requestForAddress();
        }

    }

    private void requestForAddress() {
        Request request = new Request(RequestHeader.create("jzy030"), null);
        asynRequest(false, request);
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        // Only add and delete failures show a toast; failures of update or the list fetch get
        // nothing here beyond super.
        if ("jzy031".equals(request.getMethod())) {
            ToastMaster.shortToast(error.getCauseMessage());
        } else if ("jzy033".equals(request.getMethod())) {
            ToastMaster.shortToast(error.getCauseMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.ActivityExtra.SELECT_PROVINCE_NAME:
                    String pname = data.getStringExtra("pname");
                    String cname = data.getStringExtra("cname");
                    String aname = data.getStringExtra("aname");
                    // Province, city and area names are joined with no separator; a missing extra
                    // would appear as the text "null".
                    consigneeAreaTv.setText((pname + cname + aname));
                    // the area TextView has no text watcher, so re-check completeness here
                    afterTextChanged(null);
                    break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty fields become "" while whitespace counts as filled, so a name of a single space
        // passes the completeness check.
        String name = consigneeNameEt.getText().length() > 0 ? consigneeNameEt
                .getText().toString() : "";
        String telNumber = consigneeNumberEt.getText().length() > 0 ? consigneeNumberEt
                .getText().toString() : "";
        String detailAddr = consigneeDetailEt.getText().length() > 0 ? consigneeDetailEt
                .getText().toString() : "";
        if (!detailAddr.equals("") && !telNumber.equals("") && !name.equals("")
                && !consigneeAreaTv.getText().toString().equals("")) {
            setAddressData();
        } else {
            imperfect = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActionBarItemClick(View view, int position) {
        super.onActionBarItemClick(view, position);
        if (position == 1) {
            // Checks run in order: completeness, a phone text of exactly 11 characters (10 or 12
            // are rejected, with no digit check here), a name of up to 12 characters, and detail
            // of up to 100.
            if (imperfect || requestBody == null) {
                ToastMaster.shortToast("亲,要填写完整的收货地址哦");
            } else if (consigneeNumberEt.getText().length() != 11) {
                ToastMaster.shortToast("亲,要输入11位的手机号码哦");
            } else if (name.length() > 12) {
                ToastMaster.shortToast("收货人姓名不能大于12个字符");
            } else if (detail.length() > 100) {
                ToastMaster.shortToast("详细地址不能大于100个字符");
            } else {
                String zmbCode = null;
                if (address != null) {
                    // Editing sends the existing id and uses "jzy032"; adding sends no id and uses
                    // "jzy031".
                    requestBody.setId(address.getId());
                    zmbCode = "jzy032";
                } else {
                    zmbCode = "jzy031";
                }
                Request request = new Request(RequestHeader.create(zmbCode), requestBody);
                asynRequest(request);
            }
        }
    }

    @Override
    public void onComplete(View v) {
        switch (v.getId()) {
            case R.id.consignee_area_layout:
                // Opens the area picker; its result comes back through onActivityResult, which
                // fills the area text.
                SetProvinceAdressActivity.luanchForResult(this, true);
                break;
            case R.id.delete_address_btn:
                SimpleStyleDialog dialog = new SimpleStyleDialog(this,
                        "确定要删除本地址吗");
                dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        // Delete only sends when an address was passed in, which is also the only
                        // case where initData shows this button.
                        if (address != null) {
                            AddOrChangeAddressRequest body = new AddOrChangeAddressRequest();
                            body.setId(address.getId());
                            Request request = new Request(RequestHeader.create("jzy033"), body);
                            asynRequest(request);
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a touch outside the focused EditText hides the keyboard before normal
        // dispatch. Other actions skip Activity.dispatchTouchEvent and go straight to the window,
        // then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * The event's getX/getY are compared with the view's position in its window using strict
     * bounds. For a field at left 40 with width 200, x 100 counts as inside, while x 40 or 240
     * counts as outside and hides the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
