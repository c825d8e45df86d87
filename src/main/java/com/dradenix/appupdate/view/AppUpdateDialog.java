/*
 * Update prompt dialog built through its Builder. create inflates mj_dialog_appupdate and fills in
 * the title, the optional warning and the multi-line notes. It labels the action button "install"
 * or "update" and connects the close icon and that button to the caller's listeners. The dialog
 * cannot be cancelled by the back key or an outside touch, so with both listeners set those two
 * views are the only ways to close it. The setters chain, and create reads whatever values they
 * hold when it is called.
 */
package com.dradenix.appupdate.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.appupdate.R;
import com.dradenix.tool.AppDelegate;

public class AppUpdateDialog extends Dialog {

    public AppUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private String title;
        private String content;
        private String warning;
        /**
         * Changes only the button label; the positive listener decides what actually happens.
         */
        private boolean installNow;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AppUpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AppUpdateDialog dialog = new AppUpdateDialog(context, R.style.AppUpdate_Dialog_Light);
            View layout = inflater.inflate(R.layout.mj_dialog_appupdate, null);
            // Content fills the dialog's width and wraps its height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_update_close);
            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_update_title);
            AppUpdateContent llContent = (AppUpdateContent) layout.findViewById(R.id.ll_update_content);
            TextView tvWarning = (TextView) layout.findViewById(R.id.tv_update_warn);
            TextView btnUpdate = (TextView) layout.findViewById(R.id.btn_update);
            // An empty title leaves the layout's own title text.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            // The warning view is shown only when there is warning text; otherwise it keeps the
            // visibility set in the layout.
            if (!TextUtils.isEmpty(warning)) {
                tvWarning.setVisibility(View.VISIBLE);
                tvWarning.setText(warning);
                // Compared against the app's apk_update_no_network string; a match draws the
                // warning in half-transparent gray.
                if (warning.equals(AppDelegate.getAppContext().getString(R.string.apk_update_no_network))){
                    tvWarning.setTextColor(Color.parseColor("#80666666"));
                }
            }
            if (!TextUtils.isEmpty(content)) {
                // AppUpdateContent turns each newline-separated line into its own TextView.
                llContent.setText(content);
            }
            if (installNow) {
                btnUpdate.setText(R.string.install_now);
            } else {
                btnUpdate.setText(R.string.update_now);
            }
            // Without a negative listener the close icon gets no click handler.
            if (negativeListener != null) {
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so it still sees the dialog showing.
                        negativeListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
            if (positiveListener != null) {
                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button reports BUTTON_POSITIVE, and the close icon reports
                        // BUTTON_NEGATIVE, to the one DialogInterface.OnClickListener contract.
                        positiveListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            // Both calls are needed: setCancelable(false) blocks the back key, and
            // setCanceledOnTouchOutside(false) blocks touches outside the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setInstallNow(boolean installNow) {
            this.installNow = installNow;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }


        public Builder setContent(String updateAlert) {
            content = updateAlert;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setWarning(String warning) {
            this.warning = warning;
            return this;
        }
    }

}
