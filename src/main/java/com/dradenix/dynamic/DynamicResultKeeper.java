/*
 * Process-wide per-type state shared by the manager and downloaders: ready flags, in-progress
 * flags and attempt counters. Each array has one slot per type before ERROR, so ERROR has no slot
 * and every caller must filter it out.
 */
package com.dradenix.dynamic;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

//存储下载后校验结果
class DynamicResultKeeper {
    static AtomicBoolean[] readyFlags = new AtomicBoolean[DynamicLoadType.ERROR.ordinal()];
    static AtomicBoolean[] downloadingFlags = new AtomicBoolean[DynamicLoadType.ERROR.ordinal()];

    static AtomicInteger[] attemptCounts = new AtomicInteger[DynamicLoadType.ERROR.ordinal()];

    static {
        for (int i = 0; i < readyFlags.length; i++) {
            readyFlags[i] = new AtomicBoolean(false);
            downloadingFlags[i] = new AtomicBoolean(false);
            attemptCounts[i] = new AtomicInteger(0);
        }
    }

}
