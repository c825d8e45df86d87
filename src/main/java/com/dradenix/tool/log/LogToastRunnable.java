/*
 * Shows the message as a long toast using Log.context; it must run on a looper thread.
 */
package com.dradenix.tool.log;

import android.widget.Toast;

class LogToastRunnable implements Runnable {

    String message;

    @Override
    public void run() {
        Toast.makeText(Log.context, message, Toast.LENGTH_LONG).show();
    }
}
