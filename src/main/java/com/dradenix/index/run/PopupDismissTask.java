/*
 * Dismisses the given activity's popup window unless that activity is finishing or destroyed.
 */
package com.dradenix.index.run;

class PopupDismissTask implements Runnable {
    RunActivity activity;

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.popupWindow.dismiss();
        }
    }
}
