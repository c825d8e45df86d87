/*
 * Decides whether to show a prompt asking the user to bind a phone number and shows it through a
 * default dialog. The Builder gathers options and callbacks, copies them into a new helper and
 * calls shouldShow, which checks the needCheck flag, a fixed cutoff day, the Type and the time
 * since the prompt was last shown. The last-shown time lives in AccountPrefer and is updated only
 * when the 72-hour path shows the dialog.
 */
package com.dradenix.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.widget.R;

import java.util.Calendar;

/**
 * 绑定手机号提示弹窗业务工具类
 */
public class RealNameDialogHelper {
    private boolean needCheck;
    private Context context;
    private Type type;
    private DismissCallback dismissCallback;
    private PositiveCallback positiveCallback;

    /**
     * Keeps only the year, month and day: clear resets the time fields, so two Calendars compare
     * by calendar day alone.
     */
    private Calendar getDateOnly(long time) {
        Calendar calen = Calendar.getInstance();
        calen.setTimeInMillis(time);
        int year = calen.get(Calendar.YEAR);
        int month = calen.get(Calendar.MONTH);
        int date = calen.get(Calendar.DATE);
        calen.clear();
        calen.set(year, month, date);
        return calen;
    }

    private void showBindDialog() {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
        builder.setNegativeTextRes(R.string.pickerview_cancel);
        builder.setPositiveTextRes(R.string.goto_bind);
        // Both dialog callbacks only forward to the helper's own callbacks, and are no-ops when
        // those are null.
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                if (positiveCallback != null) {
                    positiveCallback.onPositive();
                }
            }
        });
        builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull MJDialog dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
        builder.setTitleRes(R.string.have_identity_just_safe);
        builder.setMessageRes(R.string.bind_phone_tip_message);
        builder.show();
    }

    private RealNameDialogHelper(Context context) {
        this.context = context;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setPositiveCallback(PositiveCallback positiveCallback) {
        this.positiveCallback = positiveCallback;
    }

    //是否需要校验，默认为false
    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    /**
     * 检查是否需要显示弹窗
     *
     * @return 是否显示弹窗
     */
    public boolean shouldShow() {
        //不需要校验
        if (!needCheck) {
            return false;
        }
        //校验时间 2016.11.30之后不再显示
        Calendar now = getDateOnly(System.currentTimeMillis());
        // The pivot is built from the current day and then overwritten; Calendar months are
        // zero-based, so 10 is the eleventh month.
        Calendar pivot = getDateOnly(System.currentTimeMillis());
        pivot.set(2016, 10, 30);
        // Calendar.compareTo returns 1 only when now is strictly after the pivot, so the cutoff
        // day itself still passes.
        if (now.compareTo(pivot) == 1) {
            return false;
        }
        //LOGIN类型直接弹窗
        if (type == Type.LOGIN) {
            showBindDialog();
            return true;
        }
        //如果距离上次弹框时间已经超过72小时，显示弹窗
        Calendar bindShow = getDateOnly(AccountPrefer.getInstance().getBindPhoneDate() + 72 * 1000 * 60 * 60);
        if (now.compareTo(bindShow) == 1) {
            showBindDialog();
            // The current time is stored, not the truncated day, so the next threshold again
            // counts 72 hours from this moment.
            AccountPrefer.getInstance().setBindPhoneDate(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    //返回回调接口
    public interface DismissCallback {
        void onDismiss();
    }

    //立即前往回调接口
    public interface PositiveCallback {
        void onPositive();
    }

    /**
     * Collects options and creates a new helper for each show call; type defaults to OTHER and
     * needCheck to false, so without needCheck(true) nothing is ever shown.
     */
    public static class Builder {
        private Context context;
        //是否需要校验，默认为false
        private boolean needCheck;
        private Type type = Type.OTHER;
        private DismissCallback dismissCallback;
        private PositiveCallback positiveCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder needCheck(boolean needCheck) {
            this.needCheck = needCheck;
            return this;
        }

        public Builder type(Type type){
            this.type = type;
            return this;
        }

        public Builder dismissCallback(DismissCallback dismissCallback) {
            this.dismissCallback = dismissCallback;
            return this;
        }

        public Builder positiveCallback(PositiveCallback positiveCallback) {
            this.positiveCallback = positiveCallback;
            return this;
        }

        /**
         * 检查是否需要展示弹窗，如果需要会的直接进行弹窗
         * @return 是否展示了该弹窗
         */
        public boolean show() {
            RealNameDialogHelper helper = new RealNameDialogHelper(context);
            helper.setDismissCallback(dismissCallback);
            helper.setPositiveCallback(positiveCallback);
            helper.setNeedCheck(needCheck);
            helper.setType(type);
            return helper.shouldShow();
        }
    }

    public enum Type {
        LOGIN,
        OTHER
    }
}
