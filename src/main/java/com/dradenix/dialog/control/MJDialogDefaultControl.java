/*
 * Provides the plain message dialog control and the shared Builder that every control's builder
 * extends. The Builder collects title, message, button texts and colors, callbacks, cancel flags
 * and layout options through chained setters. build() creates an MJDialog with or without a theme,
 * and show() builds and shows it in one step. This control adds nothing in setupContent, so the
 * dialog shows only what AbsDialogControl binds from these fields. The two callback interfaces are
 * what the base control calls on button clicks and on dismissal.
 */
package com.dradenix.dialog.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.UiThread;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.widget.R;

public class MJDialogDefaultControl extends AbsDialogControl {

    public MJDialogDefaultControl(Builder builder) {
        super(builder);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mj_dialog_basic;
    }

    /**
     * Nothing extra: the title, message and buttons are all bound by the base class.
     */
    @Override
    public void setupContent(MJDialog dialog, View dialogView) {
    }

    public static class Builder {

        /**
         * Used for layout inflation, text and array resource lookups, and system services by every
         * control.
         */
        public final Context context;
        //  dialog 标题
        public CharSequence title;
        //  dialog 内容提示
        public CharSequence message;
        //  确定按钮文字
        public CharSequence positiveText;
        //  取消按钮文字
        public CharSequence negativeText;
        //  是否可以被选中
        public boolean messageSelectable = false;
        //  是否可以被返回按钮取消
        public boolean cancelable = true;
        //  是否可以点击外部取消
        public boolean canceledOnTouchOutside = true;
        //  是否自动取消
        public boolean autoDismiss = true;
        //  监听确定
        public SingleButtonCallback positiveCallback;
        //  监听取消
        public SingleButtonCallback negativeCallback;
        //  监听其他
        public SingleButtonCallback neutralCallback;
        //  dialog类型
        public ETypeDialog type;
        //  样式默认为0
        @StyleRes
        public int themeRes;
        //  确定按钮文字颜色
        @ColorInt
        public int positiveTextColor = -1;
        //  取消按钮文字颜色
        @ColorInt
        public int negativeTextColor = -1;
        //  消失时候的接口回调
        public OnDismissCallback dismissCallback;
        //  对齐方式的gravity
        public int gravity;
        //  contentView的LayoutParams
        public ViewGroup.LayoutParams contentLayoutParams;

        /**
         * When false, the inflated view's background is cleared instead of using the standard
         * dialog drawable. Outside the package and subclasses it can be changed only through
         * setShowBackground.
         */
        protected boolean showBackground = true;

        //  构造方法
        public Builder(@NonNull Context context) {
            this.context = context;
            // Without an explicit type, the dialog type is DEFAULT.
            this.type = ETypeDialog.DEFAULT;
        }

        //  构造方法
        public Builder(@NonNull Context context, ETypeDialog type) {
            this.context = context;
            this.type = type;
        }

        //  设置自动取消
        public Builder setAutoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        //  创建dialog
        @UiThread
        public MJDialog build() {
            // themeRes 0 means no theme was chosen, so the constructor without a theme is used.
            if (this.themeRes != 0) {
                return new MJDialog<>(this,this.themeRes);
            }
            return new MJDialog<>(this);
        }

        //  设置是否可以被返回按钮消失
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        //  设置是否可以点击外部消失
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        //  设置msg
        public Builder setMessageRes(@StringRes int message) {
            // getText keeps any styled spans the string resource defines.
            return setMessage(context.getText(message));
        }

        //  设置msg
        public Builder setMessage(@NonNull CharSequence message) {
            // On a custom-view builder, setting a message before setCustomView makes that call
            // throw.
            this.message = message;
            return this;
        }

        //  设置是否display的msg可以被选中
        public Builder setMessageSelectable(@NonNull boolean messageSelectable) {
            this.messageSelectable = messageSelectable;
            return this;
        }

        public Builder setGravity(int gravity) {
            // Applied to the message view only when non-zero; 0 keeps the layout alignment.
            this.gravity = gravity;
            return this;
        }

        public Builder setOnDismissCallback(OnDismissCallback dismissCallback) {
            this.dismissCallback = dismissCallback;
            return this;
        }

        public Builder setContentLayoutParams(@NonNull ViewGroup.LayoutParams contentLayoutParams) {
            // When set, the base control attaches its view with these params instead of the plain
            // attach.
            this.contentLayoutParams = contentLayoutParams;
            return this;
        }

        //  是否显示背景
        public Builder setShowBackground(boolean showBackground) {
            this.showBackground = showBackground;
            return this;
        }

        //  渲染消极按钮的数据
        public Builder setNegativeTextRes(@StringRes int negativeText) {
            // A resource id of 0 is ignored, and any text already set is kept.
            if (negativeText == 0) {
                return this;
            }
            return setNegativeText(context.getText(negativeText));
        }

        //  配置消极按钮文字
        public Builder setNegativeText(@NonNull CharSequence message) {
            this.negativeText = message;
            return this;
        }

        //  配置消极按钮文字颜色
        public Builder setNegativeTextColor(@ColorInt int color) {
            this.negativeTextColor = color;
            return this;
        }

        //  Builder的 中立按钮监听
        public Builder setNeutralCallback(@NonNull SingleButtonCallback callback) {
            this.neutralCallback = callback;
            return this;
        }

        //  渲染Builder的消极按钮监听
        public Builder setNegativeCallback(@NonNull SingleButtonCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        //  渲染Builder 确定按钮的监听
        public Builder setPositiveCallback(@NonNull SingleButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        //  渲染Builder 确定按钮文字
        public Builder setPositiveTextRes(@StringRes int positiveText) {
            // A resource id of 0 is ignored, and any text already set is kept.
            if (positiveText == 0) {
                return this;
            }
            return setPositiveText(context.getText(positiveText));
        }

        //  自定义渲染Builder 确定按钮文字
        public Builder setPositiveText(@NonNull CharSequence message) {
            this.positiveText = message;
            return this;
        }

        //  渲染Builder 确定按钮颜色
        public Builder setPositiveTextColor(@ColorInt int color) {
            // Leaving the default of -1 keeps the layout's button color.
            this.positiveTextColor = color;
            return this;
        }

        //  自定义的theme样式
        public Builder setThemeRes(int res) {
            this.themeRes = res;
            return this;
        }

        //  创建并显示dialog
        @UiThread
        public MJDialog show() {
            MJDialog dialog = build();
            dialog.show();
            return dialog;
        }

        //  Builder title
        public Builder setTitleRes(@StringRes int text) {
            return setTitle(context.getText(text));
        }

        //  自定义 builder 标题
        public Builder setTitle(@NonNull CharSequence text) {
            this.title = text;
            return this;
        }
    }

    /**
     * Receives the dialog and which button, POSITIVE or NEGATIVE, was clicked.
     */
    public interface SingleButtonCallback {
        void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which);
    }

    /**
     * Called from the base control's onDismiss when the dialog goes away.
     */
    public interface OnDismissCallback {
        void onDismiss(@NonNull MJDialog dialog);
    }
}
