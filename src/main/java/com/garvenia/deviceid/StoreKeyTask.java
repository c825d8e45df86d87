/*
 * Runnable that writes one string to KeyValueStore under the key ANDROID_I_K. Any Throwable raised
 * by the write is printed and swallowed.
 */
package com.garvenia.deviceid;

import android.content.Context;

import com.sijla.util.store.KeyValueStore;

/**
 * Description: 异步存储 key的Task
 */
final class StoreKeyTask implements Runnable {

    private Context context;
    private String value;

    StoreKeyTask(final Context context, final String value) {
        this.context = context;
        this.value = value;
    }

    @Override
    public final void run() {
        try {
            KeyValueStore.put(context, "ANDROID_I_K", value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
