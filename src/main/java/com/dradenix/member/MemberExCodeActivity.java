/*
 * Provides the screen where the user types a redemption code. The click handler checks the text
 * and asks the presenter to look the code up. The presenter answers through the callback methods
 * here, which show a message, offer the not-member dialog, or ask the presenter to use the code.
 * The looked-up detail is kept in a field between lookup and use, so onSuccess can return it.
 */
package com.dradenix.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dradenix.base.MJActivity;
import com.dradenix.http.msc.entity.MemberCoupon;
import com.dradenix.member.presenter.MemberExCodePresenter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.ToastTool;

/**
 * Redeems a member code: the code is looked up first, then used; a code that needs membership
 * is offered to a non-member with the open-VIP prompt. A redeemed code is handed back under
 * "memberCoupon" with result exCodeResult.
 */
public class MemberExCodeActivity extends MJActivity implements MemberExCodePresenter.MemberExCodeCallback, View.OnClickListener {
    /**
     * Result code passed to setResult after a successful redemption; callers compare the returned
     * code against it.
     */
    public static final int exCodeResult = 201;

    private MemberExCodePresenter presenter;
    private EditText codeEdit;
    /**
     * Set by a successful lookup and read by onSuccess. It holds the last looked-up code until
     * another lookup succeeds.
     */
    private MemberCoupon.MemberCouponDetail couponDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_ex_code);
        presenter = new MemberExCodePresenter(this);
        codeEdit = (EditText) findViewById(R.id.et_ex_code);
        findViewById(R.id.tv_ex_code_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so a code of only spaces counts as empty and no request is sent.
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastTool.showStringRes(R.string.member_ex_code_empty);
            return;
        }
        presenter.inquireCoupon(code);
    }

    @Override
    public void getCouponDetailFailed(MJException e) {
        ToastTool.showStringRes(R.string.get_card_detail_fail);
    }

    @Override
    public void getCouponDetailSuccess(MemberCoupon coupon) {
        // A non-zero code stops here and shows the response's description.
        if (coupon.getCode() != 0) {
            ToastTool.showMessage(coupon.getDesc());
            return;
        }
        if (coupon.convertCode == null) {
            ToastTool.showStringRes(R.string.coupon_null);
            return;
        }
        couponDetail = coupon.convertCode;
        // functionCode 0 from a non-member leads to the dialog instead of being used; every other
        // combination is used at once.
        if (couponDetail.functionCode == 0 && !new ProcessPrefer().isVip()) {
            presenter.showNotMemberDialog(this, coupon);
        } else {
            presenter.useCoupon(couponDetail.convertCodeInfo);
        }
    }

    @Override
    public void onFailed(MJException e) {
        ToastTool.showStringRes(R.string.use_card_fail);
    }

    @Override
    public void onLockFailed(MJException e) {
        ToastTool.showStringRes(R.string.lock_card_fail);
    }

    @Override
    public void onLockSuccess(MJBaseRespRc rc) {
        // Even a successful lock ends with the presenter's use-failed dialog.
        presenter.showUseCardFailDialog(this);
    }

    @Override
    public void onSuccess(MJBaseRespRc rc) {
        // A non-zero code shows its description and keeps the screen open. Only code 0 returns
        // couponDetail under "memberCoupon" and finishes.
        if (rc.getCode() != 0) {
            ToastTool.showMessage(rc.getDesc());
            return;
        }
        Intent data = new Intent();
        data.putExtra("memberCoupon", couponDetail);
        setResult(exCodeResult, data);
        finish();
    }
}
