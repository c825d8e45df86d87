/*
 * Warns non-members when the scene in use has classType and lableType both equal to 1 and its end
 * time is less than 172800000 ms away. checkScene must run first, since it sets the shared prefs.
 * It returns early for members; otherwise it runs CheckSceneTask on the IO thread, which calls
 * shouldShowAlert and, on true, shows showOutTimeDialog with the caller's context. Each warning is
 * remembered under a themeId_endTime key so it appears once. showVipDialog is a separate
 * membership prompt whose message the caller supplies.
 */
package com.dradenix.mjweather.scenestore.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogSceneControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.scenestore.SceneList;
import com.dradenix.member.MojiVipManage;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.dorsaren.data.WeatherScenePreference;
import com.dradenix.dorsaren.theme.LocalSceneDAO;

public class FreeSceneManager {
    /**
     * Opened in checkScene; shouldShowAlert reads and writes it, so a manager whose checkScene
     * never ran has null prefs.
     */
    private SharedPreferences prefs;

    /**
     * Runs on the background thread. Returns true only when every check passes, and records the
     * alert in prefs before returning true.
     */
    private boolean shouldShowAlert(Context context) {
        WeatherScenePreference preference = new WeatherScenePreference();
        String themeId = preference.getUsingThemeId();
        if ("gs0001".equals(themeId)) {
            return false;
        }
        LocalSceneDAO dao = new LocalSceneDAO(context);
        SceneList.List.ChildList scene = dao.findByThemeId(themeId);
        if (scene == null) {
            return false;
        }
        // For a non-member on a scene where needVip() is true, applyCurrentScene is called on a
        // new SceneSwitchHelper, and evaluation then continues.
        if (needsVip(scene)) {
            SceneSwitchHelper helper = new SceneSwitchHelper();
            helper.applyCurrentScene();
        }
        // The key joins themeId and endTime, so theme "abc" ending at 5000 uses "abc_5000"; a new
        // endTime makes a new key and allows a new alert.
        if (prefs.getBoolean(themeId + "_" + scene.endTime, false)) {
            return false;
        }
        // free vip scene ending within 48 hours
        if (scene.classType == 1 && scene.lableType == 1) {
            // Remaining time is endTime minus getBigCurrentTime(). For example, end 200,000,000
            // and now 100,000,000 leave 100,000,000, which is under the limit and positive, so the
            // flag is stored and true is returned.
            if (scene.endTime - scene.getBigCurrentTime() < 172800000L) {
                if (scene.endTime > scene.getBigCurrentTime()) { //  如果当前时间 <  场景结束时间则弹层提示。
                    prefs.edit().putBoolean(themeId + "_" + scene.endTime, true).apply();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The task receives this manager as its parameter, and the dialog uses the context passed here
     * rather than the application context.
     */
    public void checkScene(final Context context) {
        prefs = context.getSharedPreferences("frees_scene_alert", Context.MODE_PRIVATE);
        ProcessPrefer processPrefer = new ProcessPrefer();
        boolean isMember = processPrefer.isVip();
        if (isMember) {
            return;
        }

        new CheckSceneTask(ThreadPriority.NORMAL) {
            @Override
            protected void onPostExecute(Boolean shouldShow) {
                super.onPostExecute(shouldShow);
                if (shouldShow) {
                    showOutTimeDialog(context);
                }
            }
        }.execute(ThreadType.IO_THREAD, this);
    }

    /**
     * True only when the user is not a member and the scene itself reports needVip().
     */
    public boolean needsVip(SceneList.List.ChildList scene) {
        ProcessPrefer processPrefer = new ProcessPrefer();
        processPrefer.isVip();
        final boolean isMember = processPrefer.isVip();
        return !isMember && scene.needVip();
    }

    /**
     * A 280 dp wide dialog built non-cancelable. Both callbacks dismiss it and log
     * WEATHER_BACKGROUND_HOME_BLOCKING, with "0" when opening membership and "1" for declining.
     */
    public void showOutTimeDialog(final Context context) {
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(DeviceTool.dpToPx(280f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        MJDialogSceneControl.Builder builder = new MJDialogSceneControl.Builder(context);
        builder.setMessage(context.getString(R.string.scene_outtime_warn));
        builder.setPositiveText(context.getString(R.string.scene_open_membership));
        builder.setNegativeText(context.getString(R.string.no_thinks));
        builder.setCloseIconRes(R.drawable.update_close);
        builder.setSceneVipOpenCallback(new MJDialogSceneControl.SceneVipOpenCallback() {
            @Override
            public void onOpenMembership(@NonNull MJDialog dialog) {
                MojiVipManage.openVip(context, MojiVipManage.OpenVipFrom.BACKGROUND_SHOP);
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_BACKGROUND_HOME_BLOCKING, "0");
                dialog.dismiss();
            }

            @Override
            public void onNoThanks(@NonNull MJDialog dialog) {
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_BACKGROUND_HOME_BLOCKING, "1");
                dialog.dismiss();
            }
        });
        builder.setContentLayoutParams(layout);
        builder.setThemeRes(R.style.MJ_Dialog_Transparent);
        builder.setCancelable(false);
        builder.build().show();
    }

    /**
     * Same event convention under WEATHER_BACKGROUND_MEMBER_BLOCKING. The positive button
     * dismisses the dialog before starting openVip.
     */
    public void showVipDialog(final Context context, @StringRes int messageRes) {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
        builder.setMessageRes(messageRes);
        builder.setNegativeTextRes(R.string.action_cancel);
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                dialog.dismiss();
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_BACKGROUND_MEMBER_BLOCKING, "1");
            }
        });
        builder.setPositiveTextRes(R.string.scene_open_vip_);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                dialog.dismiss();
                MojiVipManage.openVip(context, MojiVipManage.OpenVipFrom.BACKGROUND_SHOP);
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_BACKGROUND_MEMBER_BLOCKING, "0");
            }
        });
        builder.build().show();
    }

    /**
     * Static task that takes the manager as its argument and evaluates it with the application
     * context, so no Activity is needed off the main thread.
     */
    public static class CheckSceneTask extends MJAsyncTask<FreeSceneManager, Void, Boolean> {

        CheckSceneTask(ThreadPriority priority) {
            super(priority);
        }

        @Override
        protected Boolean doInBackground(FreeSceneManager... params) {
            FreeSceneManager sceneManager = params[0];
            return sceneManager.shouldShowAlert(AppDelegate.getAppContext());
        }
    }
}
