/*
 * Shows the agreement layout with a cancel and a confirm button and passes each tap to the
 * listener. Back and outside touches cannot close the dialog, and the clicks do not dismiss it
 * here, so closing is left to the listener.
 */
package com.dradenix.mjweather.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dradenix.mjweather.R;

/**
 * The user agreement and privacy policy shown on the first run; the listener gets the choice.
 */
public class AgreeDialog extends Dialog implements View.OnClickListener {

    private OnAgreeDialogListener mListener;

    public AgreeDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agree);
        findViewById(R.id.agree_cancel).setOnClickListener(this);
        findViewById(R.id.agree_confirm).setOnClickListener(this);
    }

    public void setListener(OnAgreeDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, the buttons do nothing.
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.agree_confirm) {
            mListener.onConfirm();
        } else {
            mListener.onCancel();
        }
    }

    public interface OnAgreeDialogListener {
        void onCancel();

        void onConfirm();
    }
}
