/*
 * Shows a paged list of postcard orders for one tab type, loading twenty at a time through
 * GetOrderListRequest. It switches the status layout between loading, content, empty, error,
 * offline and login-prompt views. The page, loading and hasMore fields are shared by loadOrders,
 * its two callbacks and the scroll listener that asks for the next page, so a change to one must
 * keep the others in step. Row actions from the adapter listener start payment through
 * OrderPayPresenter, confirm and send deletions, copy a shipping number or open the detail screen.
 * The order number and first front image URL are saved on the pay click and read later by the
 * presenter callbacks.
 */
package com.dradenix.postcard.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.postcard.CreateOrderRequest;
import com.dradenix.http.postcard.DeleteOrderRequest;
import com.dradenix.http.postcard.GetOrderListRequest;
import com.dradenix.http.postcard.entity.Order;
import com.dradenix.http.postcard.entity.OrderListResult;
import com.dradenix.http.postcard.entity.PosterCardOrderInfoResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.base.BaseFragment;
import com.dradenix.postcard.R;
import com.dradenix.postcard.adapter.OrderListAdapter;
import com.dradenix.postcard.domian.OrderDisabledEvent;
import com.dradenix.postcard.domian.OrderQuestionEvent;
import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.postcard.presenter.OrderPayPresenter;
import com.dradenix.postcard.view.OrderListItemDecoration;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    private MJMultipleStatusLayout statusLayout;
    /**
     * True while a list request is in flight; it is set just before sending and cleared in both
     * callbacks, and deleteOrder also refuses to run while it is set.
     */
    private boolean loading;
    /**
     * Number of the next page to request; the post-increment at the request advances it, so inside
     * the callbacks a value of 2 means the first page was the one fetched.
     */
    private int page = 1;
    /**
     * Whether the server reported more orders than the adapter now holds; the scroll listener only
     * loads more while this is true.
     */
    private boolean hasMore;
    /**
     * Tab type read from the arguments under TYPE_KEY and mapped to a request type by
     * getRequestType.
     */
    private int type;
    private OrderPayPresenter payPresenter;
    /**
     * Order number and first front image URL of the order whose pay button was tapped, kept for
     * selectedPayType and payMoneySuccess.
     */
    private String orderNo;
    private String postcardFrontUrl;
    /**
     * Set when loadOrders found no logged-in account and showed the login prompt, and cleared once
     * an account is present; onCreate reloads when it is set.
     */
    private boolean needLogin = false;

    /**
     * Loads a page of orders: with refresh true it restarts at page 1 and clears the adapter on
     * success, otherwise it appends the next page. Without a login or a network it shows the
     * matching state and sends nothing.
     */
    private void loadOrders(boolean refresh) {
        if (!AccountProvider.getInstance().isLoggedIn()) {
            statusLayout.showStatusAction(R.drawable.view_icon_empty_no_friend, "请登录后查看您的订单", "", "点击登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountProvider.getInstance().startLoginActivity(getContext());
                }
            });
            needLogin = true;
            return;
        }
        needLogin = false;

        // The loading flag is set when a request is sent and cleared in both callbacks, so this
        // guard stops overlapping requests.
        if (loading) {
            return;
        }

        if (refresh) {
            page = 1;
        }

        // Offline on the first page switches the whole status layout to the no-network view with a
        // retry; on later pages only the adapter footer changes, to state 5.
        if (!DeviceTool.isNetworkAvailable()) {
            if (page == 1) {
                statusLayout.showNoNetworkListener(retryListener);
            } else {
                adapter.setFooterState(5);
            }

            return;
        }

        // The full-screen loading view only appears when nothing is shown yet, so a
        // pull-to-refresh over existing rows keeps those rows visible.
        if (page == 1 && adapter.getOrderCount() == 0) {
            statusLayout.showLoadingView();
        }

        loading = true;
        // page++ sends the current page and leaves page pointing at the next one; for example, a
        // refresh sends page 1 and leaves page at 2.
        new GetOrderListRequest(getRequestType(), page++, 20).execute(new MJHttpCallback<OrderListResult>() {
            @Override
            protected void onSuccess(OrderListResult result) {
                OrderListFragment.this.loading = false;
                statusLayout.showContentView();
                refreshLayout.onRefreshComplete();

                // A null result only ends the refresh and shows the content view; the adapter is
                // left as it was.
                if (result != null) {
                    // The h5_url of each non-null response is posted on the default EventBus as an
                    // OrderQuestionEvent.
                    EventBus.getDefault().post(new OrderQuestionEvent(result.h5_url));
                    // An empty first page shows the empty view and returns before the adapter is
                    // cleared or appended.
                    if (OrderListFragment.this.page == 2) {
                        if (result.order_list == null || (result.order_list != null && result.order_list.size() == 0)) {
                            showEmptyView();
                            return;
                        }
                    }
                    if (result.order_list != null) {
                        if (refresh) {
                            adapter.clearOrders();
                        }
                        // hasMore compares the rows held after this page with total_count; 20 held
                        // plus 20 new against a total of 45 gives 40 < 45 and true, while 40 plus
                        // 5 against 45 gives false. After a refresh the held count is 0 because
                        // clearOrders ran first.
                        hasMore = adapter.getOrderCount() + result.order_list.size() < result.total_count;
                        adapter.appendOrders(result.order_list, hasMore);
                        adapter.notifyDataSetChanged();

                        if (refresh && adapter.getOrderCount() == 0) {
                            showEmptyView();
                        }
                    }
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // On failure, the first page (page already advanced to 2) switches the whole
                // layout to the no-network or error view; later pages only set the footer state, 5
                // when offline and 2 otherwise.
                OrderListFragment.this.loading = false;
                refreshLayout.onRefreshComplete();
                if (!DeviceTool.isNetworkAvailable()) {
                    if (OrderListFragment.this.page == 2) {
                        statusLayout.showNoNetworkListener(retryListener);
                    } else {
                        adapter.setFooterState(5);
                    }
                } else {
                    if (OrderListFragment.this.page == 2) {
                        statusLayout.showErrorListener(retryListener);
                    } else {
                        adapter.setFooterState(2);
                    }
                }
                // Stepping page back undoes the post-increment, so the next scroll or retry asks
                // for the same page again.
                OrderListFragment.this.page--;
            }
        });
    }

    /**
     * Creates the fragment with its tab type under TYPE_KEY, which initData reads back; without
     * arguments type stays 0 and getRequestType gives -1.
     */
    public static OrderListFragment newInstance(int type) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle(3);
        bundle.putInt("TYPE_KEY", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Asks for confirmation in a cancelable dialog; only the positive button calls deleteOrder,
     * and cancelling sends nothing.
     */
    private void showDeleteDialog(final Order order) {
        String tip = DeviceTool.getString(R.string.mj_postcard_are_you_sure_delete_order);

        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(getActivity());
        builder.setMessage("\n" + tip + "\n");
        builder.setNegativeText(DeviceTool.getString(R.string.mj_postcard_cancel));
        builder.setCancelable(true);
        builder.setPositiveText(DeviceTool.getString(R.string.mj_postcard_submit));
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                deleteOrder(order);
            }
        });

        builder.show();
    }

    @Override
    protected void initData() {
        Bundle intent = getArguments();
        if (intent != null) {
            type = intent.getInt("TYPE_KEY");
        }

        payPresenter = new OrderPayPresenter(payCallback);

        // The adapter reports row taps to adapterListener and is given the no-more and server-fail
        // string resources for its footer.
        adapter = new OrderListAdapter(getActivity());
        adapter.setUserHandleListener(adapterListener);
        adapter.setCompeteResId(R.string.mj_postcard_order_no_more);
        adapter.setServerFailResId(R.string.mj_postcard_server_fail);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.mjpostercard_fragment_order, null);

        statusLayout = (MJMultipleStatusLayout) view.findViewById(R.id.view_status);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.addItemDecoration(new OrderListItemDecoration(DeviceTool.dpToPx(5.0F)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops or settles and extent plus offset reaches the full scroll
                // range, the list is at its bottom, so the next page is requested if hasMore;
                // loadOrders itself ignores the call while a request runs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    //最后项可显示
                    if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                            >= recyclerView.computeVerticalScrollRange() && hasMore) {
                        loadOrders(false);
                    }
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.v_pull_to_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 when logged in and opens the login screen
                // otherwise.
                if (AccountProvider.getInstance().isLoggedIn()) {
                    loadOrders(true);
                } else {
                    AccountProvider.getInstance().startLoginActivity(getContext());
                }
            }
        });

        return view;
    }

    @Override
    protected void loadData() {
        loadOrders(true);
    }

    /**
     * Passes the order to the adapter's removeOrder; a call before initData has created the
     * adapter does nothing.
     */
    public void refreshOrderItem(Order order) {
        if (adapter != null) {
            adapter.removeOrder(order);
        }
    }

    /**
     * Passes the order number to the adapter's removeOrderByNo, with the same guard against a
     * missing adapter.
     */
    public void removeOrderItem(String orderNo) {
        if (adapter != null) {
            adapter.removeOrderByNo(orderNo);
        }
    }

    private OrderListAdapter.OnUserHandleListener adapterListener = new OrderListAdapter.OnUserHandleListener() {
        @Override
        public void onPayClick(Order order) {
            if (order == null) {
                return;
            }
            // The action button depends on order_status. Status 0 remembers the order and opens
            // the pay type dialog, status 2 asks to delete, and status 3 copies ship_no to the
            // clipboard and logs a statistics event. Any other status is ignored.
            if (order.order_status == 0) {
                orderNo = order.order_no;
                List<String> urls = order.postcard_front_url_list;
                // With no front image URLs the value from an earlier pay click stays in
                // postcardFrontUrl.
                if (urls != null && urls.size() > 0) {
                    postcardFrontUrl = order.postcard_front_url_list.get(0);
                }
                payPresenter.showPayTypeDialog(getActivity(), 0);
            } else if (order.order_status == 2) {
                showDeleteDialog(order);
            } else if (order.order_status == 3) {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, order.ship_no));
                ToastTool.showStringRes(R.string.mj_postcard_copy_success);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_COPY_CLICK);
            }
        }

        @Override
        public void onOrderClick(Order order) {
            if (order == null) {
                return;
            }
            String orderNo = order.order_no;
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("order_no_key", orderNo);
            // Opens the detail screen with the order number under order_no_key and waits for a
            // result under OrderListActivity.ORDER_DETAIL_REQUESTCODE.
            startActivityForResult(intent, OrderListActivity.ORDER_DETAIL_REQUESTCODE);
        }
    };

    /**
     * Sends a delete request for the order. It does nothing while a list load runs or for a null
     * order or empty order number, and only toasts when offline. On success the removal is handed
     * to the host OrderListActivity; this fragment's adapter is not changed here.
     */
    public void deleteOrder(final Order order) {
        if (loading) {
            return;
        }
        if (order != null) {
            String orderNo = order.order_no;
            if (TextUtils.isEmpty(orderNo)) {
                return;
            }

            if (!DeviceTool.isNetworkAvailable()) {
                ToastTool.showStringRes(R.string.network_connect_fail);
                return;
            }
            new DeleteOrderRequest(orderNo).execute(new MJHttpCallback<MJBaseRespRc>() {
                @Override
                protected void onFailed(MJException e) {
                    // Failure toasts tell an offline device apart from a failed request.
                    if (!DeviceTool.isNetworkAvailable()) {
                        ToastTool.showStringRes(R.string.network_connect_fail);
                    } else {
                        ToastTool.showStringRes(R.string.mj_postcard_delete_order_fail);
                    }
                }

                @Override
                protected void onSuccess(MJBaseRespRc value) {
                    // A response that is not OK shows nothing; an OK one toasts, lets the host
                    // OrderListActivity delete the order and logs a statistics event.
                    if (value.OK()) {
                        ToastTool.showStringRes(R.string.mj_postcard_delete_order_success);
                        FragmentActivity activity = getActivity();
                        if (activity instanceof OrderListActivity) {
                            ((OrderListActivity) activity).deleteOrder(order);
                        }

                        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DELETE_CLICK);
                    }
                }
            });
        }
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry from the no-network or error view reloads from page 1.
            loadOrders(true);
        }
    };

    /**
     * Maps the tab type to the order type of the list request.
     *
     * @return the request's order type, -1 when the tab type has none
     */
    public int getRequestType() {
        int requestType = -1;

        switch (type) {
            case 0:
                break;
            case 1:
                requestType = 0;
                break;
            case 2:
                requestType = 1;
                break;
            // Tab types 3 and 4 map to request types 3 and 2, so tab order and request order
            // differ here.
            case 3:
                requestType = 3;
                break;
            case 4:
                requestType = 2;
                break;
        }

        return requestType;
    }

    public int getType() {
        return type;
    }

    private OrderPayPresenter.OrderPayPresenterCallback payCallback = new OrderPayPresenter.OrderPayPresenterCallback() {
        @Override
        public void createOrderSuccess(@NonNull PosterCardOrderInfoResult.PosterCardOrderInfo posterCardOrderInfo, int type, long amount) {
            // Once the presenter has created the payment order, payment starts with the pay type
            // it reports back.
            payPresenter.startPay(getActivity(), posterCardOrderInfo, type);
        }

        @Override
        public void createOrderFailed(String msg) {
            // Without a server message, the toast reports a server error when online and asks to
            // check network settings when offline.
            if (TextUtils.isEmpty(msg)) {
                if (DeviceTool.isNetworkAvailable()) {
                    ToastTool.showMessage("服务器异常");
                } else {
                    ToastTool.showMessage("请检查网络设置");
                }
            } else {
                ToastTool.showMessage(msg);
            }
        }

        @Override
        public void createOrderShowFailTip(String msg) {
            // An empty tip message shows no toast.
            if(!TextUtils.isEmpty(msg)){
                ToastTool.showMessage(msg);
            }
        }

        @Override
        public void payMoneySuccess() {
            // Opens the success screen with a PostCardItem carrying the front image URL saved at
            // the pay click, then finishes the host activity.
            Intent intent = new Intent(getActivity(), PostCardSuccessActivity.class);
            Bundle bundle = new Bundle(5);
            PostCardItem item = new PostCardItem();
            item.postcard_front_url = postcardFrontUrl;
            bundle.putParcelable("extra_data_postcard_item", item);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        }

        @Override
        public void payMoneyFailed() {

        }

        @Override
        public void selectedPayType(int type) {
            CreateOrderRequest.CreateOrderParam param = new CreateOrderRequest.CreateOrderParam();
            // Pay type 0 is kept and any other value becomes 1; the order number comes from the
            // last pay click.
            param.pay_type = type == 0 ? 0 : 1;
            param.order_no = orderNo;
            payPresenter.createOrder(param);
        }
    };

    /**
     * Disables the adapter's pay button with the event's reason; a null adapter or event, or an
     * empty reason, leaves it unchanged.
     */
    public void onOrderDisabled(OrderDisabledEvent event) {
        if (adapter != null && event != null && !TextUtils.isEmpty(event.reason)) {
            adapter.disablePayButton(event.reason);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(BusEventCommon.LoginSuccessEvent event) {
        loadOrders(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.getInstance().register(this);
        if (needLogin) {
            loadOrders(true);
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // The adapter's onEmpty runs first, then the fragment leaves the bus so no more login
            // events reach it.
            adapter.onEmpty();
        }
        Bus.getInstance().unregister(this);
        super.onDestroy();
    }

    public void showEmptyView() {
        // Shows the empty-state icon and a no-orders message in the status layout.
        this.statusLayout.showStatusView(R.drawable.view_icon_empty, "很遗憾", "您还没有订单哦");
    }
}
