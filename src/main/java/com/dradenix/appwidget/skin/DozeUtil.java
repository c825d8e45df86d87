/*
 * Decides whether to ask the user to exempt the app from battery optimization, asks through a
 * dialog, and opens the matching system screen. needsBatteryOptimizationExemption gives the
 * decision. showDozeSettingDialog shows a two-button dialog whose positive button calls
 * requestIgnoreBatteryOptimizations. That method opens the per-package request screen, or falls
 * back to the general battery-optimization list.
 */
package com.dradenix.appwidget.skin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dradenix.appwidget.R;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.log.MJLogger;

public class DozeUtil {

    /**
     * Tries the per-package request first. Only ActivityNotFoundException leads to the fallback
     * list screen; any other failure from either attempt is logged and not rethrown.
     */
    public static void requestIgnoreBatteryOptimizations(Context context) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                context.startActivity(intent);
            } catch (Exception settingsError) {
                MJLogger.e(DozeUtil.class.getSimpleName(), settingsError);
            }
        } catch (Exception e) {
            MJLogger.e(DozeUtil.class.getSimpleName(), e);
        }
    }

    /**
     * 当前安卓版本是否大于6.0，判断渠道，判断是否在白名单中
     */
    public static boolean needsBatteryOptimizationExemption(Context context, String channel) {
        // The power-manager query and both settings actions used below exist only from API 23, so
        // older devices never ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // A channel containing "org" or "ORG" never asks; a null or empty channel passes this
        // check.
        if (!TextUtils.isEmpty(channel) && (channel.contains("org") || channel.contains("ORG"))) {
            return false;
        }
        // If no channel is stored, the default "4999" is used, and it does not opt out here; only
        // a stored "5029" does.
        String flyme = new ProcessPrefer().getString(ProcessPrefer.KeyConstant.CHANNEL, "4999");
        if (flyme.equals("5029")) {
            return false;
        }
        String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isWhiteListing = powerManager.isIgnoringBatteryOptimizations(packageName);
        Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        Intent intent2 = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // Both settings screens must resolve, so the dialog's button always has somewhere to go.
        // The result is true only when the app is not already exempt.
        if (intent.resolveActivity(context.getPackageManager()) != null
                && intent2.resolveActivity(context.getPackageManager()) != null) {
            return !isWhiteListing;
        } else {
            return false;
        }
    }

    /**
     * Fills the shared permission layout with doze texts. Back and outside taps are disabled, so
     * the dialog closes only through its two buttons.
     */
    public static void showDozeSettingDialog(final Activity activity, final UserSettingListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_permission_setting, null);
        TextView mTextTitle = (TextView) view.findViewById(R.id.rational_text_title);
        TextView mTextContent = (TextView) view.findViewById(R.id.rational_text_content);
        TextView mTextGotoSetting = (TextView) view.findViewById(R.id.rational_positive);
        TextView mTextIgnoreAction = (TextView) view.findViewById(R.id.rational_negative);
        mTextTitle.setText(R.string.disable_doze_mode_title);
        mTextContent.setText(R.string.disable_doze_mode_content);
        mTextGotoSetting.setText(R.string.go_doze_setting);
        mTextIgnoreAction.setText(R.string.ignore_doze_setting);
        final MJDialog dialog = new MJDialogDefaultControl.Builder(activity)
                .build();
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        mTextGotoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then blocks the UI thread for 100 ms before opening settings.
                dialog.dismiss();
                SystemClock.sleep(100);
                requestIgnoreBatteryOptimizations(activity);
            }
        });
        mTextIgnoreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The listener runs on every dismissal, so either button triggers onDialogDismissed.
        if (listener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onDialogDismissed();
                }
            });
        }
        // Blocks the calling thread for 100 ms before showing the dialog.
        SystemClock.sleep(100);
        dialog.show();
    }

    /**
     * Callback for when the doze dialog closes, whichever button was pressed.
     */
    public interface UserSettingListener {
        void onDialogDismissed();
    }

}
