/*
 * Places a caller-supplied view inside the frame of the custom layout, at full width and wrapped
 * height. The builder refuses a custom view once a message has been set. Both the builder and
 * setupContent detach the view from any existing parent, because a view can have only one parent.
 */
package com.dradenix.dialog.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.widget.R;

public class MJDialogCustomControl extends AbsDialogControl<MJDialogCustomControl.Builder> {

    public MJDialogCustomControl(Builder builder) {
        super(builder);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mj_dialog_custom;
    }

    @Override
    protected void setupContent(MJDialog dialog, View dialogView) {
        final FrameLayout customViewFrame = (FrameLayout) dialogView.findViewById(R.id.customViewFrame);
        // A layout without the frame leaves the dialog exactly as inflated.
        if (customViewFrame == null) {
            return;
        }
        View customView = builder.customView;
        // customView is read without a null check, so setCustomView must have been called. The
        // view is detached again because it may have been added elsewhere after the builder stored
        // it.
        if (customView.getParent() != null)
            ((ViewGroup) customView.getParent()).removeView(customView);
        customViewFrame.addView(customView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static class Builder extends MJDialogDefaultControl.Builder {

        public View customView;

        public Builder(@NonNull Context context) {
            super(context, ETypeDialog.CUSTOM);
        }

        public Builder setCustomView(@NonNull View view) {
            // setMessage must not be called on this builder before setCustomView, or this call
            // throws.
            if (message != null) {
                throw new IllegalStateException("You cannot use customView() when you have content set.");
            }
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            this.customView = view;
            return this;
        }
    }
}
