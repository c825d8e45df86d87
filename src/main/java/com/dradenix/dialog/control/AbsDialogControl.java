/*
 * Base for dialog content controllers. show(dialog) inflates the subclass layout, applies the
 * builder's background and cancel settings, and binds the title, message and buttons. It then
 * attaches the view to the dialog and finally calls the subclass hook setupContent. Button clicks
 * come back through onClick, which reads the ETypeAction tag set during binding, runs the matching
 * builder callback, runs onPositiveAction for the positive button, and dismisses when autoDismiss
 * is set. getView, getDialog and getButton return null until show has run.
 */
package com.dradenix.dialog.control;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.tool.DeviceTool;
import com.dradenix.widget.R;

public abstract class AbsDialogControl<B extends MJDialogDefaultControl.Builder>
        implements View.OnClickListener {

    /**
     * Shared configuration that every setup step and click handler reads; subclasses read their
     * own builder fields from it directly.
     */
    protected B builder;
    private MJDialog dialog;
    private View dialogView;
    private TextView titleView;
    private TextView contentView;
    private Button positiveButton;
    private Button negativeButton;
    private View titleFrame;
    private View bottomLayout;
    private View centerLine;

    public AbsDialogControl(B builder) {
        this.builder = builder;
    }

    /**
     * If either button is missing from the layout, this stops before touching text, listeners or
     * visibility. Otherwise a button is shown only when its text is non-null, and the divider and
     * bottom bar follow from that.
     */
    private void initButtons(MJDialog dialog, View view) {
        positiveButton = view.findViewById(R.id.buttonDefaultPositive);
        centerLine = view.findViewById(R.id.view_center_line);
        negativeButton = view.findViewById(R.id.buttonDefaultNegative);
        bottomLayout = view.findViewById(R.id.ll_dialog_bottom);
        if (positiveButton == null || negativeButton == null) {
            return;
        }
        positiveButton.setText(builder.positiveText);
        // -1 means no color was set, so the layout's own color stays.
        if (builder.positiveTextColor != -1) {
            positiveButton.setTextColor(builder.positiveTextColor);
        }
        // onClick reads this tag to tell which button was pressed.
        positiveButton.setTag(ETypeAction.POSITIVE);
        positiveButton.setOnClickListener(this);
        positiveButton.setVisibility(builder.positiveText != null ? View.VISIBLE : View.GONE);

        negativeButton.setText(builder.negativeText);
        if (builder.negativeTextColor != -1) {
            negativeButton.setTextColor(builder.negativeTextColor);
        }
        negativeButton.setTag(ETypeAction.NEGATIVE);
        negativeButton.setOnClickListener(this);
        negativeButton.setVisibility(builder.negativeText != null ? View.VISIBLE : View.GONE);
        // The divider shows only between two visible buttons. For example, positive text set and
        // negative text null gives one button, no divider, and a visible bottom bar.
        boolean hasTwoBtns = negativeButton.getVisibility() == View.VISIBLE && positiveButton.getVisibility() == View.VISIBLE;
        centerLine.setVisibility(hasTwoBtns ? View.VISIBLE : View.GONE);
        //只要有一个按钮显示,底部布局就可见
        boolean showBottomLayout = positiveButton.getVisibility() == View.VISIBLE || negativeButton.getVisibility() == View.VISIBLE;
        bottomLayout.setVisibility(showBottomLayout ? View.VISIBLE : View.GONE);
    }

    /**
     * A null title hides the whole title frame, not just the text view. A null message hides the
     * content view.
     */
    private void initTitleAndContent(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        contentView = (TextView) view.findViewById(R.id.content);
        titleFrame = view.findViewById(R.id.titleFrame);
        if (titleView != null) {
            //如果标题为null,隐藏标题布局.
            if (getBuilder().title == null) {
                titleFrame.setVisibility(View.GONE);
            } else {
                titleView.setText(getBuilder().title);
                titleFrame.setVisibility(View.VISIBLE);
            }
        }
        if (contentView != null) {
            // LinkMovementMethod lets links inside a spanned message be clicked.
            contentView.setMovementMethod(new LinkMovementMethod());
            if (getBuilder().message != null) {
                contentView.setText(getBuilder().message);
                contentView.setVisibility(View.VISIBLE);
                if (getBuilder().messageSelectable) {
                    contentView.setTextIsSelectable(true);
                }
                // Gravity 0 keeps the alignment defined by the layout.
                if (getBuilder().gravity != 0) {
                    contentView.setGravity(getBuilder().gravity);
                }
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Init a dialog with the view of this control
     *
     * @param dialog {@link MJDialog} to be init
     */
    public void show(MJDialog dialog) {
        this.dialog = dialog;
        // Inflating with a null parent returns the layout root unattached, so the dialog can
        // attach it below.
        ViewGroup parent = null;
        dialogView = LayoutInflater.from(builder.context)
                .inflate(getLayoutRes(), parent);
        if (builder.showBackground) {
            dialogView.setBackgroundResource(R.drawable.bk_dialog);
        } else {
            DeviceTool.setBackgroundCompat(dialogView, null);
        }
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

        // Title, content and buttons are bound before the view is attached. setupContent runs last
        // so subclasses work on a fully bound view that is already in the dialog.
        initTitleAndContent(dialogView);
        initButtons(dialog, dialogView);

        if (getBuilder().contentLayoutParams != null) {
            // 如果有单独依赖于contentView的LayoutParams的设置.则进行单独处理.
            dialog.attachContentViewWithParams(getView(), getBuilder().contentLayoutParams);
        } else {
            dialog.attachContentView(getView());
        }
        dialog.bindOnShowListener();
        setupContent(dialog, dialogView);
    }

    /**
     * Hook run on a positive click, after the builder callback and before auto-dismiss; it does
     * nothing here.
     */
    public void onPositiveAction() {
    }

    protected abstract void setupContent(MJDialog dialog, View dialogView);

    /**
     * Any other value falls through the default case to the positive button. The result is null
     * before show or when the layout lacks that button.
     */
    protected final Button getButton(@NonNull ETypeAction which) {
        switch (which) {
            default:
            case POSITIVE:
                return positiveButton;
            case NEGATIVE:
                return negativeButton;
        }
    }

    /**
     * The {@link com.dradenix.dialog.control.MJDialogDefaultControl.Builder} used to control this dialog.
     *
     * @return {@link B}
     */
    public B getBuilder() {
        return builder;
    }

    /**
     * The {@link MJDialog} this view is attached to.
     */
    public MJDialog getDialog() {
        return dialog;
    }

    /**
     * The {@link com.dradenix.dialog.MJDialog} inflated layout view.
     *
     * @return A {@link android.view.View}
     */
    public View getView() {
        return dialogView;
    }

    @LayoutRes
    public abstract int getLayoutRes();

    /**
     * Forwards the dismissal to the builder's dismiss callback when one is set.
     */
    public void onDismiss(MJDialog dialog) {
        if (builder.dismissCallback != null) {
            builder.dismissCallback.onDismiss(dialog);
        }
    }

    /**
     * Hook for subclasses to react once the dialog is visible; it does nothing here.
     */
    public void onShown() {
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, and each carries an ETypeAction tag set in
        // initButtons.
        final ETypeAction tag = (ETypeAction) v.getTag();
        switch (tag) {
            case NEGATIVE:
                if (builder.negativeCallback != null) {
                    builder.negativeCallback.onClick(dialog, tag);
                }
                if (builder.autoDismiss) {
                    dialog.dismiss();
                }
                break;
            case POSITIVE:
                if (builder.positiveCallback != null) {
                    builder.positiveCallback.onClick(dialog, tag);
                }
                onPositiveAction();
                // With autoDismiss false the dialog stays open, and the callback must close it
                // itself.
                if (builder.autoDismiss) {
                    dialog.dismiss();
                }
                break;
        }
    }
}
