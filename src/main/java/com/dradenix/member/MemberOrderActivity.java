/*
 * Membership purchase page showing the user's profile and VIP status, a list of price options, and
 * entry points to redeem codes, Q&A and the service agreement. Buying needs a logged-in user who
 * either has a mobile number or has a recorded bind. Missing steps are handled by launching the
 * login or bind-mobile screen for a result, and onActivityResult resumes the purchase with the
 * price saved in selectedDetail. The presenter is registered as a lifecycle observer and answers
 * through MemberCallback: showContent for prices, showUserInfo for the profile, showOrder to start
 * payment, and the open success or failure callbacks for dialogs and events.
 */
package com.dradenix.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.UserInfo;
import com.dradenix.base.MJActivity;
import com.dradenix.http.msc.entity.MemberCoupon;
import com.dradenix.http.msc.entity.MemberOrder;
import com.dradenix.http.msc.entity.MemberPrice;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.member.adapter.MemberOrderAdapter;
import com.dradenix.member.adapter.MemberOrderClickListener;
import com.dradenix.member.presenter.MemberOrderPresenter;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.BrowserActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 会员界面
 **/
@Router
public class MemberOrderActivity extends MJActivity implements MemberOrderPresenter.MemberCallback, MemberOrderClickListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private MemberOrderPresenter presenter;
    private MJTitleBar titleBar;
    private MJMultipleStatusLayout statusLayout;
    private RoundCornerImageView avatarImage;
    private TextView nameText;
    private TextView expireTimeText;
    private TextView remainDayText;
    private TextView agreementText;
    private LinearLayout remainDayLayout;
    /**
     * Null until showUserInfo runs; onClick and onclick treat null as not logged in.
     */
    private UserInfo userInfo;
    /**
     * The price chosen in onclick, kept so that results for request codes 5 and 1 can place the
     * order after login or binding.
     */
    private MemberPrice.MemberPriceDetail selectedDetail;
    /**
     * Null until showContent receives a non-empty list; until then the confirm button does
     * nothing.
     */
    @Nullable
    private MemberOrderAdapter orderAdapter;
    private TextView activeCardButton;
    /**
     * Taken from the presenter in onCreate. It records, per sns_id, whether the bind-mobile step
     * was done, which lets onclick skip that step.
     */
    private MemberPref memberPref;

    /**
     * Opens the bind-mobile route titled for membership; requestCode is 1 or 3, depending on
     * whether a purchase should follow.
     */
    private void startBindMobileForResult(int requestCode) {
        Postcard postcard = MJRouter.getInstance().build("login/bindMobile");
        postcard.withString("member_title", getString(R.string.member_login_title));
        postcard.startForResult(MemberOrderActivity.this, requestCode);
    }

    /**
     * Opens SNS-code login tagged with member_pay as its source; requestCode 5 resumes a purchase,
     * and 2 only refreshes the profile.
     */
    private void startSnsLoginForResult(int requestCode) {
        Postcard postcard = MJRouter.getInstance().build("login/snsCode");
        postcard.withString("member_title", getString(R.string.member_login_title));
        postcard.withString("login_source", "member_pay");
        postcard.startForResult(MemberOrderActivity.this, requestCode);
    }

    /**
     * Runs before the presenter exists in onCreate. The retry listener reads presenter only when
     * clicked, by which time it is set. The list-shown and redeem-entrance events are logged once
     * per creation.
     */
    private void bindListeners() {
        titleBar.setTitleText(getString(R.string.member_pay));
        statusLayout.showLoadingView();
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadMemberPrices();
            }
        });
        avatarImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        activeCardButton.setOnClickListener(this);
        EventManager.getInstance().onEvent(EVENT_TAG.VIP_PAY_LIST_SHOW);
        EventManager.getInstance().onEvent(EVENT_TAG.REDEEM_CODE_ENTRANCE_SHOW);
    }

    /**
     * A missing intent or a source extra of -1 leaves MojiVipManage untouched; onDestroy clears
     * whatever was set.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            int source = intent.getIntExtra("source", -1);
            if (-1 != source) {
                MojiVipManage.setFromIndex(source);
            }
        }
    }

    private void initView() {
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        recyclerView = (RecyclerView) findViewById(R.id.re_member_order);
        titleBar = (MJTitleBar) findViewById(R.id.member_order_title);
        avatarImage = (RoundCornerImageView) findViewById(R.id.ri_member_heard);
        nameText = (TextView) findViewById(R.id.tv_member_name);
        expireTimeText = (TextView) findViewById(R.id.tv_member_time);
        remainDayText = (TextView) findViewById(R.id.tv_member_surplus);
        remainDayLayout = (LinearLayout) findViewById(R.id.ll_member_surplus);
        agreementText = (TextView) findViewById(R.id.tv_member_alert);
        View questionsText = findViewById(R.id.vip_questions);
        questionsText.setOnClickListener(this);
        activeCardButton = (TextView) findViewById(R.id.btn_active_card);

        TextView mVipTitleTv = (TextView) findViewById(R.id.member_order_vip_title);
        mVipTitleTv.getPaint().setFakeBoldText(true);


        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The label comes from the cached VIP flag in ProcessPrefer; showUserInfo repeats this
        // once fresh user info arrives.
        TextView memberConfirm = (TextView) findViewById(R.id.member_order_confirm);
        boolean b = new ProcessPrefer().isVip();
        if (b) {
            memberConfirm.setText(R.string.member_renewal_more);
        } else {
            memberConfirm.setText(R.string.member_open_vip);
        }
        memberConfirm.setOnClickListener(this);

        // Stores today's day of the year, 1 to 366, each time the page is built.
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        AccountPrefer.getInstance().setOpenMemberDate(dayOfYear);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            presenter.showLocalUserInfo();
            if (userInfo != null) {
                if (TextUtils.isEmpty(userInfo.mobile) && !memberPref.isBindPhone(userInfo.sns_id)) {
                    startBindMobileForResult(1);
                } else {
                    presenter.requestOrder(selectedDetail, userInfo.mobile);
                }
            }
        } else if (requestCode == 1) {
            // The order is placed with whatever mobile userInfo holds. The bind is recorded for
            // this sns_id whatever the result code, so later purchases skip the prompt. userInfo
            // must be non-null here.
            presenter.showLocalUserInfo();
            presenter.requestOrder(selectedDetail, userInfo.mobile);
            memberPref.setBindPhone(userInfo.sns_id);
        } else if (requestCode == 2) {
            // Login started from the profile area can lead only to binding, with code 3; no order
            // is placed.
            presenter.showLocalUserInfo();
            if (userInfo != null && TextUtils.isEmpty(userInfo.mobile)
                    && !memberPref.isBindPhone(userInfo.sns_id)) {
                startBindMobileForResult(3);
            }
        } else if (requestCode == 3) {
            presenter.showLocalUserInfo();
            memberPref.setBindPhone(userInfo.sns_id);
        } else if (requestCode == 4 && resultCode == MemberExCodeActivity.exCodeResult) {
            Bundle bundle = data.getExtras();
            MemberCoupon.MemberCouponDetail couponDetail = null;
            if (bundle != null) {
                couponDetail = (MemberCoupon.MemberCouponDetail) bundle.getSerializable("memberCoupon");
            }
            presenter.showCouponSuccessDialog(this, couponDetail);
            presenter.refreshUserInfo();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the avatar or name starts login only when no user is known; otherwise it does
        // nothing.
        if (id == R.id.ri_member_heard || id == R.id.tv_member_name) {
            if (userInfo == null) {
                EventManager.getInstance().onEvent(EVENT_TAG.VIP_PAY_SIGN_IN_BUTTON_CLICK);
                startSnsLoginForResult(2);
            }
        } else if (id == R.id.tv_member_alert) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("title", getString(R.string.member_url));
            intent.putExtra("target_url", "https://promo.weather.example/app_webview/vip/service_agmnt.html");
            startActivity(intent);
        } else if (id == R.id.btn_active_card) {
            //点击激活按钮
            EventManager.getInstance().onEvent(EVENT_TAG.REDEEM_CODE_ENTRANCE_CLICK);
            Intent mIntent = new Intent(this, MemberExCodeActivity.class);
            startActivityForResult(mIntent, 4);
        } else if (id == R.id.vip_questions) {
            EventManager.getInstance().onEvent(EVENT_TAG.VIP_PAY_QA_CLICK);
            MJRouter.getInstance().build("member/questions").start(this);
        } else if (id == R.id.member_order_confirm) {
            // Passing fromSelf as false keeps onclick from logging the per-row buy event, because
            // the big-button event with the same price was just logged here.
            if (orderAdapter == null) {
                return;
            }
            MemberPrice.MemberPriceDetail detail = orderAdapter.getSelectedDetail();
            boolean payFlag = new ProcessPrefer().isPayFlag();
            boolean isVip = new ProcessPrefer().isVip();
            JSONObject params = EventParams.getProperty(detail.standard_price, payFlag ? "0" : "1", isVip ? "0" : 1);
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.VIP_PAY_BUY_BIGBUTTON_CLICK, String.valueOf(detail.standard_price), params);
            onclick(detail, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_order);
        initView();
        bindListeners();
        initData();
        presenter = new MemberOrderPresenter(this);
        getLifecycle().addObserver(presenter);
        memberPref = presenter.getMemberPref();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MojiVipManage.clearFrom();
    }

    @Override
    public void onclick(@NonNull MemberPrice.MemberPriceDetail memberPriceDetail, boolean fromSelf) {
        this.selectedDetail = memberPriceDetail;
        if (fromSelf) {
            EventManager.getInstance().onEventWithValue(EVENT_TAG.VIP_PAY_BUY_BUTTON_CLICK, String.valueOf(memberPriceDetail.standard_price));
        }
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.mobile) && !memberPref.isBindPhone(userInfo.sns_id)) {
                startBindMobileForResult(1);
            } else {
                presenter.requestOrder(memberPriceDetail, userInfo.mobile);
            }
        } else {
            startSnsLoginForResult(5);
        }
    }

    @Override
    public void showContent(List<MemberPrice.MemberPriceDetail> memberPrices) {
        statusLayout.showContentView();
        if (memberPrices != null && memberPrices.size() > 0) {
            orderAdapter = new MemberOrderAdapter(memberPrices);
            recyclerView.setAdapter(orderAdapter);
            orderAdapter.setClickListener(this);
        }
    }

    @Override
    public void showErrorView(MJException e) {
        statusLayout.showError();
    }

    @Override
    public void showOpenFailed() {
        presenter.showPayFailedDialog(this);
        EventManager.getInstance().onEventWithValue(EVENT_TAG.VIP_PAY_PAYRESULT_SHOW, "0");
    }

    @Override
    public void showOpenSuccess() {
        presenter.showPriceSuccessDialog(this);
        EventManager.getInstance().onEventWithValue(EVENT_TAG.VIP_PAY_PAYRESULT_SHOW, "1");
    }

    @Override
    public void showOrder(MemberOrder memberOrder) {
        if (memberOrder != null) {
            MJLogger.info("MemberOrderActivity", memberOrder.toString());
            presenter.showPayDialog(memberOrder, this);
        }
    }

    @Override
    public void showOrderError(MJException e) {
        ToastTool.showStringRes(R.string.get_member_error);
        if (e.getCode() == 198) {
            EventManager.getInstance().onEvent(EVENT_TAG.VIP_PRODUCTS_TIMEOUT);
        }
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        if (this.userInfo == null || !this.userInfo.isVip()) {
            if (userInfo.isVip() && orderAdapter != null) {
                orderAdapter.notifyDataSetChanged();
            }
        }
        this.userInfo = userInfo;
        nameText.setText(userInfo.nick);
        // Picasso loads the face URL into the avatar with the default male face as placeholder;
        // with no URL, the default face is loaded directly.
        if (!TextUtils.isEmpty(userInfo.face)) {
            RequestCreator creator = Picasso.with(this).load(userInfo.face);
            creator.placeholder(R.drawable.default_user_face_male);
            creator.fit();
            creator.into(avatarImage);
        } else {
            RequestCreator creator = Picasso.with(this).load(R.drawable.default_user_face_male);
            creator.fit();
            creator.into(avatarImage);
        }
        if (userInfo.isVip()) {
            expireTimeText.setText(getString(R.string.member_end_time, DateFormatTool.formatTime(Long.parseLong(userInfo.expire_time), "yyyy.MM.dd")));
            if (!TextUtils.isEmpty(userInfo.remain_day)) {
                remainDayLayout.setVisibility(View.VISIBLE);
                remainDayText.setText(userInfo.remain_day);
            } else {
                remainDayLayout.setVisibility(View.GONE);
            }
        } else {
            expireTimeText.setText(R.string.member_not_open);
            remainDayLayout.setVisibility(View.GONE);
        }
        TextView memberConfirm = (TextView) findViewById(R.id.member_order_confirm);
        boolean b = new ProcessPrefer().isVip();
        if (b) {
            memberConfirm.setText(R.string.member_renewal_more);
        } else {
            memberConfirm.setText(R.string.member_open_vip);
        }
        memberConfirm.setOnClickListener(this);
    }

    public void updateUserInfoSuccess(UserInfo userInfo) {
    }

    @Override
    public void updateUserInfoFailed() {
        ToastTool.showStringRes(R.string.member_open_failed);
    }
}
