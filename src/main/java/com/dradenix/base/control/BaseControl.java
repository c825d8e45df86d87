/*
 * Checks a request result entity and, when a developer-mode preference is on, surfaces the failure
 * to the developer. checkEntity takes success from the entity itself. On failure it hands a
 * formatted description to showErrorDialog, which shows a dialog, shows a tip view or writes a log
 * line, depending on the calling thread and whether detail text is present.
 */
package com.dradenix.base.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dradenix.base.MJActivity;
import com.dradenix.requestcore.entity.AbsBaseEntity;
import com.dradenix.tipview.MJTipView;
import com.dradenix.tool.log.MJLogger;

public class BaseControl {

    private Context context;
    private boolean developMode=false;

    /**
     * A null context leaves context null and developMode false, so no failure is ever shown.
     */
    public BaseControl(Context context) {
        if (context != null) {
            this.context=context;
            SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
            developMode = perferences.getBoolean("setting_develop_console_develop_mode", false);
        }
    }

    /**
     * The entity must be non-null; failures are passed on with empty detail, so on the main thread
     * they reach the tip view branch.
     */
    public boolean checkEntity(AbsBaseEntity entity) {
        if (entity.OK()) {
            return true;
        } else if(developMode){
            showErrorDialog(entity.formatBaseDescInfo(true), "");
        }
        return false;
    }

    private void showErrorDialog(final String title, final String detail) {
        // UI is only built on the main thread; from any other thread the failure is only logged.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (!TextUtils.isEmpty(detail)) {
                new AlertDialog.Builder(context).setMessage(title + "\n" + detail + context)
                        .setNegativeButton("已阅", null)
                        .setPositiveButton("反馈错误信息给开发者GG",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Only an MJActivity context adds its component class name
                                        // to the shared text.
                                        String className = context instanceof MJActivity ? ((MJActivity) context).getComponentName()
                                                .getClassName() : "";
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "异常内容");
                                        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + detail + "\n"
                                                + className + "\nfrom MJHttpHelperFrame");
                                        // Wraps the plain-text send intent in a chooser so the
                                        // user picks the target app.
                                        context.startActivity(Intent.createChooser(intent, "分享异常信息"));
                                    }
                                }).show();
            } else {
                MJTipView.Builder builder = new MJTipView.Builder(context);
                builder.setMessage(title);
                builder.setMode(MJTipView.TipMode.FAIL);
                builder.show();
            }
        } else {
            MJLogger.logInfo("request-fail", title + " - " + detail);

        }
    }

}
