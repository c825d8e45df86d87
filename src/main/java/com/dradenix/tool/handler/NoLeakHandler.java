/*
 * A Handler base class that holds its target only weakly and passes each message and the target to
 * processMessage. The target arrives as null once it has been garbage collected, so subclasses
 * must check for null.
 */
package com.dradenix.tool.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class NoLeakHandler<T> extends Handler {
    private WeakReference<T> target;

    public NoLeakHandler(T target) {
        this.target = new WeakReference<>(target);
    }

    public abstract void processMessage(Message msg, T t);

    @Override
    public void handleMessage(Message msg) {
        processMessage(msg, target.get());
    }
}
