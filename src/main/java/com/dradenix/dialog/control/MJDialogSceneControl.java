/*
 * Builds a membership prompt dialog from a scene layout. setupContent binds the layout's views,
 * applies whichever builder values are set, and registers this control as the click listener for
 * the three actions. onClick routes each tap to the scene callback first, then to the generic
 * neutral callback, and finally to auto-dismiss. The Builder fixes the dialog type to SCENE_VIP
 * and stores the membership and decline texts in the inherited positive and negative text fields.
 */
package com.dradenix.dialog.control;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.tool.DeviceTool;
import com.dradenix.widget.R;

/**
 * 场景展示会员dialog
 */
public class MJDialogSceneControl extends AbsDialogControl<MJDialogSceneControl.Builder> {

    /**
     * These references stay null until setupContent runs, so nothing may touch them earlier.
     */
    private ImageView logoView;
    private TextView warnTitleView;
    private TextView outTimeWarnView;
    private TextView openMembershipView;
    private TextView noThanksView;
    private ImageView closeView;

    public MJDialogSceneControl(Builder builder) {
        super(builder);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_scene_toast;
    }

    /**
     * Each optional builder value is applied only when it is non-empty or non-zero, so otherwise
     * the layout's own text and images remain as defaults.
     */
    @Override
    protected void setupContent(@NonNull final MJDialog dialog, @NonNull View root) {
        logoView = root.findViewById(R.id.img_vip_logo);
        warnTitleView = root.findViewById(R.id.tv_warn_title);
        outTimeWarnView = root.findViewById(R.id.tv_outtime_warn);
        openMembershipView = root.findViewById(R.id.tv_open_membership);
        noThanksView = root.findViewById(R.id.tv_no_thanks);
        closeView = root.findViewById(R.id.iv_close_warn);

        // The close icon and the decline text each get 30 extra pixels of touch area on every
        // side; the actual hit area is computed later, after layout.
        enlargeTouchArea(closeView,30);
        enlargeTouchArea(noThanksView,30);

        if (builder.logoRes != 0) {
            logoView.setImageResource(builder.logoRes);
        }

        if (!TextUtils.isEmpty(builder.warnTitle)) {
            warnTitleView.setVisibility(View.VISIBLE);
            warnTitleView.setText(builder.warnTitle);
        } else {
            // GONE takes the title out of layout entirely, so the views below it move up instead
            // of leaving a blank gap.
            warnTitleView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) outTimeWarnView
                    .getLayoutParams();
            params.topMargin = DeviceTool.dpToPx(-10.0F);
            warnTitleView.setLayoutParams(params);
        }
        if (!TextUtils.isEmpty(builder.outTimeWarn)) {
            outTimeWarnView.setText(builder.outTimeWarn);
        }
        if (!TextUtils.isEmpty(builder.positiveText)) {
            openMembershipView.setText(builder.positiveText);
        }
        if (!TextUtils.isEmpty(builder.negativeText)) {
            noThanksView.setText(builder.negativeText);
            // The underline is applied only when custom decline text is supplied, so the layout's
            // default decline text keeps its own styling.
            noThanksView.getPaint()
                    .setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        if (builder.closeIconRes != 0) {
            closeView.setImageResource(builder.closeIconRes);
        }

        openMembershipView.setOnClickListener(this);
        noThanksView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }


    /**
     * The parent's view must be a View, and the work is posted to the parent's queue so that
     * getHitRect reads the bounds after layout. The hit rect, in parent coordinates, is then grown
     * by target pixels on each side and installed as the parent's TouchDelegate. For example, a 48
     * by 48 view at (10,10) with target 30 becomes the rect (-20,-20)-(88,88).
     */
    public void enlargeTouchArea(View view, int target) {
        View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= target;
                rect.bottom += target;
                rect.left -= target;
                rect.right += target;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * For each button the order is sceneVipOpenCallback, then neutralCallback with the matching
     * ETypeAction, then dismiss when autoDismiss is set. When a callback handles the tap the
     * dialog is not dismissed here, so the callback must close it itself if that is wanted.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_open_membership) {
            if (builder.sceneVipOpenCallback != null) {
                //开通会员
                builder.sceneVipOpenCallback.onOpenMembership(getDialog());
            } else if (builder.neutralCallback != null) {
                builder.neutralCallback.onClick(getDialog(), ETypeAction.POSITIVE);
            } else if (builder.autoDismiss) {
                getDialog().dismiss();
            }

        } else if (id == R.id.tv_no_thanks) {
            if (builder.sceneVipOpenCallback != null) {
                //暂不需要
                builder.sceneVipOpenCallback.onNoThanks(getDialog());
            } else if (builder.neutralCallback != null) {
                builder.neutralCallback.onClick(getDialog(), ETypeAction.NEGATIVE);
            } else if (builder.autoDismiss) {
                getDialog().dismiss();
            }

        } else if (id == R.id.iv_close_warn) {
            if (builder.neutralCallback != null) {
                builder.neutralCallback.onClick(getDialog(), ETypeAction.CLOSE);
            } else if (builder.autoDismiss) {
                getDialog().dismiss();
            }
        }
    }

    /**
     * When set, this handler receives the membership and decline taps ahead of the neutral
     * callback, but the close tap never reaches it.
     */
    public interface SceneVipOpenCallback {
        //开通会员
        void onOpenMembership(@NonNull MJDialog dialog);
        //暂不需要
        void onNoThanks(@NonNull MJDialog dialog);
    }

    /**
     * logoRes and closeIconRes default to 0, which keeps the layout's images. A null or empty
     * warnTitle hides the title row.
     */
    public static class Builder extends MJDialogDefaultControl.Builder {
        @DrawableRes
        private int logoRes;
        protected String warnTitle;
        protected String outTimeWarn;
        protected SceneVipOpenCallback sceneVipOpenCallback;
        @DrawableRes
        private int closeIconRes;


        public Builder(@NonNull Context context) {
            super(context, ETypeDialog.SCENE_VIP);
        }

        public Builder setSceneVipOpenCallback(@NonNull SceneVipOpenCallback callback) {
            this.sceneVipOpenCallback = callback;
            return this;
        }

        public Builder setCloseIconRes(int closeIconRes) {
            this.closeIconRes = closeIconRes;
            return this;
        }

        /**
         * The value is stored in the inherited positiveText, which setupContent shows on the
         * membership button.
         */
        public Builder setOpenMembershipText(String openMembershipText) {
            this.positiveText = openMembershipText;
            return this;
        }

        public Builder setOutTimeWarn(String outTimeWarn) {
            this.outTimeWarn = outTimeWarn;
            return this;
        }

        public Builder setLogoRes(int logoRes) {
            this.logoRes = logoRes;
            return this;
        }

        public Builder setWarnTitle(String warnTitle) {
            this.warnTitle = warnTitle;
            return this;
        }

        /**
         * The value is stored in the inherited negativeText; setting it also turns on the
         * underline in setupContent.
         */
        public Builder setNoThanksText(String noThanksText) {
            this.negativeText = noThanksText;
            return this;
        }
    }
}
