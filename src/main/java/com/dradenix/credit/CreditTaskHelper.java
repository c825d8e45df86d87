/*
 * Every public entry point funnels into completeTaskWithFlag. That method drops a task that has no
 * context or is ERROR, and queues it when the user is logged out. It skips a task the local list
 * marks done, and otherwise sends a done request. A success records the time, adds the points to
 * the cached balance and posts both events; a failure queues the task again. handlePendingTasks
 * drains the queue after login, and logOut clears the queue along with the cached points.
 */
package com.dradenix.credit;

import android.content.Context;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.credit.util.CreditSharedPref;
import com.dradenix.credit.util.CreditSqlite;
import com.dradenix.credit.util.CreditToast;
import com.dradenix.http.cs.CreditTaskDoneRequest;
import com.dradenix.http.cs.entity.CreditTaskDoneResp;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Completes point tasks: a logged-in user's task is sent to the points service, which credits
 * it; a logged-out user is offered login and the task waits until then.
 */
public class CreditTaskHelper {
    /** CreditEvent type: the task list changed. */
    public static final int EVENT_TASK_CHANGED = 12;
    /** CreditEvent type: the user's points changed. */
    public static final int EVENT_CREDIT_CHANGED = 13;

    /**
     * Static, so queued tasks last only for the process. A set holds each type once, so doing one
     * task twice while logged out sends it once, and the linked order keeps tasks in the order
     * first queued.
     */
    private static final Set<CreditTaskType> pendingTasks = new LinkedHashSet<>();

    /**
     * A task the task list shows as done is not sent again; showToast tells whether the points
     * toast shows once the task is credited.
     */
    public static void completeTaskWithFlag(Context context, final CreditTaskType type, ToastTool.AddViewListener listener, final boolean showToast) {
        if (context == null || type == null || type == CreditTaskType.ERROR) {
            return;
        }
        // The request callback uses this context after the request returns, so the longer-lived
        // application context is kept rather than the caller's.
        final Context appContext = context.getApplicationContext();
        if (!AccountProvider.getInstance().isLoggedIn()) {
            pendingTasks.add(type);
            CreditToast.notifyTaskDoneFull(context, type, false, null, listener);
            return;
        }
        final CreditSqlite sqlite = new CreditSqlite(appContext);
        com.dradenix.http.cs.entity.CreditTaskListResp.TaskStatus status = sqlite.getTaskStatus(type.taskType);
        // A null status, meaning the local list has no row for this type, counts as not done, so
        // the request is still sent.
        if (status != null && status.is_done) {
            return;
        }
        new CreditTaskDoneRequest(type.taskType).execute(new MJHttpCallback<CreditTaskDoneResp>() {
            @Override
            protected void onSuccess(CreditTaskDoneResp resp) {
                // A zero or negative answer keeps the previous taskPoint. Because taskPoint is a
                // field of a shared enum constant, a new value shows everywhere for the rest of
                // the process.
                if (resp.points > 0) {
                    type.taskPoint = resp.points;
                }
                sqlite.updateLastTime(type.taskType, System.currentTimeMillis());
                CreditSharedPref pref = new CreditSharedPref(appContext);
                int credit = pref.getInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
                // -1 marks an unknown balance, as logOut sets it. The cached balance only grows
                // when it is known, so an unknown one stays -1 instead of becoming just the new
                // points.
                if (credit >= 0) {
                    pref.putInt(CreditSharedPref.KeyConstant.USER_CREDIT, credit + resp.points);
                }
                if (showToast) {
                    CreditToast.notifyTaskDone(appContext, type, true);
                }
                EventBus.getDefault().post(new CreditEvent(EVENT_TASK_CHANGED));
                EventBus.getDefault().post(new CreditEvent(EVENT_CREDIT_CHANGED));
            }

            @Override
            protected void onFailed(MJException e) {
                // Requeued only for the next handlePendingTasks call; nothing here retries it.
                pendingTasks.add(type);
            }
        });
    }

    public static void completeTask(Context context, CreditTaskType type, ToastTool.AddViewListener listener, boolean showToast) {
        completeTaskWithFlag(context, type, listener, showToast);
    }

    public static void completeTask(Context context, CreditTaskType type, ToastTool.AddViewListener listener) {
        completeTaskWithFlag(context, type, listener, true);
    }

    public static void finishTask(Context context, CreditTaskType type, ToastTool.AddViewListener listener, boolean showToast) {
        completeTaskWithFlag(context, type, listener, showToast);
    }

    public static void doCreditTask(Context context, CreditTaskType type, ToastTool.AddViewListener listener, boolean showToast) {
        completeTaskWithFlag(context, type, listener, showToast);
    }

    /**
     * Sends the tasks done while logged out, once the user has logged in.
     */
    public static void handlePendingTasks(Context context) {
        if (!AccountProvider.getInstance().isLoggedIn()) {
            return;
        }
        // The set is copied and cleared before the loop because completeTaskWithFlag can add a
        // type back to pendingTasks. Changing the set while iterating it would throw
        // ConcurrentModificationException. Drained tasks pass no listener and no toast, so they
        // finish silently.
        CreditTaskType[] tasks = pendingTasks.toArray(new CreditTaskType[0]);
        pendingTasks.clear();
        for (CreditTaskType type : tasks) {
            completeTaskWithFlag(context, type, null, false);
        }
    }

    /**
     * Forgets the user's points and when each task was last done.
     */
    public static void logOut(Context context) {
        pendingTasks.clear();
        new CreditSqlite(context.getApplicationContext()).resetLastTime();
        // Resets the balance to unknown, so a later success does not add to a previous user's
        // points.
        new CreditSharedPref(context.getApplicationContext()).putInt(CreditSharedPref.KeyConstant.USER_CREDIT, -1);
        EventBus.getDefault().post(new CreditEvent(EVENT_CREDIT_CHANGED));
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceTool.isConnected();
    }

    /**
     * Records that the task list was just loaded from the server.
     */
    public static void shouldRefreshTaskList(Context context) {
        new CreditSharedPref(context.getApplicationContext()).putLong(CreditSharedPref.KeyConstant.LAST_UPDATE_TIME, System.currentTimeMillis());
    }
}
