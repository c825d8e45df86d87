/*
 * Shows one postcard order, fetched by the order number passed in the launching intent, and lets
 * the user share it, pay for it, delete it or contact support. onCreate finds the views, reads the
 * order number and then calls loadOrderDetail, which requests the order and binds the result into
 * the section views. The order's order_status then decides the bottom button label, whether the
 * shipping section shows and whether the title bar gets a more menu. Deleting reports the order
 * number back to the caller through setResult, and paying goes through OrderPayPresenter and the
 * payCallback field. An EventBus subscription switches a pending order to status 2 when a matching
 * OrderDisabledEvent arrives.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.base.MJActivity;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.postcard.CreateOrderRequest;
import com.dradenix.http.postcard.DeleteOrderRequest;
import com.dradenix.http.postcard.OrderDetailRequest;
import com.dradenix.http.postcard.entity.OrderDetail;
import com.dradenix.http.postcard.entity.OrderDetailResult;
import com.dradenix.http.postcard.entity.PostCard;
import com.dradenix.http.postcard.entity.PosterCardOrderInfoResult;
import com.dradenix.mjweather.ipc.view.CommonPopupWindow;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.CloseOrderListEvent;
import com.dradenix.postcard.domian.OrderDisabledEvent;
import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.postcard.presenter.OrderPayPresenter;
import com.dradenix.postcard.view.OrderDetailExpressInfoView;
import com.dradenix.postcard.view.OrderDetailOrderInfoView;
import com.dradenix.postcard.view.OrderDetailProductInfoView;
import com.dradenix.postcard.view.OrderDetailReceiveInfoView;
import com.dradenix.postcard.view.OrderDetailShipInfoView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailActivity extends MJActivity implements View.OnClickListener {
    /**
     * Extra key used both for the incoming order number and for the order number returned after a
     * delete.
     */
    public static final String ORDER_NO_KEY = "order_no_key";
    /**
     * Result code set after a successful delete; OrderListActivity checks this code, not the
     * request code, before removing the order.
     */
    public static final int ORDER_DETAIL_RESULTCODE = 101;
    private MJTitleBar titleBar;
    private OrderDetailShipInfoView shipInfoView;
    private OrderDetailExpressInfoView expressInfoView;
    private OrderDetailReceiveInfoView receiveInfoView;
    private OrderDetailProductInfoView productInfoView;
    private OrderDetailOrderInfoView orderInfoView;
    private MJMultipleStatusLayout statusLayout;
    private View contactServiceView;
    /**
     * Cleared in both request callbacks; loadOrderDetail returns early while it is true.
     */
    private boolean isLoading;
    private OrderPayPresenter payPresenter;
    /**
     * Null until the detail request succeeds; share, delete, the bottom buttons and the pay
     * callback all read it.
     */
    public OrderDetail mOrderDetail;
    /**
     * Order number from the launching intent, set in initListeners and compared with
     * OrderDisabledEvent.reason in closeOrder.
     */
    public String mOrderNO;
    public TextView tvBottomRight;
    /**
     * Created on the first use of the more menu and reused afterwards.
     */
    private CommonPopupWindow popupWindow;
    /**
     * Given to the status layout for the no-network and error states, so a tap re-runs the detail
     * request.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadOrderDetail();
        }
    };

    /**
     * Deletes the loaded order on the server after the user confirms. It does nothing when no
     * order or order number is loaded, and when offline it shows the network toast without sending
     * a request.
     */
    private void deleteOrder() {
        if(mOrderDetail == null
                || TextUtils.isEmpty(mOrderDetail.order_no)){
        	return;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.network_connect_fail);
            return;
        }
        new DeleteOrderRequest(mOrderDetail.order_no).execute(new MJHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                // Connectivity is checked again when the request fails, so a dropped connection
                // gets the network message instead of the generic delete failure.
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_connect_fail);
                }else{
                    ToastTool.showStringRes(R.string.mj_postcard_delete_order_fail);
                }
            }

            @Override
            protected void onSuccess(MJBaseRespRc postCardListResult) {
                // A response that is not OK leaves the screen open with no message.
                if(postCardListResult.OK()){
                    // 通知订单列表删除订单
                    Intent data = new Intent();
                    // The caller receives the deleted order number under ORDER_NO_KEY with result
                    // code 101 and uses it to update its list.
                    data.putExtra(ORDER_NO_KEY, mOrderDetail.order_no);
                    setResult(ORDER_DETAIL_RESULTCODE, data);
                    finish();
                    ToastTool.showStringRes(R.string.mj_postcard_delete_order_success);
                }

            }
        });
    }


    /**
     * Must run after initView because it uses titleBar, contactServiceView and tvBottomRight. It
     * also sets mOrderNO, which loadOrderDetail needs right after.
     */
    private void initListeners() {
        titleBar.setTitleText(R.string.mj_postcard_order_detail);
        titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.title_share_selector) {
            @Override
            public void onClick(View v) {
                // Sharing needs a loaded order; before the detail request succeeds, a tap only
                // shows a toast.
                if (mOrderDetail != null) {
                    Intent intent = new Intent(OrderDetailActivity.this, OrderShareActivity.class);
                    intent.putExtra("order_no", mOrderDetail.order_no);
                    List<PostCard> list = mOrderDetail.postcard_list;
                    // The sender name and front image come from the first postcard only. They are
                    // left out when the list is null or empty, or when its first entry is null.
                    if(list != null && !list.isEmpty() && list.get(0) !=null){
                        intent.putExtra("send_name", mOrderDetail.postcard_list.get(0).postcard_send_name);
                        //预览图地址
                        intent.putExtra("postcard_front_url", mOrderDetail.postcard_list.get(0).postcard_front_url);
                    }
                    OrderDetailActivity.this.startActivity(intent);
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_SHARE_CLICK);
                }else{
                    ToastTool.showMessage("网络未连接");
                }

            }
        });

        contactServiceView.setOnClickListener(this);
        tvBottomRight.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            mOrderNO = intent.getStringExtra(ORDER_NO_KEY);
        }
    }

    /**
     * Fetches the order by mOrderNO and drives the status layout: the no-network view when offline
     * before the request, the loading view while it runs, then the content, empty or error view.
     */
    private void loadOrderDetail() {
        if(isLoading || TextUtils.isEmpty(mOrderNO)){
            return;
        }
        if (!DeviceTool.isNetworkAvailable()) {
            statusLayout.showNoNetworkListener(retryListener);
            return;
        }
        statusLayout.showLoadingView();
        new OrderDetailRequest(mOrderNO).execute(new MJHttpCallback<OrderDetailResult>() {
            @Override
            protected void onSuccess(OrderDetailResult result) {
                isLoading = false;
                statusLayout.showContentView();
                // A success with no order object switches from content to an empty state, and
                // mOrderDetail keeps its previous value.
                if (result != null && result.order != null) {
                    mOrderDetail = result.order;
                    // Adds the more menu only for status 2 or 3, so it must come after
                    // mOrderDetail is assigned.
                    updateTitleBarActions();
                    expressInfoView.bindOrder(mOrderDetail);
                    receiveInfoView.bindData(mOrderDetail);
                    productInfoView.bindData(mOrderDetail);
                    orderInfoView.bindOrder(mOrderDetail);
                    //待支付
                    if(mOrderDetail.order_status == 0){
                        tvBottomRight.setText(R.string.mj_postcard_pay_at_moment);
                        Drawable drawable = DeviceTool.getDrawable(R.drawable.mj_postcard_order_detail_pay);
                        // setCompoundDrawables needs explicit bounds, so the icon is sized to its
                        // minimum width and height.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvBottomRight.setCompoundDrawables(drawable, null, null, null);
                    }

                    //如果已发货,则显示发货详情
                    if (mOrderDetail.order_status == 3) {
                        shipInfoView.setVisibility(View.VISIBLE);
                     // 刷新当前的发货view
                        shipInfoView.bindShip(mOrderDetail.order_no,mOrderDetail);
                    } else {
                        shipInfoView.setVisibility(View.GONE);
                    }
                } else {
                    statusLayout.showStatusView(R.drawable.view_icon_empty,"订单信息获取失败","");
                }
            }

            @Override
            protected void onFailed(MJException e) {
                isLoading = false;
                // As in deleteOrder, the failure view depends on connectivity at failure time;
                // both views retry through retryListener.
                if (!DeviceTool.isNetworkAvailable()) {
                    statusLayout.showNoNetworkListener(retryListener);
                } else {
                    statusLayout.showErrorListener(retryListener);
                }
            }
        });
    }

    /**
     * Adds the more action to the title bar when the order status is 2 or 3. closeOrder calls it
     * again after moving a pending order to status 2.
     */
    private void updateTitleBarActions() {
        if(mOrderDetail != null
                && (mOrderDetail.order_status ==2
                    || mOrderDetail.order_status ==3)){
            titleBar.addAction(new MJTitleBar.ActionIcon(R.drawable.title_bar_more) {
                @Override
                public void onClick(View v) {
                    EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_MORE_CLICK);
                    showMorePopupWindow();
                }
            });
        }
    }

    /**
     * Asks for confirmation before deleting; only the positive button calls deleteOrder, while the
     * negative button and a tap outside do not delete.
     */
    private void showDeleteConfirmDialog(){

        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setMessage("\n订单删除以后不可恢复，确认删除？\n");
        builder.setNegativeText(DeviceTool.getString(R.string.mj_postcard_cancel));
        builder.setCanceledOnTouchOutside(true);
        builder.setPositiveText("确认删除");
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                deleteOrder();
            }
        });
        builder.show();
    }


    /**
     * Toggles the more menu: a tap while it is showing dismisses it, and otherwise it is shown
     * anchored to the title bar.
     */
    private void showMorePopupWindow(){
        if(popupWindow == null){
            popupWindow = new CommonPopupWindow(this);
            popupWindow.setContainerWidth(DeviceTool.dpToPx(150.0F));
            popupWindow.setContainerBackground(R.drawable.common_popup_window_background);
            popupWindow.applyAnimation(R.style.RightSidePopAnimation);
            popupWindow.setNormalTextColor(DeviceTool.getColor(R.color.c_323232));
            popupWindow.setSelectedTextColor(DeviceTool.getColor(R.color.c_323232));
            popupWindow.setActionListener(new CommonPopupWindow.PopWindowActionListener() {
                @Override
                public void onMenuItemClick(String item, int position) {
                    // The menu holds a single entry, so position 0 is the delete item.
                    if(position == 0){
                        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_DELETE_CLICK);
                        showDeleteConfirmDialog();
                    }
                }

                @Override
                public void isShowing(boolean isShow) {

                }
            });
        }
        popupWindow.setMenuItems("删除订单");
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }else{
            int sw = DeviceTool.getScreenWidth();
            // The x offset is the screen width minus 160 dp, which is 10 dp more than the 150 dp
            // container width set above; the y offset is 5 dp.
            popupWindow.showMenuWithBadge(titleBar, sw - DeviceTool.dpToPx(160.0F), DeviceTool.dpToPx(5.0F));
        }
    }

    /**
     * Looks up the views by id. Every other setup method and all the callbacks use these fields,
     * so this must run first in onCreate.
     */
    private void initView() {
        titleBar = (MJTitleBar) this.findViewById(R.id.title_layout);
        shipInfoView = (OrderDetailShipInfoView) this.findViewById(R.id.view_order_detail_ship_info);
        expressInfoView = (OrderDetailExpressInfoView) this.findViewById(R.id.view_order_detail_express_info);
        receiveInfoView = (OrderDetailReceiveInfoView) this.findViewById(R.id.view_detail_order_receiver_info);
        productInfoView = (OrderDetailProductInfoView) this.findViewById(R.id.view_order_detail_product_info);
        orderInfoView = (OrderDetailOrderInfoView) this.findViewById(R.id.view_order_detail_order_info);
        statusLayout = (MJMultipleStatusLayout) this.findViewById(R.id.view_status_layout);
        contactServiceView = this.findViewById(R.id.tv_contact_service);
        tvBottomRight = (TextView) this.findViewById(R.id.tv_continue_make);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeOrder(OrderDisabledEvent event){
        if(event != null && !TextUtils.isEmpty(event.reason) && event.reason.equals(mOrderNO) && (mOrderDetail != null && mOrderDetail.order_status == 0)){
            tvBottomRight.setText("继续制作");
            Drawable drawable = DeviceTool.getDrawable(R.drawable.mjpostcard_icon_continue_make);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvBottomRight.setCompoundDrawables(drawable, null, null, null);
            // The local status becomes 2 without a reload, so the more menu, the pay label and the
            // payment method text below are refreshed from it.
            mOrderDetail.order_status = 2;
            updateTitleBarActions();
            productInfoView.setPayLabel(mOrderDetail.order_status);
            orderInfoView.updatePaymentMethod(mOrderDetail.order_status,mOrderDetail.pay_type);
            ToastTool.showStringRes(R.string.mj_postcard_order_status_change_tip);
        }
    }
    @Override
    public void onClick(View v) {
        // The bottom button starts payment for a pending order. For any other status, it closes
        // the order list and opens PostCardIndexActivity.
        int id = v.getId();
        if (id == R.id.tv_continue_make) {
            	 if(mOrderDetail!=null){
            		 if(mOrderDetail.order_status == 0){//待支付
                         payPresenter.showPayTypeDialog(this,mOrderDetail.pay_type);
                         // The event property tells the two bottom-button paths apart: "2" for
                         // paying a pending order, "1" for the other path.
                         EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_MAKE_CLICK,"2");
                     }else{
                         EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_MAKE_CLICK,"1");
                         // OrderListActivity finishes on CloseOrderListEvent, so both the list and
                         // this screen close, leaving the index screen.
                         EventBus.getDefault().post(new CloseOrderListEvent());
                         Intent index = new Intent(this,PostCardIndexActivity.class);
                         startActivity(index);
                         OrderDetailActivity.this.finish();
                     }
                 }
        } else if (id == R.id.tv_contact_service) {//联系客服
            	 if(mOrderDetail != null){
                     Intent intent = new Intent(this, ContactServiceActivity.class);
                     intent.putExtra("key_service_tel",mOrderDetail.help_mobile);
                     intent.putExtra("key_service_qq_group", mOrderDetail.android_qq_key);
                     startActivity(intent);
                     // The same empty animation is used for enter and exit, replacing the default
                     // transition.
                     overridePendingTransition(com.dradenix.newliveview.R.anim.empty_instead_time_0, com.dradenix.newliveview.R.anim.empty_instead_time_0);
                 }
                // Logged on every tap, even when no order is loaded and nothing opens.
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_SERVICE_CLICK);
        }
    }

    /**
     * initView must come before initListeners, which sets mOrderNO before loadOrderDetail uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_order_detail);
        // payCallback is declared lower in the class, but as a field initializer it is assigned
        // when the activity is constructed, so it is non-null here.
        payPresenter = new OrderPayPresenter(payCallback);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_SHOW);
        EventBus.getDefault().register(this);
        initView();
        initListeners();
        loadOrderDetail();

    }
    /**
     * Receives OrderPayPresenter results: a chosen pay type creates the payment order, a created
     * order starts payment, and a paid order leads to the success screen.
     */
    private OrderPayPresenter.OrderPayPresenterCallback payCallback = new OrderPayPresenter.OrderPayPresenterCallback() {
            @Override
            public void selectedPayType(int way) {
                CreateOrderRequest.CreateOrderParam createOrderParam = new CreateOrderRequest.CreateOrderParam();
                // Any way other than 0 is sent as pay type 1; for example, way 2 becomes 1.
                createOrderParam.pay_type = (way == 0) ? 0 : 1;
                // Reached from the pay dialog, which onClick opens only when mOrderDetail is
                // non-null.
                createOrderParam.order_no = mOrderDetail.order_no;
                payPresenter.createOrder(createOrderParam);
            }

            @Override
            public void createOrderFailed(String failTip) {
                // With no server message, the toast depends on connectivity: a server-error
                // message when online and a check-network message when offline.
                if (TextUtils.isEmpty(failTip)) {
                    if (DeviceTool.isNetworkAvailable()) {
                        ToastTool.showMessage("服务器异常");
                    } else {
                        ToastTool.showMessage("请检查网络设置");
                    }
                } else {
                    ToastTool.showMessage(failTip);
                }
            }

            @Override
            public void createOrderShowFailTip(String failTip) {
                if (!TextUtils.isEmpty(failTip)) {
                    ToastTool.showMessage(failTip);
                }
            }

            @Override
            public void createOrderSuccess(@NonNull PosterCardOrderInfoResult.PosterCardOrderInfo orderInfo, int payType, long orderId) {
                payPresenter.startPay(OrderDetailActivity.this, orderInfo, payType);
            }

            @Override
            public void payMoneySuccess() {
                // Closes OrderListActivity, which finishes on this event, before opening the
                // success screen.
                EventBus.getDefault().post(new CloseOrderListEvent());

                Intent intent = new Intent(OrderDetailActivity.this, PostCardSuccessActivity.class);
                // The bundle carries only a PostCardItem. Its front image URL comes from the first
                // postcard when one exists; otherwise the item is sent with no URL set.
                Bundle bundle = new Bundle(5);
                PostCardItem postCardItem = new PostCardItem();
                if(mOrderDetail != null
                        && mOrderDetail.postcard_list != null
                        && mOrderDetail.postcard_list.size() > 0){
                    PostCard postCard = mOrderDetail.postcard_list.get(0);
                    if(postCard != null ){
                        postCardItem.postcard_front_url = postCard.postcard_front_url;
                    }
                }
                bundle.putParcelable("extra_data_postcard_item", postCardItem);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void payMoneyFailed() {

            }
        };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the express view's timer so it does not keep running after the activity is
        // destroyed.
        expressInfoView.cancelTimer();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
