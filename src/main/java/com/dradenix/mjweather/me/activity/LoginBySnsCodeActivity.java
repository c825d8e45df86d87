/*
 * Phone-number login screen that asks for an SMS code, built on the phone input, title bar and
 * container supplied by BaseMobileInputActivity. initExtraViews adds a social-login strip and an
 * email/phone link into containerLayout, prefills the number and reads the caller's extras. When a
 * data source is given, it also requests a server-configured banner and inserts it from the
 * response callback. Once the code request succeeds, control moves to InputSnsCodeActivity, which
 * receives the number and the source extras. The LoginBottomViewControl created in initExtraViews
 * is driven from onCreate, onResume and onDestroy, and activity results are re-posted on the Bus.
 */
package com.dradenix.mjweather.me.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.http.snsforum.LoginInfoRequest;
import com.dradenix.http.snsforum.entity.LoginInfoResp;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.control.LoginBottomViewControl;
import com.dradenix.open.OpenNewPage;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.webview.event.LoginActionEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

@Router
public class LoginBySnsCodeActivity extends BaseMobileInputActivity {

    /**
     * 登录来源
     */
    static public final String LOGIN_SOURCE = "login_source";
    //数据来源，用于统计
    static public final String EXTRA_DATA_FROM = "extra_data_from";
    /**
     * Created in initExtraViews and then driven by onCreate, onResume and onDestroy, so it has to
     * exist by the time super.onCreate returns.
     */
    private LoginBottomViewControl loginBottomControl2;
    /**
     * Headline view from the layout: initExtraViews may set it from the member_title extra, and
     * the banner response may later replace that text and colour.
     */
    private TextView knowCoolView;
    /**
     * 数据来源，用于统计
     */
    private String dataFrom;

    /**
     * 会员支付来源时统计登录页展示
     */
    private void trackVipPayLoginShow() {
        // Logs VIP_PAY_LOGIN_SHOW once per onCreate, and only when LOGIN_SOURCE equals exactly
        // "member_pay"; a missing or different source logs nothing.
        String source = getIntent().getStringExtra(LOGIN_SOURCE);
        if (!TextUtils.isEmpty(source)) {
            if ("member_pay".equals(source)) {
                EventManager.getInstance().onEvent(EVENT_TAG.VIP_PAY_LOGIN_SHOW);
            }
        }
    }

    /**
     * Same source check as trackVipPayLoginShow, but logs the code-request click;
     * requestValidateCode calls it after super.requestValidateCode returns.
     */
    private void trackVipPayLoginCodeClick() {
        String source = getIntent().getStringExtra(LOGIN_SOURCE);
        if (!TextUtils.isEmpty(source)) {
            if ("member_pay".equals(source)) {
                EventManager.getInstance().onEvent(EVENT_TAG.VIP_PAY_LOGIN_CODE_CLICK);
            }
        }
    }
    /**
     * Requests the login banner for the current dataFrom, with the current time in milliseconds as
     * the first argument; it is only called from initExtraViews once dataFrom is non-empty.
     * onFailed is empty, so a failed request simply leaves the page without a banner.
     */
    private void loadLoginBanner() {
        LoginInfoRequest loginInfoRequest = new LoginInfoRequest(System.currentTimeMillis(), dataFrom);
        loginInfoRequest.execute(new MJBaseHttpCallback<LoginInfoResp>() {
            @Override
            protected void onSuccess(LoginInfoResp loginInfoResp) {
                // A null body, a non-OK response, a missing login_info_bean or a missing headline
                // view each end the callback with no UI change.
                if (loginInfoResp != null && loginInfoResp.OK()) {
                    if (loginInfoResp.login_info_bean == null) {

                        return;
                    }
                    if (knowCoolView == null) {
                        return;
                    }
                    // The headline is replaced only when both text and colour are present, so text
                    // without a colour keeps the current title.
                    if (!TextUtils.isEmpty(loginInfoResp.login_info_bean.words) && !TextUtils.isEmpty(loginInfoResp.login_info_bean.words_color)) {
                        knowCoolView.setText(loginInfoResp.login_info_bean.words);
                        knowCoolView.setTextColor(Color.parseColor(loginInfoResp.login_info_bean.words_color));
                    }

                    int height = 0;
                    // Height keeps the banner's aspect ratio at full screen width, e.g. a 750x300
                    // banner on a 1080-pixel screen gives 1080 * 300 / 750 = 432; multiplying
                    // before dividing keeps integer precision. If either dimension is 0 the
                    // division is skipped and the height stays 0.
                    if (loginInfoResp.login_info_bean.banner_height != 0 && loginInfoResp.login_info_bean.banner_width != 0) {
                        int screenWidth = DeviceTool.getScreenWidth();
                        height = screenWidth * loginInfoResp.login_info_bean.banner_height / loginInfoResp.login_info_bean.banner_width;
                    }

                    // The banner is anchored to the container's bottom edge.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


                    ImageView imageView = new ImageView(getMJContext());
                    // Picasso's fit() waits until the ImageView is measured and resizes to it, and
                    // centerCrop fills the view while keeping the image's proportions.
                    RequestCreator requestCreator = Picasso.with(getMJContext())
                            .load(loginInfoResp.login_info_bean.banner_url);
                    requestCreator
                            .fit();
                    requestCreator.centerCrop();
                    requestCreator.into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // jump_type 0 hands jump_params to OpenNewPage; any other value treats
                            // jump_params as a URL and opens the router's "web/activity" page with
                            // it under target_url.
                            if (loginInfoResp.login_info_bean.jump_type == 0) {
                                OpenNewPage openNewPage = new OpenNewPage(v.getContext());
                                openNewPage.jumpToNewPage(loginInfoResp.login_info_bean.jump_params);
                            } else {
                                final Postcard postcard = MJRouter.getInstance().build("web/activity");
                                postcard.withString("target_url", loginInfoResp.login_info_bean.jump_params);
                                postcard.start();
                            }
                        }
                    });


                    // Inserted at child index 2, the slot the email/phone link took in
                    // initExtraViews, so that link moves to index 3.
                    containerLayout.addView(imageView, 2, layoutParams);
                }
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    @Override
    protected void initExtraViews() {
        knowCoolView = findViewById(R.id.know_cool);


        // The title bar shows a close icon instead of a back arrow, and the base screen's
        // find-password-by-email entry is hidden here.
        titleBar.setBackIconResource(R.drawable.icon_close_selector);
        findPassByEmailView.setVisibility(View.GONE);
        loginBottomControl2 = new LoginBottomViewControl(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = DeviceTool.dp2px(20f);


        // The social-login strip from LoginBottomViewControl goes in at child index 1, 20dp below
        // the container top, centred horizontally.
        LinearLayout view = (LinearLayout) loginBottomControl2.createView();
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        containerLayout.addView(view, 1, layoutParams);

        // 使用邮箱、手机登录文字
        RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceTool.dp2px(25f));
        // The email/phone link is also placed 20dp from the top, 25dp tall, at child index 2.
        llp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llp1.topMargin = DeviceTool.dp2px(20f);
        TextView tv = new TextView(this);
        tv.setTextColor(getResources().getColorStateList(R.color.mj_ad_content_black_color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tv.setText(getText(R.string.login_by_email_mobile));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        containerLayout.addView(tv, 2, llp1);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginBySnsCodeActivity.this, LoginByUsernameActivity.class);
                // dataFrom is read at click time, so it already holds the value assigned further
                // down in this method.
                i.putExtra(EXTRA_DATA_FROM, dataFrom);
                startActivity(i);
                overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.empty_instead_time_0);
            }
        });
        Intent intent = getIntent();
        // The presenter pulls any number the caller passed; if one is found, it fills the input
        // and the cursor goes after its last digit.
        String mobile = getPresenter().getMobileFromIntent(intent);
        if (!TextUtils.isEmpty(mobile)) {
            phoneInput.setText(mobile);
            phoneInput.setSelection(mobile.length());
        }
        if (intent != null) {
            // From a feed detail page the link becomes INVISIBLE rather than GONE, so it still
            // occupies its 25dp slot.
            boolean is_from_feed_detail =
                    intent.getBooleanExtra("is_from_feed_detail", false);
            if (is_from_feed_detail) {
                tv.setVisibility(View.INVISIBLE);//去掉使用邮箱、手机登陆
            }
            String brief = intent.getStringExtra("member_title");
            if (!TextUtils.isEmpty(brief)) {
                knowCoolView.setText(brief);//显示传入的标题
            }
            // Statistics source. Without it, the social strip gets no source, no banner is
            // requested and no show event is logged.
            dataFrom = intent.getStringExtra(EXTRA_DATA_FROM);
            if (!TextUtils.isEmpty(dataFrom)) {
                loginBottomControl2.setFrom(dataFrom);
                //请求登录页横幅
                loadLoginBanner();
                EventManager.getInstance().logEventWithParams(EVENT_TAG.NEWLIVEVIEW_LOGIN_H5_SHOW, dataFrom);
            }
        }
    }

    @Override
    protected void requestValidateCode(String mobile) {
        super.requestValidateCode(mobile);
        trackVipPayLoginCodeClick();
    }


    @Override
    protected void onBackClicked() {
        // A title-bar back tap only posts LoginActionEvent(-1) on the Bus; super.onBackClicked is
        // not called.
        Bus.getInstance().post(new LoginActionEvent(-1));
    }

    @Override
    protected TextView getErrorView() {
        return errorInfoView;
    }

    @Override
    public void dealResponseResult(IResult result, boolean needErrorView) {
        super.dealResponseResult(result, needErrorView);
        // After the base handling, errorInfoView is always made visible with the server's
        // description, whatever needErrorView says.
        errorInfoView.setVisibility(View.VISIBLE);
        errorInfoView.setText(result.getDesc());
    }

    @Override
    public void getValidateCodeSuccess(MJBaseRespRc result) {
        // 跳转验证码页
        Intent intent = new Intent(this, InputSnsCodeActivity.class);
        // The number as currently typed is passed under the "mobile" key.
        intent.putExtra("mobile", getInputText());
        // Tells the code-input screen this is a login flow. LOGIN_SOURCE is passed on so
        // that screen can run the same VIP tracking.
        intent.putExtra("extra_data_type", InputSnsCodeActivity.PENDING_TYPE_FOR_SNS_LOGIN);
        // 传递数据来源，统计用
        intent.putExtra(EXTRA_DATA_FROM, dataFrom);
        intent.putExtra(LOGIN_SOURCE, getIntent().getStringExtra(LOGIN_SOURCE));
        startActivity(intent);
    }

    @Override
    public void getValidateCodeSuccessThirdPart(MJBaseRespRc result) {

    }

    @Override
    public void eventLoginSuccess(BusEventCommon.LoginSuccessEvent loginSuccessEvent) {
        super.eventLoginSuccess(loginSuccessEvent);
        // Uses the same slide-down exit animation as finish().
        overridePendingTransition(R.anim.anim_empty_instead, R.anim.activity_close_bottom_out);
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard tied to phoneInput; the override right after super.finish() sets the
        // slide-down exit animation for this close.
        DeviceTool.hideSoftInput(phoneInput);
        overridePendingTransition(R.anim.anim_empty_instead, R.anim.activity_close_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //转发结果给微博登录
        Bundle bundle = new Bundle();
        // Packs the result under fixed keys so any subscriber to the named event
        // "eventWeiboOnActivityForResult" can rebuild it; data may be null if the returning
        // activity set none.
        bundle.putInt("requestCode", requestCode);
        bundle.putInt("resultCode", resultCode);
        bundle.putParcelable("data", data);
        Bus.getInstance().postNamed("eventWeiboOnActivityForResult", bundle);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the control only exists once initExtraViews has run.
        loginBottomControl2.onCreate(savedInstanceState);
        trackVipPayLoginShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginBottomControl2.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loginBottomControl2.onResume();
        // On every return to the screen, the clear button is hidden if the number field is empty;
        // a non-empty field leaves the button as it is.
        String mobile = phoneInput.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            clearInput.setVisibility(View.GONE);
        }
    }
}
