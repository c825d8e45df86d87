/*
 * Reuses the mobile input screen to bind a phone number instead of logging in. initExtraViews
 * hides the login-only views, sets the title and prompt, and derives a source type from the "ids"
 * extra. The source type then drives the flow. The native flow gets a skip action and opens the
 * code screen through NavigationManager. The JS flow posts a BindPhoneEvent on back and passes its
 * source type to InputSnsCodeActivity by hand. Response errors replace the prompt with the
 * result's description.
 */
package com.dradenix.mjweather.me.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradenix.bus.Bus;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.router.annotation.Router;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.webview.event.BindPhoneEvent;

@Router
public class BindMobileActivity extends BaseMobileInputActivity {

    /**
     * Extra key used to hand the source type to InputSnsCodeActivity.
     */
    public static final String KEY_FOR_SOURCE_ACTION = "pending_source_type";

    public static final int PENDING_SOURCE_TYPE_NATIVE = 1;
    public static final int PENDING_SOURCE_TYPE_JS = 2;
    /**
     * Stays native until initExtraViews reads the intent.
     */
    private int pendingSourceType = PENDING_SOURCE_TYPE_NATIVE;

    @Override
    protected void initExtraViews() {
        final Intent intent = getIntent();
        if (intent != null) {
            // A non-empty "titleName" extra wins; otherwise the bind-phone string resource is
            // used.
            String titleName = intent.getStringExtra("titleName");
            if (!TextUtils.isEmpty(titleName)) {
                titleBar.setTitleText(titleName);
            } else {
                titleBar.setTitleText(getString(R.string.setting_account_bind_phone));
            }

            // The optional "member_title" extra overrides the know_cool text only when non-empty.
            String memberTitle = intent.getStringExtra("member_title");
            if (!TextUtils.isEmpty(memberTitle)) {
                TextView member_title = (TextView)findViewById(R.id.know_cool);
                member_title.setText(memberTitle);
            }
        }
        //屏蔽登录相关界面
        findPassByEmailView.setVisibility(View.GONE);
        loginBottomControl.setVisible(false);
        treatyLayout.setVisibility(View.GONE);
        loginThreeViewCallback = null;

        pointView.setText(R.string.please_bind_mobile);
        pointView.setVisibility(View.VISIBLE);
        // Clears the phone field so binding starts from an empty input.
        phoneInput.setText(null);
        // get pending source
        final String pendingIds = getIntent().getStringExtra("ids");

        pendingSourceType = TextUtils.isEmpty(pendingIds)
                ? PENDING_SOURCE_TYPE_NATIVE
                : PENDING_SOURCE_TYPE_JS;
        
        // Only the native flow gets a skip action, and that action just finishes the screen.
        if (pendingSourceType == PENDING_SOURCE_TYPE_NATIVE) {
            titleBar.addAction(new MJTitleBar.ActionText(R.string.setting_bind_phone_skip) {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Only the JS flow posts BindPhoneEvent(0, null) on the Bus when back is clicked; the native
     * flow posts nothing from here.
     */
    @Override
    protected void onBackClicked() {
        if (pendingSourceType == PENDING_SOURCE_TYPE_JS) {
            Bus.getInstance().post(new BindPhoneEvent(0, null));
        }
    }

    /**
     * After the base handling, the error label is forced visible with the result's description.
     * The prompt is made INVISIBLE, so it keeps its space.
     */
    @Override
    public void dealResponseResult(IResult result, boolean showDialog) {
        super.dealResponseResult(result, showDialog);
        errorInfoView.setVisibility(View.VISIBLE);
        errorInfoView.setText(result.getDesc());
        pointView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void requestValidateCode(String mobile) {
        // The presenter's stored value is passed along as the request id together with the mobile
        // number.
        final String requestId = getPresenter().getStoredValue();
        getPresenter().requestValidateCode(mobile, requestId, 1, 1);
    }

    @Override
    public void getValidateCodeSuccess(MJBaseRespRc respRc) {
        // The JS flow builds the intent by hand so it can carry the source type. The native flow
        // uses the shared navigator without it.
        if (pendingSourceType == PENDING_SOURCE_TYPE_JS) {
            final Intent intent = new Intent(this, InputSnsCodeActivity.class);
            intent.putExtra("mobile", getInputText());
            intent.putExtra("extra_data_type", InputSnsCodeActivity.PENDING_TYPE_FOR_BIND_PHONE);
            intent.putExtra(KEY_FOR_SOURCE_ACTION, pendingSourceType);
            startActivity(intent);
        } else {
            NavigationManager.toInputSnsCode(this, getInputText(), InputSnsCodeActivity.PENDING_TYPE_FOR_BIND_PHONE);
        }
    }

    @Override
    public void getValidateCodeSuccessThirdPart(MJBaseRespRc respRc) {
        // Third-party success always uses the shared navigator, so no source type is passed even
        // in the JS flow.
        NavigationManager.toInputSnsCode(this, getInputText(), InputSnsCodeActivity.PENDING_TYPE_FOR_BIND_PHONE);
    }
}
