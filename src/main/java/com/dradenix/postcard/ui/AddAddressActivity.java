/*
 * Collects a recipient's name, phone, city and detail address and saves them with
 * AddAddressRequest. The form starts blank for a new entry, or is prefilled from an Address passed
 * in the launching Intent for editing. onCreate binds the views, attaches the click and
 * length-limiting listeners, then loads the intent data, in that order because the loader writes
 * into the views. The city arrives from PickCityActivity through onActivityResult. A successful
 * save returns the new or edited Address as a result extra and closes the screen, while leaving
 * with unsaved changes, as judged by hasModified, asks for confirmation first.
 */
package com.dradenix.postcard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.base.MJActivity;
import com.dradenix.dialog.LoadingViewDelegate;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.postcard.AddAddressRequest;
import com.dradenix.http.postcard.entity.Address;
import com.dradenix.mjweather.ipc.view.EmojiFilterEditText;
import com.dradenix.postcard.R;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.RegexUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.webview.pickcity.PickCityActivity;

/**
 * 填写/编辑 地址的界面
 */
public class AddAddressActivity extends MJActivity implements View.OnClickListener {

    /**
     * Intent extra keys: KEY_TYPE holds TYPE_ADD or TYPE_EDIT, and KEY_ADDRESS carries a
     * Serializable Address both into this screen for editing and back out in the result after a
     * save.
     */
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_ADDRESS = "key_address";

    /**
     * 添加地址
     */
    public static final int TYPE_ADD = 0;
    /**
     * 编辑地址
     */
    public static final int TYPE_EDIT = 1;

    /**
     * Request code for PickCityActivity, matched in onActivityResult before the returned city is
     * read.
     */
    public static final int REQUEST_CODE_SELECT_CITY = 100;

    private MJTitleBar titleBar;
    private EditText nameEdit, detailEdit;
    private EmojiFilterEditText phoneEdit;
    private TextView confirmText, cityText;
    /**
     * 当前活动类型
     */
    private int type;
    /**
     * 是否正在提交
     */
    private boolean submitting;
    /**
     * 如果是编辑地址，则有地址数据传入，保存原有地址信息，以检测是否修改
     */
    private Address address;

    /**
     * Created in initListeners and shown only while a save request is running.
     */
    private LoadingViewDelegate loadingDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_add_address);
        // initView must run first, because initListeners and loadAddressFromIntent both use the
        // view fields it fills.
        initView();
        initListeners();
        // Runs after the watchers are attached, so prefilled text also passes through them and is
        // cut to 10, 50 and 11 characters.
        loadAddressFromIntent();
    }

    private void initListeners() {
        titleBar.setTitleText(R.string.mj_postcard_edit_address);
        confirmText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        // The title-bar back button follows the same rule as the hardware back key in onKeyDown:
        // confirm only when hasModified reports a change.
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View v) {
                if (hasModified()) {
                    showDiscardDialog();
                } else {
                    finish();
                }
            }
        });
        loadingDelegate = new LoadingViewDelegate(this);

        // Truncation happens in afterTextChanged by deleting everything past index 10, so pasting
        // 14 characters keeps the first 10. The delete re-enters this watcher, but that second
        // pass sees length 10 and stops.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 10) {
                    s.delete(10, s.length());
                    ToastTool.showStringRes(R.string.mj_postcard_most_10);
                }
            }
        });

        // Same truncation as the name field, with a limit of 50 characters for the detail address.
        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 50) {
                    s.delete(50, s.length());
                    ToastTool.showStringRes(R.string.mj_postcard_most_50);
                }
            }
        });

        // Same truncation with an 11-character limit, the upper bound the phone value can have
        // when it reaches RegexUtil.isPhoneNumber in submit.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 11) {
                    s.delete(11, s.length());
                    ToastTool.showStringRes(R.string.mj_postcard_most_11_number);
                }
            }
        });
    }

    /**
     * Only the positive button has a callback, which dismisses the dialog and finishes the
     * activity. Touching outside the dialog cancels it and keeps the form as it is.
     */
    private void showDiscardDialog() {
        String tip = DeviceTool.getString(R.string.mj_postcard_edit_address_cancel_sure);

        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setMessage("\n" + tip + "\n");
        builder.setNegativeText(DeviceTool.getString(R.string.mj_postcard_cancel));
        builder.setCanceledOnTouchOutside(true);
        builder.setPositiveText(DeviceTool.getString(R.string.mj_postcard_submit));
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                dialog.dismiss();
                AddAddressActivity.this.finish();
            }
        });
        builder.show();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_layout);
        confirmText = findViewById(R.id.tv_confirm);
        nameEdit = findViewById(R.id.et_name);
        phoneEdit = findViewById(R.id.et_phone);
        detailEdit = findViewById(R.id.et_detail_address);

        cityText = findViewById(R.id.tv_city);
        confirmText = findViewById(R.id.tv_complete);

        detailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consuming Enter keeps the detail field on a single line. The event can be null
                // for some IME actions, and those are not consumed.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    /**
     * Validates the fields in screen order and stops at the first failure with a toast: name,
     * phone (trimmed and then matched by RegexUtil.isPhoneNumber), city, and detail (trimmed). The
     * name is not trimmed, so a value of only spaces passes its empty check.
     */
    private void submit() {
        // Blocks a second submission while a request is in flight; both callbacks clear the flag
        // again.
        if (submitting) {
            return;
        }
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastTool.showStringRes(R.string.mj_postcard_please_to_write_receive_name);
            return;
        }
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastTool.showStringRes(R.string.mj_postcard_please_to_write_receive_phone);
            return;
        }
        if (!RegexUtil.isPhoneNumber(phone)) {
            ToastTool.showStringRes(R.string.mj_postcard_please_to_write_right_phone);
            return;
        }
        final String city = cityText.getText().toString();
        if (TextUtils.isEmpty(city)) {
            ToastTool.showStringRes(R.string.mj_postcard_please_to_select_receive_city);
            return;
        }
        final String detail = detailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(detail)) {
            ToastTool.showStringRes(R.string.mj_postcard_please_to_write_detail_address);
            return;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.mj_postcard_check_net);
        }
        loadingDelegate.show(DeviceTool.getString(R.string.mj_postcard_address_saving));
        // Set before execute, so a second tap during the request returns at the guard above.
        submitting = true;
        // Add mode has no loaded Address and sends id 0; edit mode sends the stored id of the
        // address being changed.
        long addressId = address == null ? 0 : address.id;
        final String mobile = phone;
        AddAddressRequest request = new AddAddressRequest(addressId, name, mobile, city, detail);
        request.execute(new MJHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc value) {
                loadingDelegate.dismiss();
                submitting = false;
                // A null response only closes the loader, while a non-OK response shows the
                // server's description.
                if (value != null && value.OK()) {
                    ToastTool.showStringRes(R.string.mj_postcard_address_save_success);
                    // In add mode nothing was loaded, so a fresh Address is created to carry the
                    // saved values back to the caller.
                    if (address == null) {
                        address = new Address();
                    }
                    // 保存修改
                    address.receive_city_name = city;
                    address.receive_address = detail;
                    address.receive_mobile = mobile;
                    address.receive_name = name;

                    // AddressManagerActivity reads this KEY_ADDRESS extra and passes it on as its
                    // own result.
                    Intent intent = new Intent();
                    intent.putExtra(KEY_ADDRESS, address);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (value != null) {
                    ToastTool.showMessage(value.getDesc());
                }
            }

            @Override
            protected void onFailed(MJException e) {
                loadingDelegate.dismiss();
                submitting = false;
                // Connectivity is checked again after the failure to pick between a network
                // message and a generic save-failed message.
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_connect_fail);
                } else {
                    ToastTool.showStringRes(R.string.mj_postcard_address_save_fail);
                }
            }
        });
    }

    /**
     * A missing KEY_TYPE defaults to TYPE_ADD. In edit mode a null Address leaves the fields empty
     * and address null, and hasModified compares against that value.
     */
    private void loadAddressFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        type = intent.getIntExtra(KEY_TYPE, TYPE_ADD);
        if (type == TYPE_EDIT) {
            // 编辑，加载已有内容
            address = (Address) intent.getSerializableExtra(KEY_ADDRESS);
            //填写数值进去
            if (address == null) {
                return;
            }
            {
                phoneEdit.setText(address.receive_mobile);
                nameEdit.setText(address.receive_name);
                detailEdit.setText(address.receive_address);
                cityText.setText(address.receive_city_name);
                //设置光标到最后面
                if (!TextUtils.isEmpty(address.receive_name) && address.receive_name.length() <= 10) {
                    nameEdit.setSelection(address.receive_name.length());
                }
            }
        }
    }

    /**
     * Edit mode copies the current field texts into a new Address and compares it with the loaded
     * one through equalsValue. Add mode counts any non-empty field as a change. Both back paths
     * rely on this result.
     */
    public boolean hasModified() {
        if (type == TYPE_EDIT) {
            // 修改原有地址，查看是否有修改
            Address model = new Address();
            model.receive_name = nameEdit.getText().toString();
            model.receive_mobile = phoneEdit.getText().toString();
            model.receive_address = detailEdit.getText().toString();
            model.receive_city_name = cityText.getText().toString();

            // 看原有数据和当前修改的数据是否相同
            return !model.equalsValue(address);
        } else {
            // Returns false only when all four fields are empty; typing a single digit in the
            // phone field, for example, makes it return true.
            if (TextUtils.isEmpty(nameEdit.getText().toString())
                    && TextUtils.isEmpty(phoneEdit.getText().toString())
                    && TextUtils.isEmpty(cityText.getText().toString())
                    && TextUtils.isEmpty(detailEdit.getText().toString())) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Only the request code and a non-null data Intent are checked, not the result code. City
     * names starting with any of the three region prefixes from the string resources are rejected
     * with a toast, and the city text is left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_CITY && data != null) {
            //设置城市
            String strCity = data.getStringExtra("city_name");
            String prefixHongKong = DeviceTool.getString(R.string.mj_postcard_hongkong);
            String prfixMacao = DeviceTool.getString(R.string.mj_postcard_macao);
            String prefixTaiwan = DeviceTool.getString(R.string.mj_postcard_taiwan);
            if (strCity.startsWith(prefixHongKong) || strCity.startsWith(prfixMacao) || strCity.startsWith(prefixTaiwan)) {
                ToastTool.showStringRes(R.string.mj_postcard_no_support);
            } else {
                cityText.setText(strCity);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Click throttling shared by both buttons: any tap rejected by Utils.isFastClick does
        // nothing.
        if (!Utils.isFastClick()) {
            return;
        }
        int id = view.getId();
        //完成
        if (id == R.id.tv_complete) {
            //准备提交用户填写的表单
            submit();
            // Logged on every accepted tap, whether or not submit passed validation.
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_LOCATION_OVER_CLICK);
        } else if (id == R.id.tv_city) {
            AddAddressActivity.this.startActivityForResult(new Intent(AddAddressActivity.this, PickCityActivity.class), REQUEST_CODE_SELECT_CITY);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the dialog appears instead of the activity
        // closing. Without changes, the default handling applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && hasModified()) {
            showDiscardDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refreshClipboard call here is paired with handleClipboard(false) in onPause around
        // the time the screen is visible; the null check covers calls before initView has run.
        if (phoneEdit != null) {
            phoneEdit.refreshClipboard();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (phoneEdit != null) {
            phoneEdit.handleClipboard(false);
        }
    }
}
