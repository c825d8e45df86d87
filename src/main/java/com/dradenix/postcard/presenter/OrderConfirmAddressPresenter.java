/*
 * Drives the delivery address section of an order confirmation screen. loadLatelyAddress fetches
 * the last used address and picks a mode. Mode 201 inflates a read-only summary that opens the
 * address manager when tapped. Mode 200 inflates an editable form into the same ViewStub. City
 * picking and address changes run as activities whose results the host Activity must pass to
 * handleActivityResult. Before submitting, the host calls validateInput, collectAddress and
 * getAddressId, which all branch on addressMode, while the callback reports the mode, sender
 * details and whether the address text has scrolled out of view.
 */
package com.dradenix.postcard.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.postcard.GetLatelyShipAddressRequest;
import com.dradenix.http.postcard.entity.Address;
import com.dradenix.http.postcard.entity.AddressResult;
import com.dradenix.postcard.R;
import com.dradenix.postcard.ui.AddressManagerActivity;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.RegexUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.webview.pickcity.PickCityActivity;

public class OrderConfirmAddressPresenter extends MJPresenter implements View.OnClickListener {

    private Activity activity;
    private OrderConfirmAddressPresenterCallBack callBack;
    /**
     * 200 means the editable form, 201 the loaded read-only address; it starts at 200 and only a
     * successful load changes it.
     */
    public int addressMode = 200;
    /**
     * Address shown in mode 201 or, after collectAddress in mode 200, the one built from the form;
     * replaced when the address manager returns one.
     */
    private Address address;
    private TextView preAddressText;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView cityText;
    private EditText detailAddressEdit;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    /**
     * Reused by isViewVisible so each scroll event does not allocate a new Rect.
     */
    private Rect visibleRect;

    public OrderConfirmAddressPresenter(Activity activity, OrderConfirmAddressPresenterCallBack callBack) {
        super(callBack);
        this.activity = activity;
        this.callBack = callBack;
    }

    /**
     * 填写收件地址
     */
    private void inflateInputForm(ViewStub stub) {
        // A ViewStub inflates only once, so for a given stub either this method or
        // inflateAddressView can run, not both.
        stub.setLayoutResource(R.layout.mjpostcard_order_address_input);
        View view = stub.inflate();
        nameEdit = (EditText) view.findViewById(R.id.et_name);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        detailAddressEdit = (EditText) view.findViewById(R.id.et_detail_address);
        cityText = (TextView) view.findViewById(R.id.tv_city);
        cityText.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Truncates instead of rejecting: pasting 13 characters keeps the first 10 and
                // shows a toast; the delete re-enters this watcher, but the length is then 10, so
                // it stops.
                if (editable.length() > 10) {
                    editable.delete(10, editable.length());
                    ToastTool.showStringRes(R.string.mj_postcard_most_10);
                }
            }
        });
        detailAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same truncation, capped at 50 characters for the detailed address.
                if (editable.length() > 50) {
                    editable.delete(50, editable.length());
                    ToastTool.showStringRes(R.string.mj_postcard_most_50);
                }
            }
        });
        detailAddressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Consumes a hardware Enter key event; soft keyboard actions that arrive with a
                // null event return false and keep their default handling.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the phone field at 11 characters; its format is checked later in
                // validateInput.
                if (s.length() > 11) {
                    s.delete(11, s.length());
                    ToastTool.showStringRes(R.string.mj_postcard_most_11_number);
                }
            }
        });
    }

    /**
     * 显示最近的收件地址
     */
    private void inflateAddressView(ViewStub stub, final ScrollView scrollView) {
        // Giving the inflated root the id view_address lets the findViewById below return the root
        // itself, so a tap anywhere on the summary opens the address manager.
        stub.setInflatedId(R.id.view_address);
        stub.setLayoutResource(R.layout.mjpostcard_view_order_confirm_address);
        View addressView = stub.inflate();
        nameText = (TextView) addressView.findViewById(R.id.tv_name);
        phoneText = (TextView) addressView.findViewById(R.id.tv_phone);
        addressText = (TextView) addressView.findViewById(R.id.tv_address);
        preAddressText = (TextView) addressView.findViewById(R.id.tv_pre_address);
        TextView selectHint = (TextView) addressView.findViewById(R.id.tv_select_address_hint);
        // Screen width comes from DeviceTool; below 720 the hint uses 10dip text, otherwise 12dip.
        if (DeviceTool.getScreenWidth() < 720) {
            selectHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        } else {
            selectHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        addressView.findViewById(R.id.view_address).setOnClickListener(this);
        String name = address.receive_name;
        // Names longer than 4 characters are cut, e.g. a 6-character name shows its first 4
        // characters followed by three dots.
        if (!TextUtils.isEmpty(name) && name.length() > 4) {
            name = name.substring(0, 4) + "...";
        }
        nameText.setText(name);
        phoneText.setText(address.receive_mobile);
        String addressStr = DeviceTool.getString(R.string.mj_postcard_order_address);
        addressText.setText(addressStr + address.receive_city_name + address.receive_address);
        // 监听地址控件是否可见，不可见时通过回调在顶部显示收件地址
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Runs on every scroll change and reads the address field at that moment, so the
                // summary reflects an address picked later through the address manager.
                if (isViewVisible(addressText)) {
                    if (null != callBack) {
                        callBack.onAddressTextVisible();
                    }
                } else {
                    if (null != callBack) {
                        callBack.showAddressSummary(address.receive_city_name + address.receive_address);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Continues only when Utils.isFastClick returns true; otherwise the tap is dropped.
        if (!Utils.isFastClick()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.tv_city) {
            Intent intent = new Intent(activity, PickCityActivity.class);
            // Request code 1007 must match the city case in handleActivityResult.
            activity.startActivityForResult(intent, 1007);
        } else if (viewId == R.id.view_address) {
            Intent intent = new Intent(activity, AddressManagerActivity.class);
            if (null != address) {
                // Passes the current address id under key_select_id when an address is loaded.
                intent.putExtra("key_select_id", address.id);
            }
            // Request code 1008 is handled in handleActivityResult, which replaces the shown
            // address.
            activity.startActivityForResult(intent, 1008);
            EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_CHANGE_CLICK);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its toast and returns false;
     * a mode other than 200 or 201 passes unchecked.
     */
    public boolean validateInput() {
        if (addressMode == 200) {
            // A null nameEdit means the form was never inflated, e.g. when loading failed while
            // offline, so an address error is shown.
            if (nameEdit == null) {
                ToastTool.showStringRes(R.string.mj_postcard_address_error);
                return false;
            }
            if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                ToastTool.showStringRes(R.string.mj_postcard_please_to_write_receive_name);
                return false;
            } else {
                String phoneText = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneText)) {
                    ToastTool.showStringRes(R.string.mj_postcard_please_to_write_receive_phone);
                    return false;
                } else if (!RegexUtil.isMobileNumber(phoneText)) {
                    ToastTool.showStringRes(R.string.mj_postcard_please_to_write_right_phone);
                    return false;
                }
            }
            if (TextUtils.isEmpty(cityText.getText().toString())) {
                ToastTool.showStringRes(R.string.mj_postcard_please_to_select_receive_city);
                return false;
            }
            if (TextUtils.isEmpty(detailAddressEdit.getText().toString().trim())) {
                ToastTool.showStringRes(R.string.mj_postcard_please_to_write_detail_address);
                return false;
            }
        } else if (addressMode == 201) {
            // 校验TextView
            if (TextUtils.isEmpty(nameText.getText().toString())) {
                ToastTool.showStringRes(R.string.mj_postcard_please_to_write_receive_name);
                return false;
            }
            if (TextUtils.isEmpty(phoneText.getText().toString().trim())) {
                ToastTool.showStringRes(R.string.mj_postcard_please_to_write_receive_phone);
                return false;
            }
            if (TextUtils.isEmpty(addressText.getText().toString())) {
                ToastTool.showStringRes(R.string.mj_postcard_please_to_write_detail_address);
                return false;
            }
        }
        return true;
    }

    /**
     * Measures the view's visible part in its own coordinates: for a height of 40, a top from 0 to
     * 37 counts as visible, while a negative top or one of 38 or more counts as hidden.
     */
    public boolean isViewVisible(View view) {
        if (visibleRect == null) {
            visibleRect = new Rect();
        }
        view.getLocalVisibleRect(visibleRect);
        return visibleRect.top >= 0 && visibleRect.top < view.getHeight() - 2;

    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1007: {// 选择城市
                if (null != data) {
                    String provinceStr = data.getStringExtra("city_name");
                    String hongkong = DeviceTool.getString(R.string.mj_postcard_hongkong);
                    String macao = DeviceTool.getString(R.string.mj_postcard_macao);
                    String taiwan = DeviceTool.getString(R.string.mj_postcard_taiwan);
                    // A city name starting with any of the three region strings from resources is
                    // refused with a toast and leaves the field unchanged.
                    if (!provinceStr.startsWith(hongkong) && !provinceStr.startsWith(macao) && !provinceStr.startsWith(taiwan)) {
                        cityText.setText(provinceStr);
                    } else {
                        ToastTool.showStringRes(R.string.mj_postcard_no_support);
                    }
                }
                break;
            }
            case 1008: {// Address Manager
                if (null != data) {
                    // Only a non-null Address under key_address replaces the current one; the
                    // summary views are refreshed and the previous-address label is hidden.
                    Address a = (Address) data.getSerializableExtra("key_address");
                    if (a != null) {
                        address = a;
                        nameText.setText(address.receive_name);
                        phoneText.setText(address.receive_mobile);
                        addressText.setText(address.receive_city_name + address.receive_address);
                        if (preAddressText != null) {
                            preAddressText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Mode 201 returns the loaded or picked address. Mode 200 builds a fresh Address from the
     * form, trimming phone and detail but not name or city, and stores it in the field, which
     * needs the form to be inflated. Any other mode yields null.
     */
    public Address collectAddress() {
        if (addressMode == 201) {
            return address;
        } else if (addressMode == 200) {
            address = new Address();
            address.receive_name = nameEdit.getText().toString();
            address.receive_mobile = phoneEdit.getText().toString().trim();
            address.receive_city_name = cityText.getText().toString();
            address.receive_address = detailAddressEdit.getText().toString().trim();
            return address;
        }
        return null;
    }

    /**
     * Returns -1 unless a loaded address is shown in mode 201, so -1 marks an address typed into
     * the form or none at all.
     */
    public long getAddressId() {
        if (addressMode == 201 && address != null) {
            return address.id;
        }
        return -1;
    }

    public void loadLatelyAddress(final ViewStub stub, final ScrollView scrollView) {
        // 拉取上一次填写的地址和手机
        // 201 显示已有地址，200 重新填写
        GetLatelyShipAddressRequest request = new GetLatelyShipAddressRequest();
        request.execute(new MJHttpCallback<AddressResult>() {
            @Override
            protected void onSuccess(AddressResult value) {
                // A null or non-OK result inflates nothing and leaves addressMode unchanged.
                if (null != value && value.OK()) {
                    // A loaded address is used only if it has a receiver mobile; otherwise the
                    // user gets the empty form.
                    if (null != value.address && !TextUtils.isEmpty(value.address.receive_mobile)) {
                        addressMode = 201;
                        address = value.address;
                        inflateAddressView(stub, scrollView);
                        scrollView.scrollTo(0, 0);
                        if (null != callBack) {
                            callBack.onAddressStateChanged(true);
                        }
                    } else {
                        addressMode = 200;
                        inflateInputForm(stub);
                        scrollView.scrollTo(0, 0);
                        if (null != callBack) {
                            callBack.onAddressStateChanged(false);
                        }
                    }
                    // Sender mobile and name are forwarded whichever address branch ran, each only
                    // when non-empty.
                    if (!TextUtils.isEmpty(value.send_mobile)) {
                        if (null != callBack) {
                            callBack.onSendMobileReceived(value.send_mobile);
                        }
                    }
                    if (!TextUtils.isEmpty(value.send_name)) {
                        if (null != callBack) {
                            callBack.onSendNameReceived(value.send_name);
                        }
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // Offline, only a toast is shown and nothing is inflated; on other failures the
                // empty form is inflated without touching addressMode, which stays at its default
                // 200.
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_connect_fail);
                } else {
                    inflateInputForm(stub);
                }
            }
        });
    }

    /**
     * onAddressStateChanged receives true when the saved address summary is shown and false when
     * the input form is; showAddressSummary gets city plus detail address while the address text
     * is scrolled away.
     */
    public interface OrderConfirmAddressPresenterCallBack extends ICallback {
        void onAddressStateChanged(boolean isEditMode);

        void showAddressSummary(String foldedString);

        void onAddressTextVisible();

        void onSendMobileReceived(String sendMobile);

        void onSendNameReceived(String sendName);
    }
}
