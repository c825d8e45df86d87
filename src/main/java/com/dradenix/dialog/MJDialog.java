/*
 * Dialog whose content and behaviour are handed to a control object chosen by the builder's type.
 * The constructor builds that control and calls its show with this dialog so it can attach its
 * content views; show, dismiss and onShow then guard against a finishing Activity and forward
 * lifecycle events to the control.
 */
package com.dradenix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.dradenix.dialog.control.AbsDialogControl;
import com.dradenix.dialog.control.MJDialogAddressSelectionControl;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogInputControl;
import com.dradenix.dialog.control.MJDialogListControl;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.dialog.control.MJDialogPickAddressControl;
import com.dradenix.dialog.control.MJDialogPickTimeControl;
import com.dradenix.dialog.control.MJDialogRadioTwoControl;
import com.dradenix.dialog.control.MJDialogSceneControl;
import com.dradenix.widget.R;

/**
 * 弹窗基类，衍生的弹窗类型统一继承自该类 （记得调用bindOnShowListener方法绑定onShow监听）
 */
public class MJDialog<B extends MJDialogDefaultControl.Builder> extends Dialog implements DialogInterface.OnShowListener {

    /**
     * Set once in initControl; every other method reads it.
     */
    private AbsDialogControl control;

    public MJDialog(@NonNull B builder) {
        super(builder.context, R.style.MJ_Dialog_Light);
        initControl(builder);
    }

    public MJDialog(@NonNull B builder, @StyleRes int themeResId) {
        super(builder.context, themeResId);
        initControl(builder);
    }

    private void initControl(B builder) {
        // The builder must be the Builder subclass that matches its type, or the cast throws
        // ClassCastException.
        switch (builder.type) {
            case DEFAULT:
                control = new MJDialogDefaultControl(builder);
                break;
            case INPUT:
                control = new MJDialogInputControl((MJDialogInputControl.Builder) builder);
                break;
            case LOADING:
                control = new MJDialogLoadingControl((MJDialogLoadingControl.Builder) builder);
                break;
            case LIST:
                control = new MJDialogListControl((MJDialogListControl.Builder) builder);
                break;
            case RADIO_TWO:
                control = new MJDialogRadioTwoControl((MJDialogRadioTwoControl.Builder) builder);
                break;
            case LOCATION:
                control = new MJDialogPickAddressControl((MJDialogPickAddressControl.Builder) builder);
                break;
            case PICK_TIME:
                control = new MJDialogPickTimeControl((MJDialogPickTimeControl.Builder) builder);
                break;
            case CUSTOM:
                control = new MJDialogCustomControl((MJDialogCustomControl.Builder) builder);
                break;
            case SCENE_VIP:
                control = new MJDialogSceneControl((MJDialogSceneControl.Builder) builder);
                break;
            case ADDRESS_SELECT:
                control = new MJDialogAddressSelectionControl((MJDialogAddressSelectionControl.Builder) builder);
                break;
            default:
                break;
        }
        // This runs inside the constructor, so the control sets up the dialog before any caller
        // can show it.
        control.show(this);
    }

    private void onDismissControl() {
        if (control != null) {
            control.onDismiss(this);
        }
    }

    public AbsDialogControl getControl() {
        return control;
    }

    /**
     * 绑定OnShow监听
     */
    public final void bindOnShowListener(){
        // onShow, and with it control.onShown, is only reached after this has been called.
        super.setOnShowListener(this);
    }

    @Override
    public void dismiss() {
        Context context = control.getBuilder().context;
        // For an Activity that is finishing nothing happens at all: neither the control nor the
        // window is dismissed.
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                // The control is notified before the window closes, and super.dismiss is skipped
                // when the dialog is not showing, so repeated calls still reach the control.
                onDismissControl();
                if (isShowing()) {
                    super.dismiss();
                }
            }
        } else {
            onDismissControl();
            if (isShowing()) {
                super.dismiss();
            }
        }
    }

    public final void attachContentView(@NonNull View contentView) {
        super.setContentView(contentView);
    }

    public final void attachContentViewWithParams(@NonNull View contentView, @Nullable ViewGroup.LayoutParams layoutParams) {
        super.setContentView(contentView, layoutParams);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (control != null) {
            control.onShown();
        }
    }

    @Override
    public void show() {
        Context context = control.getBuilder().context;
        // Showing is skipped silently for a null context or a finishing Activity.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        super.show();
    }

}
