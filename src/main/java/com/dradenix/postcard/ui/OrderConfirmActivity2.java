/*
 * Drives the postcard order confirmation screen. It takes the postcard item from the launching
 * intent and hands the product preview and the recipient address section to two presenters. It
 * collects the sender's name, phone and message opt-in, then asks OrderPayPresenter to create and
 * pay for the order. The presenters report back through addressCallback and the OrderPayPresenter
 * callbacks. Those callbacks share mutable state with the click handlers: the chosen coupon, pay
 * type, created order and an in-flight flag. onCreate must bind the views before the listeners and
 * presenters that use them.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.dialog.LoadingViewDelegate;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.postcard.CouponListRequest;
import com.dradenix.http.postcard.CreateOrderRequest;
import com.dradenix.http.postcard.entity.Address;
import com.dradenix.http.postcard.entity.Coupon;
import com.dradenix.http.postcard.entity.CouponListResult;
import com.dradenix.http.postcard.entity.PosterCardOrderInfoResult;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.mjweather.ipc.view.EmojiFilterEditText;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.postcard.domian.PostCardPrefer;
import com.dradenix.postcard.presenter.OrderConfirmAddressPresenter;
import com.dradenix.postcard.presenter.OrderConfirmProductPresenter;
import com.dradenix.postcard.presenter.OrderPayPresenter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.RegexUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;

/**
 * Acts as the click listener for its own views and as the callback target of OrderPayPresenter, so
 * order creation, payment and pay-type results all land in the methods below.
 */
public class OrderConfirmActivity2 extends MJActivity implements View.OnClickListener, OrderPayPresenter.OrderPayPresenterCallback {

    /**
     * Request code for CouponActivity; onActivityResult takes its coupon branch only for this code
     * and hands every other code to the address presenter.
     */
    public static final int REQUEST_CODE_COUPON = 100;
    /**
     * Intent key for the PostCardItem parcelable that parseIntent reads and payMoneySuccess
     * forwards to the success screen.
     */
    public static final String EXTRA_DATA_POSTCARD_ITEM = "extra_data_postcard_item";
    /**
     * Intent key for a Class that the cancel, pay-failure and pay-success paths start as the index
     * screen; it is also forwarded to the next screen.
     */
    public static final String EXTRA_DATA_INDEXACTIVITY_CLASS = "extra_data_indexactivity_class";
    /**
     * Passed to startLoginActivityForResult; its value equals the literal request code used for
     * the address manager, so both results reach addressPresenter.handleActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 1008;
    private View rootView;
    private MJTitleBar titleBar;
    private EmojiFilterEditText phoneEdit;
    private ViewStub addressStub;
    private TextView priceText;
    private TextView confirmText;
    private ScrollView scrollView;
    /**
     * Null until createOrderSuccess stores the created order; once set, submitOrder sends only the
     * order number and fee instead of the full order fields.
     */
    private PosterCardOrderInfoResult.PosterCardOrderInfo orderInfo;
    private PostCardItem postCardItem;
    private OrderPayPresenter orderPayPresenter;
    private OrderConfirmAddressPresenter addressPresenter;
    private OrderConfirmProductPresenter productPresenter;
    private View couponLayout;
    private TextView payTypeText;
    private TextView couponText;
    /**
     * Count of usable coupons from loadCoupons or from a cancelled coupon screen; used to rebuild
     * the coupon text when a selection is cleared.
     */
    private int couponCount;
    private TextView postageText;
    private TextView expressText;
    /**
     * Selected coupon, or null for no discount; getPayAmount subtracts its amount and submitOrder
     * sends its id.
     */
    private Coupon coupon;
    private LoadingViewDelegate loadingDelegate;
    private TextView messageTipText;
    private ToggleButton messageToggle;
    private EmojiFilterEditText sendNameEdit;
    /**
     * Set just before createOrder and cleared in createOrderFailed and createOrderSuccess, so taps
     * while a request is pending do not send a second create request.
     */
    private boolean submitting = false;
    private View deleteNameButton;
    private View deletePhoneButton;
    private TextView bottomAddressText;

    /**
     * Both animations are loaded on first use and then reused for later show and hide transitions.
     */
    private Animation addressShowAnim;
    private Animation addressHideAnim;

    /**
     * Set in onResume; onPause reports the time since then, and zero means the screen has not
     * resumed yet.
     */
    private long resumeTime;
    /**
     * 支付方式，0-微信支付，1-支付宝支付
     */
    private int payType = 0;

    /**
     * Receives address-presenter events: it prefills the sender fields, shows or hides the bottom
     * address summary, and shows the title-bar action only while the address allows submitting.
     */
    private OrderConfirmAddressPresenter.OrderConfirmAddressPresenterCallBack addressCallback = new OrderConfirmAddressPresenter.OrderConfirmAddressPresenterCallBack() {
        @Override
        public void onSendNameReceived(String name) {
            sendNameEdit.setText(name);
        }

        @Override
        public void onSendMobileReceived(String phone) {
            phoneEdit.setText(phone);
        }

        @Override
        public void showAddressSummary(String address) {
            // Runs only when the summary is hidden, so the show animation plays once per
            // transition; calls while it is already visible do not update the text.
            if (View.VISIBLE != bottomAddressText.getVisibility()) {
                if (addressShowAnim == null) {
                    addressShowAnim = AnimationUtils.loadAnimation(OrderConfirmActivity2.this, R.anim.mjpostcard_order_confirm_bottom_address_show);
                }
                bottomAddressText.setText(address);
                bottomAddressText.startAnimation(addressShowAnim);
                bottomAddressText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAddressTextVisible() {
            // Hides only if the summary is not already GONE, so repeated calls do not replay the
            // hide animation.
            if (View.GONE != bottomAddressText.getVisibility()) {
                if (addressHideAnim == null) {
                    addressHideAnim = AnimationUtils.loadAnimation(OrderConfirmActivity2.this, R.anim.mjpostcard_order_confirm_bottom_address_hide);
                }
                bottomAddressText.startAnimation(addressHideAnim);
                bottomAddressText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAddressStateChanged(boolean canSubmit) {
            if (canSubmit) {
                titleBar.showActions();
            } else {
                titleBar.hideActions();
            }
        }
    };

    /**
     * 电话号码输入框焦点监听(删除按钮显示，隐藏)
     */
    private View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus shows the delete button only if the field has text; losing focus
            // always hides it.
            if (hasFocus) {
                if (!TextUtils.isEmpty(((EditText) v).getText().toString())) {
                    deletePhoneButton.setVisibility(View.VISIBLE);
                }
            } else {
                deletePhoneButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 寄件人输入框焦点监听(删除按钮显示，隐藏)
     */
    private View.OnFocusChangeListener nameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Same rule as the phone field, applied to the sender name and its own delete button.
            if (hasFocus) {
                if (!TextUtils.isEmpty(((EditText) v).getText().toString())) {
                    deleteNameButton.setVisibility(View.VISIBLE);
                }
            } else {
                deleteNameButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 手机监听
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            if (null != s) {
                // The button needs both text and focus, which matches the focus listener when text
                // is set while another field is focused.
                deletePhoneButton.setVisibility(s.length() > 0 && phoneEdit.isFocused() ? View.VISIBLE : View.GONE);


                // Caps input at 11 characters: extra characters are removed in place and a toast
                // is shown. The delete triggers this watcher again, but the second pass sees
                // length 11 and stops. Example: pasting 13 digits keeps the first 11.
                if (s.length() > 11) {
                    s.delete(11, s.length());
                    ToastTool.showToast(DeviceTool.getStringById(R.string.mj_postcard_most_11_number));
                }
            }
        }
    };

    /**
     * 寄件人输入监听
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                deleteNameButton.setVisibility(s.length() > 0 && sendNameEdit.isFocused() ? View.VISIBLE : View.GONE);

                // Caps the sender name at 8 characters the same way, deleting the surplus in
                // place.
                if (s.length() > 8) {
                    s.delete(8, s.length());
                    ToastTool.showToast(DeviceTool.getStringById(R.string.mj_postcard_most_8_number));
                } else if ((s == null || s.length() == 0) && messageToggle.isChecked()) {
                    messageToggle.setChecked(false);
                    messageTipText.setText(R.string.mj_postcard_message_switch_off);
                    ToastTool.showToast(R.string.mj_postcard_send_message_switch_off_by_no_send_name);
                }
            }
        }
    };

    /**
     * 确定订单逻辑
     */
    private void submitOrder() {
        // Runs only after onClick has checked login and address input. Without an item from the
        // intent nothing is submitted.
        if (postCardItem == null) {
            return;
        }

        // A null address from the presenter means the address fields cannot form an order, so the
        // user gets an error toast instead.
        Address address = addressPresenter.collectAddress();
        if (address == null) {
            ToastTool.showToast(DeviceTool.getStringById(R.string.mj_postcard_address_error));
            return;
        }

        String phone = phoneEdit.getText().toString().trim();
        // The phone is optional; an empty field skips the checks and sends an empty send_mobile. A
        // leading "86" is stripped before the regex check, and the stripped value is what gets
        // sent.
        if (!TextUtils.isEmpty(phone)) {
            if (phone.startsWith("86")) {
                phone = phone.substring(2, phone.length());

                if (!RegexUtil.isPhoneNumber(phone)) {
                    ToastTool.showToast(R.string.mj_postcard_please_to_write_right_phone);
                    return;
                }
            } else {
                if (!RegexUtil.isPhoneNumber(phone)) {
                    ToastTool.showToast(R.string.mj_postcard_please_to_write_right_phone);
                    return;
                }
            }
        }

        String sendName = sendNameEdit.getText().toString().trim();

        // The toggle maps to the 1/0 flag, and a checked toggle requires a sender name.
        int receiveMsgFlag = messageToggle.isChecked() ? 1 : 0;
        if (receiveMsgFlag == 1 && TextUtils.isEmpty(sendName)) {
            ToastTool.showToast(R.string.mj_postcard_please_write_send_name);
            // Focus passes through the phone field and ends on the name field, leaving the cursor
            // where input is missing.
            phoneEdit.requestFocus();
            sendNameEdit.requestFocus();
            return;
        }

        CreateOrderRequest.CreateOrderParam createOrderParam = new CreateOrderRequest.CreateOrderParam();
        // Any payType other than 0 is sent as 1.
        createOrderParam.pay_type = payType == 0 ? 0 : 1;

        // On the first submission every order field is sent. After createOrderSuccess has stored
        // orderInfo, only the existing order number and the current fee are sent.
        if (orderInfo == null) {
            createOrderParam.receive_name = address.receive_name;
            createOrderParam.receive_city_name = address.receive_city_name;
            createOrderParam.receive_mobile = address.receive_mobile;
            createOrderParam.receive_address = address.receive_address;
            createOrderParam.send_mobile = phone;
            createOrderParam.postcard_receive_name = postCardItem.receive_name;
            createOrderParam.postcard_send_name = postCardItem.send_name;
            createOrderParam.post_mark = postCardItem.city_name;
            createOrderParam.postcard_content = postCardItem.content;
            createOrderParam.postcard_template = postCardItem.postcard_template_type;
            createOrderParam.postcard_front_url = postCardItem.postcard_front_url;
            // The picture fields are always sent empty or zero, and coupon_ids is 0 when no coupon
            // is chosen.
            createOrderParam.postcard_picture_url = "";
            createOrderParam.postcard_picture_type = 0;
            createOrderParam.postcard_picture_width = 0;
            createOrderParam.postcard_picture_height = 0;
            createOrderParam.coupon_ids = coupon != null ? coupon.id : 0;
            createOrderParam.order_fee = getPayAmount();
            createOrderParam.send_name = sendName;
            createOrderParam.receive_msg_flag = receiveMsgFlag;
        } else {
            createOrderParam.order_no = orderInfo.order_no;
            createOrderParam.order_fee = getPayAmount();
        }

        // The in-flight guard; the loading view is shown only when a request actually starts.
        if (!submitting) {
            submitting = true;
            orderPayPresenter.createOrder(createOrderParam);
            loadingDelegate.show(DeviceTool.getStringById(R.string.mj_postcard_creating_order));
        }
    }

    /**
     * Queries the coupons usable for the item fee from preferences (postage excluded), sent as a
     * string. On success it stores the count and sets the coupon text. On failure the coupon text
     * is left as it was.
     */
    private void loadCoupons() {
        int price = PostCardPrefer.getInstance().getTotalFee();
        new CouponListRequest(String.valueOf(price), 1).execute(new MJHttpCallback<CouponListResult>() {

            @Override
            protected void onSuccess(CouponListResult value) {
                if (value.use_coupon_list != null && value.use_coupon_list.size() > 0) {
                    couponCount = value.use_coupon_list.size();
                    showCouponText(couponCount + DeviceTool.getStringById(R.string.mj_postcard_coupon_num_can_use));
                } else {
                    showCouponText(DeviceTool.getStringById(R.string.mj_postcard_have_no_coupon));
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    /**
     * Item fee plus postage, before any coupon. It sets the initial price text and is sent to the
     * coupon screen as the order money.
     */
    private int getTotalPrice() {
        PostCardPrefer preferPlace = PostCardPrefer.getInstance();
        return preferPlace.getTotalFee() + preferPlace.getPostageFree();
    }

    /**
     * Same total minus the coupon amount, clamped at zero. Example: fee 990 plus postage 500 minus
     * coupon 300 gives 1190. A coupon of 2000 on that total gives 0, not a negative fee.
     */
    private int getPayAmount() {
        PostCardPrefer preferPlace = PostCardPrefer.getInstance();
        int total = preferPlace.getTotalFee() + preferPlace.getPostageFree();
        return Math.max(0, total - (coupon != null ? coupon.amount : 0));
    }

    /**
     * Must run after setContentView. The price shown here is the full total, because no coupon is
     * selected yet.
     */
    private void initView() {
        rootView = findViewById(R.id.v_root);
        titleBar = (MJTitleBar) findViewById(R.id.title_layout);
        addressStub = (ViewStub) findViewById(R.id.vs_address);
        phoneEdit = (EmojiFilterEditText) findViewById(R.id.et_send_phone);
        priceText = (TextView) findViewById(R.id.tv_price);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        sendNameEdit = (EmojiFilterEditText) findViewById(R.id.et_send_name);
        messageTipText = (TextView) findViewById(R.id.tv_message_toggle_tip);
        messageToggle = (ToggleButton) findViewById(R.id.v_toggle);
        priceText.setText("￥" + GlobalUtils.formatWithDecimals(getTotalPrice(), 2));
        couponLayout = findViewById(R.id.fl_coupon);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        couponText = (TextView) findViewById(R.id.tv_coupon);
        scrollView = (ScrollView) findViewById(R.id.view_scroll);
        postageText = (TextView) findViewById(R.id.tv_postage);
        expressText = (TextView) findViewById(R.id.tv_express);
        postageText.setText(PostCardPrefer.getInstance().getPostageContent());
        expressText.setText(PostCardPrefer.getInstance().getExpressContent());
        deleteNameButton = findViewById(R.id.iv_send_name_delete);
        deletePhoneButton = findViewById(R.id.iv_send_phone_delete);
        bottomAddressText = (TextView) findViewById(R.id.tv_bottom_address);
    }

    /**
     * postCardItem stays null when there is no intent or extra, and submitOrder then does nothing.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        postCardItem = intent.getParcelableExtra(EXTRA_DATA_POSTCARD_ITEM);
    }

    /**
     * Needs the views from initView. The address-manager action starts hidden until
     * addressCallback reports that submitting is allowed.
     */
    private void initListeners() {
        titleBar.setTitleText(R.string.mj_postercard_order_edit);
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View v) {
                // 返回主页
                showCancelDialog();
            }
        });

        titleBar.addAction(new MJTitleBar.ActionText(R.string.mj_postercard_order_address_manager) {
            @Override
            public void onClick(View v) {
                // 地址管理页
                Intent startIntent = new Intent(OrderConfirmActivity2.this, AddressManagerActivity.class);
                // Passes the current address id so the manager can preselect it; its result comes
                // back through onActivityResult to the address presenter.
                startIntent.putExtra("key_select_id", addressPresenter.getAddressId());
                OrderConfirmActivity2.this.startActivityForResult(startIntent, 1008);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_LOCATION_CLICK);
            }
        });
        titleBar.hideActions();
        confirmText.setOnClickListener(this);
        phoneEdit.addTextChangedListener(phoneWatcher);
        sendNameEdit.addTextChangedListener(nameWatcher);
        couponLayout.setOnClickListener(this);
        findViewById(R.id.fl_select_pay_type).setOnClickListener(this);
        loadingDelegate = new LoadingViewDelegate(this);
        messageToggle.setOnCheckedChangeListener(messageSwitchListener);
        deleteNameButton.setOnClickListener(this);
        deletePhoneButton.setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(phoneFocusListener);
        sendNameEdit.setOnFocusChangeListener(nameFocusListener);
    }

    /**
     * 设置优惠券文字（根据数量）
     */
    private void showCouponText(String text) {
        // The colour is chosen by comparing the text with the "no coupon" string: one colour
        // resource for that case, the other for counts and discounts.
        if (DeviceTool.getStringById(R.string.mj_postcard_have_no_coupon).equals(text)) {
            couponText.setTextColor(DeviceTool.getColorById(R.color.c_999999));
        } else {
            couponText.setTextColor(DeviceTool.getColorById(R.color.c_ff9e01));
        }

        couponText.setText(text);
    }

    /**
     * Updates the tip text to match the toggle and logs the new state as "1" or "0"; it also fires
     * when nameWatcher unchecks the toggle.
     */
    private CompoundButton.OnCheckedChangeListener messageSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            messageTipText.setText(DeviceTool.getStringById(isChecked ? R.string.mj_postcard_message_switch_on : R.string.mj_postcard_message_switch_off));
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_SWITCH_CLICK, isChecked ? "1" : "0");
        }
    };

    /**
     * 取消订单对话框
     */
    private void showCancelDialog() {
        // The message is padded with blank lines. Confirming returns to the index screen and
        // finishes this one; cancelling or tapping outside just closes the dialog.
        String message = DeviceTool.getStringById(R.string.mj_postcard_sure_to_cancel_order);
        MJDialogDefaultControl.Builder dialogBuilder = new MJDialogDefaultControl.Builder(this);
        dialogBuilder.setMessage("\n" + message + "\n");
        dialogBuilder.setNegativeText(DeviceTool.getStringById(R.string.mj_postcard_cancel));
        dialogBuilder.setCanceledOnTouchOutside(true);
        dialogBuilder.setPositiveText(DeviceTool.getStringById(R.string.mj_postcard_submit));
        dialogBuilder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MJDialog jDialog, @NonNull ETypeAction which) {
                jDialog.dismiss();
                if (getIntent() != null) {
                    // The index class comes from the launching intent; PostCardIndexActivity is
                    // used only when there is no intent.
                    Class indexActivityClass = (Class) getIntent().getSerializableExtra(EXTRA_DATA_INDEXACTIVITY_CLASS);
                    startActivity(new Intent(OrderConfirmActivity2.this, indexActivityClass));
                } else {
                    startActivity(new Intent(OrderConfirmActivity2.this, PostCardIndexActivity.class));
                }

                finish();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void createOrderFailed(String message) {
        loadingDelegate.dismiss();
        submitting = false;
        if (TextUtils.isEmpty(message)) {
            if (DeviceTool.isConnected()) {
                ToastTool.showToast(DeviceTool.getStringById(R.string.mj_postcard_server_error));
            } else {
                ToastTool.showToast(DeviceTool.getStringById(R.string.mj_postcard_check_net));
            }
        } else {
            ToastTool.showToast(message);
        }
    }

    @Override
    public void createOrderShowFailTip(String errorTip) {
        // Null-checked because this callback may arrive without the loading view having been
        // created. An empty tip shows no toast.
        if (null != loadingDelegate) {
            loadingDelegate.dismiss();
        }
        if (!TextUtils.isEmpty(errorTip)) {
            ToastTool.showToast(errorTip);
        }
    }

    @Override
    public void createOrderSuccess(@NonNull PosterCardOrderInfoResult.PosterCardOrderInfo orderInfo, int payType, long payAmount) {
        loadingDelegate.dismiss();
        this.orderInfo = orderInfo;
        submitting = false;
        phoneEdit.setEnabled(false);

        if (payAmount > 0) {
            orderPayPresenter.startPay(OrderConfirmActivity2.this, orderInfo, payType);
            confirmText.setText(DeviceTool.getStringById(R.string.mj_postcard_go_pay));
        } else {
            payMoneySuccess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the coupon screen, RESULT_OK applies the returned coupon or clears it.
        // RESULT_CANCELED always clears the coupon and reloads the count from the result, falling
        // back to the previous count.
        if (requestCode == REQUEST_CODE_COUPON) {
            if (resultCode == RESULT_OK && data != null) {
                Coupon coupon = (Coupon) data.getSerializableExtra("Key_coupon");
                // A returned coupon updates the price and coupon text. A null coupon clears the
                // selection and restores the full price and the coupon count text.
                if (coupon != null) {
                    this.coupon = coupon;
                    // The price is recomputed through getPayAmount, so it shows the discounted
                    // amount.
                    priceText.setText("￥" + GlobalUtils.formatWithDecimals(getPayAmount(), 2));
                    showCouponText(DeviceTool.getStringFormatted(R.string.mj_postcard_coupon_free, GlobalUtils.formatDecimal(coupon.amount)));
                } else {
                    this.coupon = null;
                    showCouponText(couponCount > 0 ? couponCount + DeviceTool.getStringById(R.string.mj_postcard_coupon_num_can_use) : DeviceTool.getStringById(R.string.mj_postcard_have_no_coupon));
                    priceText.setText("￥" + GlobalUtils.formatWithDecimals(getPayAmount(), 2));
                }
            } else if (resultCode == RESULT_CANCELED) {
                coupon = null;

                if (data != null) {
                    couponCount = data.getIntExtra("key_valid_coupon_num", couponCount);
                }

                if (couponCount > 0) {
                    showCouponText(couponCount + DeviceTool.getStringById(R.string.mj_postcard_coupon_num_can_use));
                } else {
                    showCouponText(DeviceTool.getStringById(R.string.mj_postcard_have_no_coupon));
                }

                priceText.setText("￥" + GlobalUtils.formatWithDecimals(getPayAmount(), 2));
            }
        } else {
            // All other request codes, including the address manager and login, are handled by the
            // address presenter.
            addressPresenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Utils.canClick gates every click here; a false result drops the click.
        if (!Utils.canClick()) {
            return;
        }

        int id = v.getId();
        // Confirm starts login when logged out. Otherwise it submits only after the address
        // presenter validates, and the pay-click event is logged even if submitOrder then rejects
        // the phone or name.
        if (id == R.id.tv_confirm) {
            if (!AccountProvider.getInstance().isLoggedIn()) {
                AccountProvider.getInstance().startLoginActivityForResult(this, REQUEST_CODE_LOGIN);
            } else {
                if (addressPresenter.validateInput()) {
                    submitOrder();
                    EventManager.getInstance().onEvent(EVENT_TAG. NEWLIVEVIEW_POSTCARD_ORDER_PAY_CLICK);
                }
            }
        } else if (id == R.id.fl_coupon) {
            // The coupon screen gets the current coupon for preselection, a source value of 10,
            // and the undiscounted total.
            Intent intent = new Intent(this, CouponActivity.class);
            if (coupon != null) {
                intent.putExtra("Key_coupon", coupon);
            }
            intent.putExtra("Key_from", 10);
            intent.putExtra("key_order_money", getTotalPrice());
            startActivityForResult(intent, REQUEST_CODE_COUPON);
            EventManager.getInstance().onEvent(EVENT_TAG. NEWLIVEVIEW_POSTCARD_VOUCHERPAY_CLICK);
        } else if (id == R.id.fl_select_pay_type) {
            // The dialog receives the current pay type; the choice comes back through
            // selectedPayType.
            orderPayPresenter.showPayTypeDialog(this, payType);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_PAYPAL_CLICK);
        } else if (id == R.id.iv_send_phone_delete) {
            phoneEdit.setText("");
        } else if (id == R.id.iv_send_name_delete) {
            sendNameEdit.setText("");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseIntent must precede binding the product presenter, which uses postCardItem.
        // initView must precede initListeners and the presenters, whose callbacks touch those
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_order_confirm2);
        parseIntent();
        initView();
        initListeners();

        orderPayPresenter = new OrderPayPresenter(this);
        addressPresenter = new OrderConfirmAddressPresenter(this, addressCallback);
        addressPresenter.loadLatelyAddress(addressStub, scrollView);
        productPresenter = new OrderConfirmProductPresenter(this, null);
        productPresenter.initViews(rootView);
        productPresenter.bindClickListeners(postCardItem);
        productPresenter.bindItem(postCardItem);

        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_SHOW);

        // Coupon loading starts last; its result only changes the coupon text.
        loadCoupons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the same cancel dialog as the title-bar back button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 返回主页
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pauses the phone field's clipboard handling; onResume refreshes it.
        super.onPause();
        if (null != phoneEdit) {
            phoneEdit.handleClipboard(false);
        }

        long resumeLength = System.currentTimeMillis() - resumeTime;
        // The duration event, labelled "3", is skipped when the screen has not resumed since
        // creation.
        if (resumeTime != 0 && resumeLength != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_POSTCARD_DURATION, "3", resumeLength);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != phoneEdit) {
            phoneEdit.refreshClipboard();
        }
        // Start time for the duration reported in onPause.
        resumeTime = System.currentTimeMillis();
    }


    @Override
    public void payMoneyFailed() {
        Intent intent = new Intent(this, OrderListActivity.class);
        if (getIntent() != null) {
            Class indexActivityClass = (Class) getIntent().getSerializableExtra(EXTRA_DATA_INDEXACTIVITY_CLASS);
            startActivity(new Intent(this, indexActivityClass));
            intent.putExtra(EXTRA_DATA_INDEXACTIVITY_CLASS, indexActivityClass);
        } else {
            startActivity(new Intent(this, PostCardIndexActivity.class));
        }
        intent.putExtra("key_position", 1);
        startActivity(intent);
    }

    @Override
    public void payMoneySuccess() {
        if (null != titleBar) {
            if (null != loadingDelegate) {
                loadingDelegate.show(DeviceTool.getStringById(R.string.mj_postcard_pay_success_and_jump_to_pay_success_page));
            }
            // The delay is posted on the title bar view, which is why the method does nothing when
            // titleBar is null.
            titleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != loadingDelegate) {
                        loadingDelegate.dismiss();
                    }

                    Intent intent = new Intent(OrderConfirmActivity2.this, PostCardSuccessActivity.class);
                    Bundle bundle = new Bundle(5);
                    if (getIntent() != null) {
                        Class indexActivityClass = (Class) getIntent().getSerializableExtra(EXTRA_DATA_INDEXACTIVITY_CLASS);
                        startActivity(new Intent(OrderConfirmActivity2.this, indexActivityClass));
                        bundle.putSerializable(EXTRA_DATA_INDEXACTIVITY_CLASS, indexActivityClass);
                    } else {
                        startActivity(new Intent(OrderConfirmActivity2.this, PostCardIndexActivity.class));
                    }
                    bundle.putParcelable(EXTRA_DATA_POSTCARD_ITEM, postCardItem);
                    bundle.putString("extra_data_order_no", orderInfo.order_no);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }, 800);
        }
    }

    @Override
    public void selectedPayType(int payType) {
        this.payType = payType;
        payTypeText.setText(payType == 0 ? R.string.mj_postcard_pay_wx : R.string.mj_postcard_pay_ali);
        Drawable drawable = DeviceTool.getDrawable(payType == 0 ? R.drawable.mjpostcard_ic_wechat : R.drawable.mjpostcard_ic_order_ali);
        // setCompoundDrawables draws using the drawable's existing bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        payTypeText.setCompoundDrawables(drawable, null, null, null);
    }
}
