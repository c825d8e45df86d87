/*
 * Runnable that passes a non-empty oaid to OaidHandler with the argument 2, only when the
 * library's interval check for the key "oaid2k" passes.
 */
package com.garvenia.deviceid;

import android.content.Context;

import com.sijla.oaid.OaidHandler;
import com.sijla.util.CheckUtils;

/**
 * Description: 异步处理 oaid的Task
 */
final class SaveOaidTask implements Runnable {

    private Context context;
    private String oaid;

    SaveOaidTask(final Context context, final String oaid) {
        this.context = context;
        this.oaid = oaid;
    }

    @Override
    public final void run() {
        try {
            if (context != null && !CheckUtils.isEmpty(oaid)) {
                // The interval check keeps handling from repeating on every run. Errors of any
                // kind are printed and swallowed.
                if (CheckUtils.isIntervalPassed(context, "oaid2k", 259200)) {
                    OaidHandler.handle(context, oaid, 2);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
