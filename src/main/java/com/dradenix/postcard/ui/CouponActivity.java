/*
 * Shows the user's coupons, lets them redeem a code for a new one, and hands the chosen coupon
 * back to the caller as the activity result. onCreate reads the launch extras, builds the views
 * and an adapter set up with the incoming mode and preselected coupon, then loads the list. A
 * redeemed coupon is added to the adapter without reloading the list. The list load and the redeem
 * call share the requesting flag, so only one of them is in flight at a time. Both the hardware
 * back button and the title bar's back action go through finishWithResult.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.postcard.ConvertCouponRequest;
import com.dradenix.http.postcard.CouponListRequest;
import com.dradenix.http.postcard.entity.ConvertCouponResult;
import com.dradenix.http.postcard.entity.Coupon;
import com.dradenix.http.postcard.entity.CouponListResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.postcard.R;
import com.dradenix.postcard.adapter.CouponAdapter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券页面
 */
public class CouponActivity extends MJActivity implements View.OnClickListener {

  private MJTitleBar titleBar;
  private EditText couponInput;
  private MJMultipleStatusLayout statusLayout;
  private RecyclerView couponList;
  private CouponAdapter couponAdapter;

  // 进入页面来源
  public static final String KEY_FROM = "Key_from";
  /**
   * These are the launch sources read from KEY_FROM. The value also sets the adapter mode and
   * picks the list request type: FROM_ORDER gives 1 and any other value gives 2.
   */
  public static final int FROM_ORDER = 10;
  public static final int FROM_FIRST_PAGE = 11;
  public int mFrom = FROM_ORDER;

  /**
   * The order amount comes in as an int extra that defaults to 0. It is sent as a decimal string
   * with both the list request and the redeem request.
   */
  public static final String KEY_ORDER_MONEY = "key_order_money";
  private int orderMoney;


  // 当前选中的优惠券
  private Coupon selectedCoupon;
  /**
   * The same key carries the preselected coupon on launch and the chosen coupon in the result.
   */
  public static final String KEY_COUPON = "Key_coupon";

  // 当前是否正在请求
  private boolean requesting;

  /**
   * This result extra holds the adapter's usable-coupon count. It is set only when the user leaves
   * without a selection.
   */
  public static final String KEY_VALID_COUPON_NUM = "key_valid_coupon_num";
  private ImageView inputDeleteView;

  /**
   * Must run after readIntentExtras, because the adapter is configured from mFrom and
   * selectedCoupon. It also wires the convert button, the clear icon and the input watcher.
   */
  private void initView() {
    titleBar = findViewById(R.id.title_layout);
    couponInput = findViewById(R.id.et_coupon_number);
    TextView convertText = findViewById(R.id.tv_convert);
    statusLayout = findViewById(R.id.v_status_layout);
    couponList = findViewById(R.id.rv_coupon);

    statusLayout = findViewById(R.id.v_status_layout);
    statusLayout.showContentView();

    convertText = findViewById(R.id.tv_convert);

    titleBar.setTitleText("优惠券");
    titleBar.hideActions();
    convertText.setOnClickListener(this);

    couponList.setLayoutManager(new LinearLayoutManager(this));
    couponAdapter = new CouponAdapter(this);
    couponAdapter.setMode(mFrom);
    couponAdapter.setSelectedCoupon(selectedCoupon);
    couponList.setAdapter(couponAdapter);

    titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
      @Override
      public void onClick(View view) {
        finishWithResult();
      }
    });
    inputDeleteView = findViewById(R.id.iv_input_delete);
    inputDeleteView.setOnClickListener(this);
    couponInput.addTextChangedListener(inputWatcher);
  }

  @Override
  public void onBackPressed() {
    finishWithResult();
  }

  /**
   * Finishes with RESULT_OK and the adapter's current selection, or with RESULT_CANCELED and the
   * usable count when nothing is selected. The selection is read from the adapter, so a coupon
   * picked in the list replaces the one passed in. Nothing happens while couponAdapter is null.
   */
  private void finishWithResult() {
    if (couponAdapter != null) {
      if (couponInput != null) {
        try {
          // Errors from hiding the keyboard are swallowed so they cannot stop the result from
          // being returned.
          DeviceTool.hideSoftInput(couponInput);
        } catch (Exception ignored) {
        }
      }
      Coupon selectedCoupon = couponAdapter.getSelectedCoupon();

      if (selectedCoupon == null) {// 没有选中的优惠券
        Intent intent = new Intent();
        if (couponAdapter != null) {
          intent.putExtra(KEY_VALID_COUPON_NUM, couponAdapter.getCanUseCount());
        }
        setResult(RESULT_CANCELED, intent);
        finish();
      } else {
        Intent intent = new Intent();
        intent.putExtra(KEY_COUPON, selectedCoupon);
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  }

  /**
   * Missing extras fall back to FROM_ORDER, an order amount of 0 and no preselected coupon. A
   * KEY_COUPON value that is not a Coupon is ignored.
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    if (intent != null) {
      mFrom = intent.getIntExtra(KEY_FROM, FROM_ORDER);
      orderMoney = intent.getIntExtra(KEY_ORDER_MONEY, 0);
      Serializable serializable = intent.getSerializableExtra(KEY_COUPON);
      if (serializable != null && serializable instanceof Coupon) {
        selectedCoupon = (Coupon) serializable;
      }
    }
  }

  /**
   * Shows the loading view first. Without a network it switches to the no-network view with a
   * retry hook and sends nothing.
   */
  private void requestCoupons() {

    if (requesting) {
      return;
    }

    if (requesting) {
      return;
    }
    statusLayout.showLoadingView();
    if (!DeviceTool.isNetworkAvailable()) {
      statusLayout.showNoNetworkListener(retryClickListener);
      return;
    }

    // For example, a launch with KEY_FROM = FROM_FIRST_PAGE (11) requests type 2, and the default
    // FROM_ORDER (10) requests type 1.
    int type;
    if (mFrom == FROM_ORDER) {
      type = 1;
    } else {
      type = 2;
    }

    requesting = true;
    new CouponListRequest(String.valueOf(orderMoney), type).execute(new MJHttpCallback<CouponListResult>() {
      @Override
      protected void onSuccess(CouponListResult result) {
        statusLayout.showContentView();
        requesting = false;
        // The adapter gets both lists when either one is non-empty, and either list may be null.
        // When both are empty or null, the empty-state view replaces the content.
        if ((result.unused_coupon_list != null && result.unused_coupon_list.size() > 0)
            || (result.use_coupon_list != null && result.use_coupon_list.size() > 0)) {
          couponAdapter.setCoupons(result.use_coupon_list, result.unused_coupon_list);
        } else {
          statusLayout.showStatusView(R.drawable.mojipostcard_ic_coupon_empty,
              DeviceTool.getString(R.string.mj_postcard_coupon_empty), "");
        }
      }

      @Override
      protected void onFailed(MJException e) {
        requesting = false;
        // Connectivity is checked again at failure time to choose between the no-network view and
        // the server-error view. Both retry through requestCoupons.
        if (!DeviceTool.isNetworkAvailable()) {
          statusLayout.showNoNetworkListener(retryClickListener);
        } else {
          statusLayout.showErrorMessageListener(DeviceTool.getString(R.string.server_error), retryClickListener);
        }

      }
    });
  }

  /**
   * The clear icon shows only while the input has text and has focus. Clearing the text therefore
   * hides it again.
   */
  private TextWatcher inputWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      if (s != null) {
        inputDeleteView.setVisibility(s.length() > 0 && couponInput.isFocused() ? View.VISIBLE : View.GONE);
      }
    }
  };

  // multiple status layout listener
  private View.OnClickListener retryClickListener = new View.OnClickListener() {
    // This is the retry target for the status layout's no-network and error views.
    @Override
    public void onClick(View v) {
      requestCoupons();
    }
  };

  /**
   * Redeems a code typed by the user. Empty input shows a toast and returns. A request already in
   * flight makes the call a no-op, and with no network it shows a toast without sending.
   */
  public void convertCoupon(String convertCode) {
    if (TextUtils.isEmpty(convertCode)) {
      ToastTool.showStringRes(R.string.mj_postcard_coupon_not_null);
      return;
    }

    if (requesting) {
      return;
    }

    if (!DeviceTool.isNetworkAvailable()) {
      ToastTool.showStringRes(R.string.network_connect_fail);
      return;
    }

    requesting = true;
    // On success the new coupon goes into the usable list when is_use is 1 and into the other list
    // otherwise. The content view is then shown, since the empty state may have been displayed.
    // Success logs the exchange event with "0", and every failure path logs it with "1".
    new ConvertCouponRequest(convertCode, orderMoney + "").execute(new MJHttpCallback<ConvertCouponResult>() {
      @Override
      protected void onSuccess(ConvertCouponResult result) {
        requesting = false;
        if (result == null) {
          showResultMessage(null);
        } else if (result.OK()) {
          if (result.coupon == null) {
            showResultMessage(null);
          } else {
            if (result.coupon.is_use == 1) {
              couponAdapter.addCanUseCoupon(result.coupon);
            } else {
              couponAdapter.addNotUseCoupon(result.coupon);
            }
            ToastTool.showStringRes(R.string.mj_postcard_convert_success);
            statusLayout.showContentView();
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_VOUCHERPAYL_EXCHANGE_CLICK, "0");
          }
        } else {
          showResultMessage(result.getDesc());
        }
      }

      @Override
      protected void onFailed(MJException e) {
        requesting = false;
        showResultMessage(null);
      }

      @Override
      protected void onResultFailure(IResult result) {
        requesting = false;
        showResultMessage(result.getDesc());
      }

      // Shows the server's description when there is one. Otherwise it shows a server-error or
      // network-failure toast, depending on the current connectivity.
      private void showResultMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
          ToastTool.showMessage(message);
        } else {
          if (DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.server_error);
          } else {
            ToastTool.showStringRes(R.string.network_connect_fail);
          }
        }
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_VOUCHERPAYL_EXCHANGE_CLICK, "1");
      }
    });
  }

  /**
   * The order matters here: the extras must be read before initView configures the adapter, and
   * requestCoupons needs the statusLayout set up by initView.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mjpostcard_activity_coupon);

    readIntentExtras();
    initView();
    requestCoupons();
  }

  /**
   * The convert button submits the current input text. The clear icon empties the input, which
   * also hides the icon through inputWatcher.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tv_convert) {
      convertCoupon(couponInput.getText().toString());
    } else if (id == R.id.iv_input_delete) {
      couponInput.setText("");
    }
  }
}
