/*
 * Calls finishRefresh on container when run, so container must be assigned beforehand.
 */
package com.dradenix.user.message.old;

import com.dradenix.pulltorefresh.PullToFreshContainer;

class FinishRefreshRunnable implements Runnable {
    PullToFreshContainer container;

    @Override
    public void run() {
        container.finishRefresh();
    }
}
