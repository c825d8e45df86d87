/*
 * Shows a loading dialog that doesn't dim the screen, with an optional message and a progress
 * view. The Builder stores the message, and setupContent reads it back to show or hide the message
 * row. onDismiss calls the base onDismiss first and then stops any progress animation.
 */
package com.dradenix.dialog.control;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.widget.R;

/**
 * Title: MJDialogLoadingControl
 */
public class MJDialogLoadingControl extends AbsDialogControl<MJDialogLoadingControl.Builder> {


    protected TextView messageView;
    protected ObjectAnimator progressAnimator;

    public MJDialogLoadingControl(Builder builder){
        super(builder);
    }


    public static class Builder extends MJDialogDefaultControl.Builder {

        protected boolean hideProgress;
        protected CharSequence message2;

        public Builder(@NonNull Context context) {
            super(context, ETypeDialog.LOADING);
        }

        /**
         * Resolves the string at once, so a later setLoadingMessage call replaces it.
         */
        public Builder setLoadingMessageRes(@StringRes int messageId) {
            this.message2 = this.context.getString(messageId);
            return this;
        }

        public Builder setLoadingMessage(@NonNull CharSequence message) {
            this.message2 = message;
            return this;
        }

    }


    @Override
    public int getLayoutRes() {
        return R.layout.mj_dialog_loading;
    }


    @Override
    public void onDismiss(MJDialog dialog) {
        super.onDismiss(dialog);
        // The null check covers an animator that was never created. Zeroing the repeat count first
        // leaves no repeats pending when cancel and end stop it.
        if(progressAnimator != null){
            progressAnimator.setRepeatCount(0);
            progressAnimator.cancel();
            progressAnimator.end();
        }
    }


    @Override
    protected void setupContent(MJDialog dialog, View layout) {
        // Clearing the dim flag keeps the content behind the dialog at full brightness while
        // loading.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        messageView = (TextView) layout.findViewById(R.id.tv_loading_message);
        View progressView = layout.findViewById(R.id.pb_progress);
        // A null or empty message hides both the text and the spacer view, so the progress view
        // stands alone.
        if(!TextUtils.isEmpty(getBuilder().message2)){
            messageView.setText(getBuilder().message2);
        }else {
            messageView.setVisibility(View.GONE);
            layout.findViewById(R.id.space).setVisibility(View.GONE);
        }
        // Visibility is set in both branches, so the progress view follows hideProgress rather
        // than whatever the layout declared.
        if(getBuilder().hideProgress){
            progressView.setVisibility(View.GONE);
        }else {
            progressView.setVisibility(View.VISIBLE);
        }
    }


}
