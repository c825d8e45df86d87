/*
 * Builds a titleless menu dialog with delete, cancel and reply rows, and exposes its views so the
 * caller can attach listeners and show it. Its width is set to a fixed fraction of the screen
 * width, and touching outside cancels it.
 */
package com.dradenix.user.message;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dradenix.user.R;

public class NewMsgDialog {
    public Dialog dialog;
    public TextView deleteView;
    public TextView cancelView;
    public TextView replyView;
    public View dividerLine;

    public NewMsgDialog(Context context) {
        Dialog dialog = new Dialog(context,
                R.style.msg_dialog_report);
        this.dialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.item_menu_msg, null);
        dialog.setContentView(view);
        deleteView = (TextView) view.findViewById(R.id.tv_msg_delete);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        replyView = (TextView) view.findViewById(R.id.tv_msg_reply);
        dividerLine = view.findViewById(R.id.v_line1);
        // The width is written into the window attributes before the dialog is shown; the float
        // product is truncated to whole pixels.
        dialog.getWindow().getAttributes().width = (int) (getScreenWidth(context) * 0.7361111f);
        dialog.setCanceledOnTouchOutside(true);
    }

    protected int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Turns on the reply row together with its divider; nothing here hides them again.
     */
    public void showReplyOptions() {
        replyView.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
    }
}
