/*
 * Shows a member's list of sunstroke alert subscriptions and lets them add, edit or cancel
 * entries. Three container views, for the non-member prompt, the list and the empty list, are
 * switched by showLayout using the state codes. On creation, membership is read from
 * ProcessPrefer. Members see either the list passed in the intent or one fetched from the server,
 * while non-members get a button that opens the membership purchase flow with request code 1,
 * whose return triggers a fetch. Additions and edits hand off to SunstrokeSubscribeActivity, and
 * cancellations go through a confirmation dialog and a server request, then an in-place removal
 * from the adapter.
 */
package com.dradenix.mjsunstroke;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.sunstroke.CancelSubscribeRequest;
import com.dradenix.http.sunstroke.SunstrokeSublistRequest;
import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.member.MojiVipManage;
import com.dradenix.mjsunstroke.adapter.SunstrokeSubscribeAdapter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;

public class SubscribeListActivity extends MJActivity implements View.OnClickListener, SunstrokeSubscribeAdapter.CancelSubscribeListener {
    public static final String SUNSTROKE_SUBSCRIBE_BEAN = "SunstrokeSubscribeBean";
    private View noVipLayout;//非会员态
    private ProcessPrefer processPrefer;
    private RecyclerView recyclerView;
    private SunstrokeSubscribeAdapter adapter;
    private RelativeLayout subscribeListLayout;//列表页容器
    private RelativeLayout addLayout;//列表态的添加订阅
    private RelativeLayout emptyAddLayout;//空列表下的添加订阅
    private RelativeLayout emptyLayout;//空列表
    /**
     * State codes passed to showLayout; each one makes exactly one of the three containers
     * visible.
     */
    private int noVipState = 1;//非会员态
    private int listState = 2;//列表态
    private int emptyState = 3;//空列表态
    private SunstrokeSubscribeBean subscribeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_subscribe_list);
        initView();
        setupContent();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getSubscribeList();
    }


    private void initView() {
        //非会员态
        noVipLayout = findViewById(R.id.no_vip_layout);
        findViewById(R.id.tv_open_vip).setOnClickListener(this);
        //列表态
        subscribeListLayout = findViewById(R.id.subscribe_list_layout);
        addLayout = findViewById(R.id.list_add_subscribe);
        // Both add entries get a state drawable built from the same shape resource.
        MJStateDrawable addSubDrawable = new MJStateDrawable(R.drawable.shape_feedbak_allergy);
        addLayout.setBackgroundDrawable(addSubDrawable);
        addLayout.setOnClickListener(this);

        //空列表
        emptyLayout = findViewById(R.id.subscribe_empty_layout);
        emptyAddLayout = findViewById(R.id.empty_add_subscribe);
        emptyAddLayout.setBackgroundDrawable(new MJStateDrawable(R.drawable.shape_feedbak_allergy));
        emptyAddLayout.setOnClickListener(this);

        recyclerView = findViewById(R.id.subscribe_recycler);
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(AppDelegate.getAppContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerLayoutManager);

    }

    /**
     * Non-members see only the prompt. Members see the list layout at once; a bean passed under
     * SUNSTROKE_SUBSCRIBE_BEAN fills the adapter without a network call, otherwise the list is
     * requested.
     */
    private void setupContent() {
        processPrefer = new ProcessPrefer();
        boolean isOpenVip = processPrefer.isVip();
        if (!isOpenVip) {
            showLayout(noVipState);
        } else {
            showLayout(listState);
            if (getIntent() != null) {
                subscribeBean = (SunstrokeSubscribeBean) getIntent().getSerializableExtra(SUNSTROKE_SUBSCRIBE_BEAN);
            }
            if (subscribeBean != null) {
                adapter = new SunstrokeSubscribeAdapter(subscribeBean.mSubInfoList, this);
                recyclerView.setAdapter(adapter);
                // The add entry is shown only while there is at most one subscription: one item
                // shows it, two or more hide it.
                addLayout.setVisibility(subscribeBean.mSubInfoList.size() > 1 ? View.GONE : View.VISIBLE);
            } else {
                getSubscribeList();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one given to openVipFromActivity in onClick. The list is
        // fetched only if the member flag is set once the purchase screen returns.
        if (requestCode == 1) {
            if (processPrefer != null && processPrefer.isVip()) {
                // Event value "1" marks a return as a member, while onClick sends "0" for the
                // button tap itself.
                EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_VIP_BUY_CLICK, "1");
                getSubscribeList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.list_add_subscribe || id == R.id.empty_add_subscribe) {
            EventManager.getInstance().onEvent(EVENT_TAG.HOT1_VIP_ADD_CLICK);
            startActivity(new Intent(this, SunstrokeSubscribeActivity.class));
        } else if (id == R.id.tv_open_vip) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.HOT1_VIP_BUY_CLICK, "0");
            MojiVipManage.openVipFromActivity(this, MojiVipManage.OpenVipFrom.HOT1, 1);
        }
    }

    /**
     * Shows the container matching the given state and hides the other two; a code that matches
     * none hides all three.
     */
    public void showLayout(int type) {
        noVipLayout.setVisibility(type == noVipState ? View.VISIBLE : View.GONE);
        subscribeListLayout.setVisibility(type == listState ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(type == emptyState ? View.VISIBLE : View.GONE);
    }


    /**
     * A success with code 0 and at least one entry creates the adapter on first load and refills
     * it afterwards. Any other success leaves this screen for the subscribe activity and finishes
     * it, since there is nothing to list. A failed request changes nothing.
     */
    public void getSubscribeList() {
        SunstrokeSublistRequest sunstrokeSublistRequest = new SunstrokeSublistRequest(0);
        sunstrokeSublistRequest.execute(new MJBaseHttpCallback<SunstrokeSubscribeBean>() {
            @Override
            protected void onSuccess(SunstrokeSubscribeBean subscribeBean) {
                if (subscribeBean.getCode() == 0 && subscribeBean.mSubInfoList != null && subscribeBean.mSubInfoList.size() > 0) {
                    showLayout(listState);
                    if (adapter == null) {
                        adapter = new SunstrokeSubscribeAdapter(subscribeBean.mSubInfoList, SubscribeListActivity.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setSubscribes(subscribeBean.mSubInfoList);
                    }
                    addLayout.setVisibility(subscribeBean.mSubInfoList.size() > 1 ? View.GONE : View.VISIBLE);
                } else {
                    Intent intent = new Intent(SubscribeListActivity.this, SunstrokeSubscribeActivity.class);
                    SubscribeListActivity.this.startActivity(intent);
                    SubscribeListActivity.this.finish();
                }
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    @Override
    public void editSubscribe(SunstrokeSubscribeBean.SubScraibeInfo info) {
        EventManager.getInstance().onEvent(EVENT_TAG.HOT1_VIP_EDIT_CLICK);
        Intent intent = new Intent(SubscribeListActivity.this, SunstrokeSubscribeActivity.class);
        intent.putExtra("subscraibeInfo", info);
        SubscribeListActivity.this.startActivity(intent);
    }

    @Override
    public void cancelSubscribe(final SunstrokeSubscribeBean.SubScraibeInfo info, final int position) {
        EventManager.getInstance().onEvent(EVENT_TAG.HOT1_VIP_DELETE_CLICK);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceTool.dpToPx(280f), ViewGroup.LayoutParams.WRAP_CONTENT);
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitleRes(R.string.sunstorke_confirm_delete);
        builder.setMessageRes(R.string.sunstorke_dialog_content);
        builder.setPositiveTextRes(R.string.delete);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                cancelSubscription(info, position);
            }
        });
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                dialog.dismiss();
            }
        });
        builder.setContentLayoutParams(params);
        builder.build().show();

    }

    /**
     * A failed request, or a response that is null or has a non-zero code, shows the same toast
     * and leaves the list untouched.
     */
    private void cancelSubscription(SunstrokeSubscribeBean.SubScraibeInfo info, final int position) {
        CancelSubscribeRequest request = new CancelSubscribeRequest(0, info);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                ToastTool.showToast("取消订阅失败");
            }

            @Override
            protected void onSuccess(MJBaseRespRc mjBaseRespRc) {
                if (mjBaseRespRc == null || mjBaseRespRc.getCode() != 0) {
                    ToastTool.showToast("取消订阅失败");
                    return;
                }
                if (adapter != null) {
                    // Removes by the position captured when the dialog opened. Deleting the last
                    // entry switches to the empty state. Otherwise the add entry is recomputed
                    // with the same at-most-one rule, so going from two entries to one shows it
                    // again.
                    adapter.removeItem(position);
                    if (adapter.getItemCount() == 0) {
                        showLayout(emptyState);
                    } else {
                        addLayout.setVisibility(adapter.getItemCount() > 1 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });


    }
}
