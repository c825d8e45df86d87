/*
 * Shows a dialog with two radio buttons, each with an icon above its text, and reports which one
 * the user checks. setupContent reads texts, colours and icons from the builder, tags each button
 * with its ETypeRadio value and registers this control as the group's listener. onCheckedChanged
 * maps the checked button back to that tag, calls the matching builder callback and dismisses the
 * dialog when autoDismiss is set.
 */
package com.dradenix.dialog.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.dialog.type.ETypeRadio;
import com.dradenix.tool.Utils;
import com.dradenix.widget.R;

/**
 * <p> Description :单选框控件的实现  单选框 CheckBox 是左右结构对称，左右布局 icon ,下方放置文字的 实现类
 */
public class MJDialogRadioTwoControl extends AbsDialogControl<MJDialogRadioTwoControl.Builder> implements RadioGroup.OnCheckedChangeListener {

    protected RadioGroup radioGroup;
    protected RadioButton radioOne;
    protected RadioButton radioTwo;

    public MJDialogRadioTwoControl(Builder builder) {
        super(builder);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mj_dialog_radio_two;
    }

    @Override
    protected void setupContent(MJDialog mjDialog, View v) {
        radioGroup = (RadioGroup) v.findViewById(R.id.rg_select);
        radioOne = (RadioButton) v.findViewById(R.id.rb_select_one);
        radioTwo = (RadioButton) v.findViewById(R.id.rb_select_two);
        // If the layout lacks the radio group, the buttons are left unconfigured and no listener
        // is set.
        if (radioGroup == null) {
            return;
        }
        //资源不能为null，否则抛出异常
        if (builder.texts == null || builder.backgroundResIds == null) {
            throw new IllegalStateException("radioTextResources and radioBackgroundResources can not null, please use radioTextResources() and radioBackgroundResources() method");
        }
        // All three arrays default to empty, so each setter must be given exactly two entries or
        // this check throws.
        if (builder.texts.length != 2 || builder.backgroundResIds.length != 2 || builder.textColorResIds.length != 2) {
            throw new IllegalStateException("so far,only support two radio button!");
        }
        radioOne.setText(builder.texts[0]);
        radioTwo.setText(builder.texts[1]);
        radioOne.setTextColor(Utils.getColor(builder.textColorResIds[0]));
        radioTwo.setTextColor(Utils.getColor(builder.textColorResIds[1]));
        // Tags let onCheckedChanged tell the buttons apart without relying on their view ids.
        radioOne.setTag(ETypeRadio.RADIO_ONE);
        radioTwo.setTag(ETypeRadio.RADIO_TWO);
        setRadioIcon(radioOne, builder.backgroundResIds[0]);
        setRadioIcon(radioTwo, builder.backgroundResIds[1]);
        Utils.setPressEffect(radioOne);
        Utils.setPressEffect(radioTwo);
        // Registered last, so nothing done to the buttons above triggers a callback.
        radioGroup.setOnCheckedChangeListener(this);

    }

    //设置按钮的icon logo
    private void setRadioIcon(RadioButton view, @DrawableRes int resId) {
        // Loads the drawable, gives it a square size from the dimension resource and places it
        // above the text; setCompoundDrawables uses the bounds as given, so setBounds must come
        // first.
        Context context = view.getContext();
        Resources resources = context.getResources();
        Drawable drawable_one = ContextCompat.getDrawable(context, resId);
        drawable_one.setBounds(0, 0, (int) resources.getDimension(R.dimen.mj_dialog_radio_size), (int) resources.getDimension(R.dimen.mj_dialog_radio_size));
        view.setCompoundDrawables(null, drawable_one, null, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Looks up the checked button in the group and reads back its tag; this relies on each
        // button in the group carrying an ETypeRadio tag.
        final ETypeRadio radio = (ETypeRadio) ((RadioButton) group.findViewById(checkedId)).getTag();
        switch (radio) {
            case RADIO_ONE:
                // Callbacks are optional; the dialog still auto-dismisses when none is set.
                if (builder.oneCallback != null) {
                    builder.oneCallback.onSelected(getDialog(), radio);
                }
                if (builder.autoDismiss) {
                    getDialog().dismiss();
                }
                break;
            case RADIO_TWO:
                if (builder.twoCallback != null) {
                    builder.twoCallback.onSelected(getDialog(), radio);
                }
                if (builder.autoDismiss) {
                    getDialog().dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * <p> Description :单个文字按钮回调
     */
    public interface SingleRadioButtonCallback {
        void onSelected(@NonNull MJDialog dialog, @NonNull ETypeRadio which);
    }

    /**
     * <p> Description : 构建器
     */
    public static class Builder extends MJDialogDefaultControl.Builder {
        /**
         * Parallel two-entry arrays: index 0 configures the first button and index 1 the second.
         */
        protected @DrawableRes
        int[] backgroundResIds = new int[0];
        protected @ColorRes
        int[] textColorResIds = new int[0];
        protected CharSequence[] texts = new CharSequence[0];
        protected SingleRadioButtonCallback oneCallback;
        protected SingleRadioButtonCallback twoCallback;

        public Builder(@NonNull Context context) {
            super(context, ETypeDialog.RADIO_TWO);
        }

        /**
         * set background icon for two button
         * radio 背景单选框
         */
        public Builder setBackgroundRes(@NonNull @DrawableRes int[] resources) {
            backgroundResIds = resources;
            return this;
        }

        /**
         * set textContent text color
         * radio 对应的文字颜色
         */
        public Builder setTextColorRes(@NonNull @ColorRes int[] textColorRes) {
            textColorResIds = textColorRes;
            return this;
        }

        /**
         * set text for two button
         * radio 对应的文字内容
         */
        public Builder setTexts(@NonNull @StringRes int[] textRes) {
            // Texts are resolved from string resources at call time using the builder's context.
            final int length = textRes.length;
            texts = new CharSequence[length];
            for (int i = 0; i < length; i++) {
                texts[i] = context.getText(textRes[i]);
            }
            return this;
        }

        /**
         * 第一个单选框的回调
         */
        public Builder setOneCallback(@NonNull SingleRadioButtonCallback callback) {
            this.oneCallback = callback;
            return this;
        }

        /**
         * 第二个单选框的回调
         */
        public Builder setTwoCallback(@NonNull SingleRadioButtonCallback callback) {
            this.twoCallback = callback;
            return this;
        }

    }
}
