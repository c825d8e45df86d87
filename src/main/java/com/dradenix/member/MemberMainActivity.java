/*
 * Builds a member-centre screen from a header that depends on the user's VIP state and a body
 * assembled from operation-entrance regions. onCreate binds the views and creates the presenter as
 * a lifecycle observer, and the screen stays on the loading view until the presenter calls back.
 * showUserInfo, showContent, showErrorView and addSmsData then fill or replace parts of the
 * screen. The scroll listeners share the field top, which bindOpenButton sets, to decide when the
 * floating open button shows. addSmsData only has an effect after showContent has created
 * member_main_card_adapter.
 */
package com.dradenix.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.UserInfo;
import com.dradenix.base.MJActivity;
import com.dradenix.http.fsms.FSmsDetail;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.member.adapter.MemberMainAdapter;
import com.dradenix.member.adapter.MemberMainClickListener;
import com.dradenix.member.main.CardDataModel;
import com.dradenix.member.main.MemberMainCardAdapter;
import com.dradenix.member.main.MemberMainCardTYpe;
import com.dradenix.member.presenter.MemberMainPresenter;
import com.dradenix.member.view.ObservableMemberScrollView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.router.MJRouter;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Router
public class MemberMainActivity extends MJActivity implements MemberMainPresenter.MemberMainCallback, View.OnClickListener, MemberMainClickListener {

    /**
     * Switches between loading, error and content views; clicking it retries loading through
     * onClick.
     */
    private MJMultipleStatusLayout status_layout;
    private MJTitleBar title;
    private FrameLayout member_main_heard;
    private ObservableMemberScrollView sl_member_content;
    private FrameLayout member_main_fl;
    private LinearLayout ll_member_main_content;
    private TextView btn_open_member_out;
    private MemberMainPresenter mPresenter;
    /**
     * Scroll offset in pixels past which the floating open button appears. It stays 0 until
     * bindOpenButton measures the header button, so until then any downward scroll shows it.
     */
    private int top = 0;
    /**
     * Threshold in dp, converted with dp2px at each use, past which the title bar gets its opaque
     * background.
     */
    public static final int HEIGHT = 15;
    /**
     * Stays null until showContent runs with non-empty data, and is replaced on each such call.
     */
    private MemberMainCardAdapter member_main_card_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_main);
        initView();
        initListener();
        // The presenter is created after initView and initListener so that every view its
        // callbacks touch is already bound.
        mPresenter = new MemberMainPresenter(this);
        getLifecycle().addObserver(mPresenter);
        // The loading view stays up until the presenter calls showContent or showErrorView.
        status_layout.showLoadingView();

    }

    private void initView() {
        status_layout = findViewById(R.id.status_layout);
        title = findViewById(R.id.member_main_title_second);
        member_main_heard = findViewById(R.id.fl_member_main_heard);
        sl_member_content = findViewById(R.id.sl_member_content);
        member_main_fl = findViewById(R.id.member_main_fl);
        ll_member_main_content = findViewById(R.id.ll_member_main_content);
        btn_open_member_out = findViewById(R.id.main_btn_open_member_out);
        btn_open_member_out.setOnClickListener(this);
        // DAY_OF_YEAR runs from 1 to 366 and restarts each year, so the stored value does not say
        // which year it belongs to.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        AccountPrefer.getInstance().setOpenMemberDate(day);
    }

    private void initListener() {
        // Sent once per onCreate, because initListener runs only from there.
        EventManager.getInstance().onEvent(EVENT_TAG.VIP_LIST_SHOW);

        title.setTitleText(getString(R.string.member_center));
        title.setActionTextColor(getResources().getColor(R.color.white));
        title.addAction(new MJTitleBar.ActionText(getString(R.string.member_message)) {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().onEvent(EVENT_TAG.VIP_IM_BUTTON_CLICK);
                MJRouter.getInstance().build("setting/feedback").start(MemberMainActivity.this);
            }
        });
        status_layout.setOnClickListener(this);
        sl_member_content.getView();
        sl_member_content.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Shows or hides the whole parent container of the floating button, not just the
                // button. For example, with top at 600 a scrollY of 601 shows it and 600 hides it.
                if (scrollY > top) {
                    ((ViewGroup) btn_open_member_out.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) btn_open_member_out.getParent()).setVisibility(View.GONE);
                }
                // If dp2px scales by screen density, 15 dp is about 45 px on a 3x screen, so the
                // title turns opaque from scrollY 46 there.
                if (scrollY > DeviceTool.dp2px(HEIGHT)) {
                    title.setBackgroundResource(R.drawable.member_main_title_back);
                } else {
                    title.setBackgroundColor(getResources().getColor(R.color.transparent));
                }

            }
        });
        sl_member_content.setOnScrollListener(new ObservableMemberScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {

            }

            @Override
            public void onScrollEnd(int scrollY) {
                // Repeats the title check once scrolling stops, so the bar ends up matching the
                // final offset.
                if (scrollY > DeviceTool.dp2px(HEIGHT)) {
                    title.setBackgroundResource(R.drawable.member_main_title_back);
                } else {
                    title.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }

            @Override
            public void onTop() {
                // Reaching the top always restores the transparent title bar.
                title.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            @Override
            public void onBottom() {

            }
        });
    }

    @Override
    public void showContent(ArrayList<MeServiceEntity.EntranceRegionResListBean> data) {
        status_layout.showContentView();
        // VIP state is read from preferences at each render, so it can differ from the UserInfo
        // passed to showUserInfo.
        boolean isVip = new ProcessPrefer().isVip();
        member_main_fl.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls from stacking a second grid or card list under the
        // first.
        ll_member_main_content.removeAllViews();
        // The content is rebuilt at the current offset, so the title background is synced here
        // rather than waiting for a scroll event.
        if (sl_member_content.getScrollY() > DeviceTool.dp2px(HEIGHT)) {
            title.setBackgroundResource(R.drawable.member_main_title_back);
        } else {
            title.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        List<CardDataModel> cardData = new ArrayList<>();
        // The condition guards against null data, so a null list simply produces no cards.
        for (int group = 0; data != null && !data.isEmpty() && group < data.size(); group++) {
            final MeServiceEntity.EntranceRegionResListBean HuoReGroup = data.get(group);
            // A group with a null or empty entrance list is skipped whatever its region, so push
            // and SMS cards also need at least one entrance item.
            if (HuoReGroup != null && HuoReGroup.entrance_res_list != null && !HuoReGroup.entrance_res_list.isEmpty()) {
                // Regions are matched by concatenating the member page string with each region
                // string, and a region_no that matches none of them is ignored.
                if (HuoReGroup.region_no.equals(OperationEventPage.P_MEMBER.getPageStr() + OperationEventRegion.R_VIP_MEMBER_RIGHTS.getRegionStr())) {
                    if (!isVip) {
                        final List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> specific_res_list = HuoReGroup.entrance_res_list;
                        //权益
                        View view = LayoutInflater.from(this).inflate(R.layout.item_member_main_content, ll_member_main_content, true);
                        // With attachToRoot true, inflate returns ll_member_main_content itself,
                        // so this lookup searches the whole container.
                        RecyclerView rl_member_main = view.findViewById(R.id.rl_member_main);
                        // Lays out the rights entries three per row.
                        rl_member_main.setLayoutManager(new GridLayoutManager(this, 3));
                        // Nested scrolling is off so the outer scroll view does all the scrolling.
                        rl_member_main.setNestedScrollingEnabled(false);
                        // member_main_adapter reports item taps back to onclick in this activity.
                        MemberMainAdapter member_main_adapter = new MemberMainAdapter(AppDelegate.getAppContext(), specific_res_list);
                        member_main_adapter.setClickListener(this);
                        rl_member_main.setAdapter(member_main_adapter);
                    } else {
                        // For VIP users this also removes any rights grid that an earlier group in
                        // the same data inflated.
                        ll_member_main_content.removeAllViews();
                    }
                } else if (HuoReGroup.region_no.equals(OperationEventPage.P_MEMBER.getPageStr() + OperationEventRegion.R_VIP_MEMBER_CARD.getRegionStr())) { //单图
                    final List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> specific_res_list = HuoReGroup.entrance_res_list;
                    for (MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entrance_res : specific_res_list) {
                        // Adds one single-picture card for each entrance item, so two items give
                        // two cards.
                        cardData.add(new CardDataModel(MemberMainCardTYpe.CARD_SINGLE_PICTURE, entrance_res, HuoReGroup, null));
                    }
                } else if (HuoReGroup.region_no.equals(OperationEventPage.P_MEMBER.getPageStr() + OperationEventRegion.R_VIP_MEMBER_AD_CARD.getRegionStr())) { //广告
                    final List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> specific_res_list = HuoReGroup.entrance_res_list;
                    for (MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entrance_res : specific_res_list) {
                        cardData.add(new CardDataModel(MemberMainCardTYpe.CARD_AD, entrance_res, HuoReGroup, null));
                    }
                } else if (HuoReGroup.region_no.equals(OperationEventPage.P_MEMBER.getPageStr() + OperationEventRegion.R_VIP_MEMBER_PUSH.getRegionStr())) {  //推送
                    // Adds one push card per group, however many entrance items the group holds.
                    cardData.add(new CardDataModel(MemberMainCardTYpe.CARD_PUSH, null, HuoReGroup, null));
                } else if (HuoReGroup.region_no.equals(OperationEventPage.P_MEMBER.getPageStr() + OperationEventRegion.R_VIP_MEMBER_MSG.getRegionStr())) {  //短信
                    // Uses whatever SMS detail the presenter holds right now; addSmsData can
                    // replace it later.
                    cardData.add(new CardDataModel(MemberMainCardTYpe.CARD_SMS, null, HuoReGroup, mPresenter.getSmsDetail()));
                } else if (HuoReGroup.region_no.equals(OperationEventPage.P_MEMBER.getPageStr() + OperationEventRegion.R_VIP_MEMBER_NOW.getRegionStr())) {  //轮播
                    final List<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> specific_res_list = HuoReGroup.entrance_res_list;
                    for (MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entrance_res : specific_res_list) {
                        cardData.add(new CardDataModel(MemberMainCardTYpe.CARD_BANNER, entrance_res, HuoReGroup, null));
                    }
                }
            }
        }
        // The card list is inflated whenever data is non-empty, even if no card was built from it.
        if (data != null && !data.isEmpty()) {
            if (!cardData.isEmpty()) {
                // The bottom card is counted before the privilege card is added. Three cards
                // become four and then five for a VIP, while two cards get no bottom card.
                if (cardData.size() > 2) {
                    cardData.add(new CardDataModel(MemberMainCardTYpe.CARD_BOTTOM, null, null, null));
                }
                if (isVip) {
                    // Index 0 puts the privilege card above every region card.
                    cardData.add(0, new CardDataModel(MemberMainCardTYpe.CARD_PRIVILEGE, null, null, null));
                }
            }
            View view = LayoutInflater.from(this).inflate(R.layout.item_member_card, ll_member_main_content, true);
            RecyclerView member_card_list = view.findViewById(R.id.member_card_list);
            member_card_list.setFocusable(false);
            member_card_list.setLayoutManager(new LinearLayoutManager(this));
            member_card_list.setNestedScrollingEnabled(false);
            member_main_card_adapter = new MemberMainCardAdapter(cardData);
            member_card_list.setAdapter(member_main_card_adapter);
        }
    }

    @Override
    public void showUserInfo(UserInfo userinfo) {
        // The header is rebuilt on each call, so no old layout survives a VIP state change.
        member_main_heard.removeAllViews();
        if (userinfo != null && userinfo.isVip()) {
            View userView = LayoutInflater.from(this).inflate(R.layout.layout_member_main_login, member_main_heard, true);
            bindUserInfoView(userinfo, userView);
            btn_open_member_out.setText(R.string.member_renewal);
            // The renew button inside the login header sets top, and the floating button reads
            // "renew" to match.
            bindOpenButton(R.id.btn_open_member_in);
            ViewCompat.setBackground(member_main_fl, ContextCompat.getDrawable(this, R.drawable.member_header));
            // The fake header gets the same drawable so both header layers look the same.
            ViewCompat.setBackground(findViewById(R.id.member_main_fl_fake), ContextCompat.getDrawable(this, R.drawable.member_header));
        } else {
            btn_open_member_out.setText(R.string.member_open_now);
            LayoutInflater.from(this).inflate(R.layout.layout_member_main_logout, member_main_heard, true);
            // For non-VIP users the logout header's button sets top, and the floating button reads
            // "open now".
            bindOpenButton(R.id.btn_open_member_out);
            ViewCompat.setBackground(member_main_fl, ContextCompat.getDrawable(this, R.drawable.member_header_logout));
            ViewCompat.setBackground(findViewById(R.id.member_main_fl_fake), ContextCompat.getDrawable(this, R.drawable.member_header_logout));
        }

    }

    @Override
    public void showErrorView() {
        // The title is made opaque and the header frame hidden because no content lies behind the
        // bar on error.
        status_layout.showError();
        title.setBackgroundResource(R.drawable.member_main_title_back);
        member_main_fl.setVisibility(View.GONE);
    }

    private void bindUserInfoView(UserInfo userInfo, View view) {
        RoundCornerImageView ri_member_heard = view.findViewById(R.id.ri_member_heard);
        TextView tv_member_title_name = view.findViewById(R.id.tv_member_title_name);
        TextView tv_member_time = view.findViewById(R.id.tv_member_time);
        TextView tv_member_surplus = view.findViewById(R.id.tv_member_surplus);
        LinearLayout ll_member_surplus = view.findViewById(R.id.ll_member_surplus);
        TextView btn_open_member_in = view.findViewById(R.id.btn_open_member_in);
        tv_member_title_name.setText(userInfo.nick);
        if (!TextUtils.isEmpty(userInfo.face)) {
            // The default face drawable is passed to placeholder(...) as well as used in the else branch, so
            // a user without a face URL gets the same picture.
            Picasso.with(this).load(userInfo.face).placeholder(R.drawable.default_user_face_male).fit().into(ri_member_heard);
        } else {
            Picasso.with(this).load(R.drawable.default_user_face_male).fit().into(ri_member_heard);
        }
        if (userInfo.isVip()) {
            // expire_time must hold a numeric string, since Long.parseLong throws
            // NumberFormatException on anything else.
            long end_time = Long.parseLong(userInfo.expire_time);
            String time = DateFormatTool.formatTime(end_time, "yyyy-MM-dd");
            tv_member_time.setText(getString(R.string.member_end_time, time));
            // The remaining-days row appears only when remain_day is non-empty.
            if (!TextUtils.isEmpty(userInfo.remain_day)) {
                ll_member_surplus.setVisibility(View.VISIBLE);
                tv_member_surplus.setText(userInfo.remain_day);
            } else {
                ll_member_surplus.setVisibility(View.GONE);
            }
        } else {
            ll_member_surplus.setVisibility(View.GONE);
            tv_member_time.setText(R.string.member_not_open);
        }
        btn_open_member_in.setOnClickListener(this);
    }

    /**
     * Looks up the id across the whole activity, so the matching header layout must already be
     * inflated.
     */
    private void bindOpenButton(int id) {
        final TextView button = (TextView) findViewById(id);
        button.setOnClickListener(this);
        // Posting defers the read until after layout; before that getTop and getHeight both return
        // 0.
        button.post(new Runnable() {
            @Override
            public void run() {
                // Takes the button's bottom edge relative to its parent, for example top 500 plus
                // height 120 gives 620.
                top = button.getTop() + button.getHeight();
            }
        });
    }

    @Override
    public void onclick(MeServiceEntity.EntranceRegionResListBean.EntranceResListBean entrance_res) {
        // Logs the entrance id, then opens its link through the link type, subtype and parameter.
        EventManager.getInstance().onEventWithValue(EVENT_TAG.VIP_CONTENT_CLICK, String.valueOf(entrance_res.entrance_id));
        EventJumpTool.dispatchEvent(entrance_res.link_type, entrance_res.link_sub_type, entrance_res.link_param);
    }

    @Override
    public void addSmsData(FSmsDetail smsDetail) {
        // SMS data that arrives before showContent has built the adapter is not kept.
        if (member_main_card_adapter != null) {
            // The card carries only the SMS detail; updateCardData receives null region and
            // entrance fields.
            CardDataModel mCardDataModel = new CardDataModel(MemberMainCardTYpe.CARD_SMS, null, null, smsDetail);
            member_main_card_adapter.updateCardData(mCardDataModel);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, and views matching no id fall through to the tag check at the
        // end.
        int id = v.getId();
        if (id == R.id.status_layout) {
            // Retries loading when the status layout is tapped.
            mPresenter.loadOperationEntrances();
        } else if (id == R.id.btn_open_member_in) {
            EventManager.getInstance().onEvent(EVENT_TAG.VIP_RENEW_BUTTON_CLICK);
            MojiVipManage.openVip(this, MojiVipManage.OpenVipFrom.VIP_COMMON);
        } else if (id == R.id.btn_open_member_out) {
            EventManager.getInstance().onEvent(EVENT_TAG.VIP_BUY_BUTTON_CLICK);
            MojiVipManage.openVip(this, MojiVipManage.OpenVipFrom.VIP_COMMON);
        } else if (id == R.id.main_btn_open_member_out) {
            // The floating button opens VIP purchase first, then logs renew or buy according to
            // the stored VIP flag.
            MojiVipManage.openVip(this, MojiVipManage.OpenVipFrom.VIP_COMMON);
            ProcessPrefer mProcessPrefer = new ProcessPrefer();
            if (mProcessPrefer.isVip()) {
                EventManager.getInstance().onEvent(EVENT_TAG.VIP_RENEW_BUTTON_CLICK);
            } else {
                EventManager.getInstance().onEvent(EVENT_TAG.VIP_BUY_BUTTON_CLICK);
            }

        } else {
            // Any other view whose tag is an entrance item opens that item's link the same way as
            // onclick, without the click event.
            Object object = v.getTag();
            if (object instanceof MeServiceEntity.EntranceRegionResListBean.EntranceResListBean) {
                MeServiceEntity.EntranceRegionResListBean.EntranceResListBean mresListBean = (MeServiceEntity.EntranceRegionResListBean.EntranceResListBean) object;
                EventJumpTool.dispatchEvent(mresListBean.link_type, mresListBean.link_sub_type, mresListBean.link_param);
            }
        }
    }

}
