/*
 * Measures how long numbered functions stay in use and reports each span as a FUNCTION_TIME event
 * with the id string and the duration in milliseconds. Timers 2 to 6, 8 and 9 share one pattern:
 * enabling stamps a start time and disabling reports the time since it. While one of these timers
 * is enabled, going to the background reports its span and returning to the foreground restarts
 * it. Timer 1 ignores foreground changes; while active it times pending spans, plus the span up to
 * its deactivation. The state is held in plain fields without locking and is shared through
 * getInstance.
 */
package com.dradenix.statistics;

import com.dradenix.tool.log.MJLogger;

public class FunctionStat {

    /**
     * Timer 1 starts active and not pending; while it is active, a closed pending span or a
     * deactivation is what gets reported.
     */
    private boolean active1;
    private boolean pending1;
    private long startTime1;
    /**
     * Starts true, so the first setForeground(false) already reports the enabled timers.
     */
    private boolean foreground = true;

    private boolean enabled2;
    private long startTime2;

    private boolean enabled3;
    private long startTime3;

    private boolean enabled4;
    private long startTime4;

    private boolean enabled6;
    private long startTime6;

    private boolean enabled5;
    private long startTime5;

    private boolean enabled9;
    private long startTime9;

    private boolean enabled8;
    private long startTime8;

    private static class SingleHolder {
        private static final FunctionStat INSTANCE = new FunctionStat();
    }

    public static FunctionStat getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Every start time begins at construction, so disabling a timer that was never enabled reports
     * the time since then.
     */
    public FunctionStat() {
        startTime2 = System.currentTimeMillis();
        startTime4 = System.currentTimeMillis();
        startTime1 = System.currentTimeMillis();
        pending1 = false;
        active1 = true;
        startTime3 = System.currentTimeMillis();
        startTime5 = System.currentTimeMillis();
        startTime6 = System.currentTimeMillis();
        startTime9 = System.currentTimeMillis();
        startTime8 = System.currentTimeMillis();
    }

    private void markFunctionTime9() {
        this.startTime9 = System.currentTimeMillis();
        MJLogger.logDebug("FunctionStat", "function_time9  222222222222222");
    }

    private void markFunctionTime6() {
        this.startTime6 = System.currentTimeMillis();
        MJLogger.logDebug("FunctionStat", "function_time6  222222222222222");
    }

    private void markFunctionTime8() {
        this.startTime8 = System.currentTimeMillis();
        MJLogger.logDebug("FunctionStat", "function_time8  222222222222222");
    }

    private void markFunctionTime4() {
        this.startTime4 = System.currentTimeMillis();
        MJLogger.logDebug("FunctionStat", "function_time4  222222222222222");
    }

    private void markFunctionTime2() {
        this.startTime2 = System.currentTimeMillis();
        MJLogger.logDebug("FunctionStat", "function_time2  222222222222222");
    }

    private void markFunctionTime3() {
        this.startTime3 = System.currentTimeMillis();
        MJLogger.logDebug("FunctionStat", "function_time3  222222222222222");
    }

    private void markFunctionTime5() {
        this.startTime5 = System.currentTimeMillis();
        MJLogger.logDebug("FunctionStat", "function_time5  222222222222222");
    }

    private void markFunctionTime1() {
        this.startTime1 = System.currentTimeMillis();
        MJLogger.logDebug("FunctionStat", "function_time1  222222222222222");
    }

    /**
     * For a startTime of 1000 and a clock of 5000, the event carries a duration of 4000 under the
     * given id.
     */
    private void reportFunctionTime(String functionId, long startTime) {
        long duration = System.currentTimeMillis() - startTime;
        MJLogger.logDebug("FunctionStat", "function_time" + functionId + ":  " + duration);
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.FUNCTION_TIME, functionId, duration);
    }

    public void setForeground(boolean isForeground) {
        MJLogger.logDebug("FunctionStat", "setForeground: " + isForeground);
        // Only a change of state acts; repeated calls with the same value just log. Trace for
        // timer 2 enabled at 1000: background at 5000 reports 4000, foreground at 9000 restarts it
        // at 9000, and disabling at 10000 reports 1000.
        if (this.foreground == false && isForeground == true) {
            if (this.enabled2) {
                markFunctionTime2();
            }
            if (this.enabled3) {
                markFunctionTime3();
            }
            if (this.enabled4) {
                markFunctionTime4();
            }
            if (this.enabled5) {
                markFunctionTime5();
            }
            if (this.enabled6) {
                markFunctionTime6();
            }
            if (this.enabled9) {
                markFunctionTime9();
            }
            if (this.enabled8) {
                markFunctionTime8();
            }
        } else if (this.foreground == true && isForeground == false) {
            if (this.enabled2) {
                reportFunctionTime("2", startTime2);
            }
            if (this.enabled3) {
                reportFunctionTime("3", startTime3);
            }
            if (this.enabled4) {
                reportFunctionTime("4", startTime4);
            }
            if (this.enabled5) {
                reportFunctionTime("5", startTime5);
            }
            if (this.enabled6) {
                reportFunctionTime("6", startTime6);
            }
            if (this.enabled9) {
                reportFunctionTime("9", startTime9);
            }
            if (this.enabled8) {
                reportFunctionTime("8", startTime8);
            }
        }
        this.foreground = isForeground;
    }

    public void setFunctionTime1Enabled(boolean enabled) {
        // Activation restarts timer 1, and deactivation reports the span since its last mark
        // whether or not a pending span is open; a call with the current value only stores it.
        if (enabled && !this.active1) {
            markFunctionTime1();
        } else if (!enabled && this.active1) {
            reportFunctionTime("1", startTime1);
        }
        this.active1 = enabled;
    }

    public void setFunctionTime9Enabled(boolean enabledTime9) {
        this.enabled9 = enabledTime9;
        // Each call with false reports the span since the last mark, whatever the previous state;
        // true always restarts the start time, even when the timer is already enabled.
        if (!enabledTime9) {
            this.reportFunctionTime("9", startTime9);
            return;
        } else {
            this.markFunctionTime9();
        }
    }

    public void setFunctionTime6Enabled(boolean enabledTime6) {
        this.enabled6 = enabledTime6;
        if (!enabledTime6) {
            this.reportFunctionTime("6", startTime6);
            return;
        } else {
            this.markFunctionTime6();
        }
    }

    public void setFunctionTime8Enabled(boolean enabledTime8) {
        this.enabled8 = enabledTime8;
        if (!enabledTime8) {
            this.reportFunctionTime("8", startTime8);
            return;
        } else {
            this.markFunctionTime8();
        }
    }

    public void setFunctionTime4Enabled(boolean enabledTime4) {
        this.enabled4 = enabledTime4;
        if (!enabledTime4) {
            this.reportFunctionTime("4", startTime4);
            return;
        } else {
            this.markFunctionTime4();
        }
    }

    public void setFunctionTime2Enabled(boolean enabledTime2) {
        this.enabled2 = enabledTime2;
        if (!enabledTime2) {
            this.reportFunctionTime("2", startTime2);
            return;
        } else {
            this.markFunctionTime2();
        }

    }

    public void setFunctionTime1Pending(boolean isPending) {
        // While inactive, only the flag is stored; if activation then comes while pending1 is
        // true, the activation mark is the start from which the later pending(false) reports.
        if (!this.active1) {
            this.pending1 = isPending;
            return;
        }

        // Example: while active, pending true at 2000 and pending false at 3500 report id "1" with
        // 1500; a second false in a row reports nothing.
        if (isPending && !this.pending1) {
            markFunctionTime1();
        } else if (!isPending && this.pending1) {
            reportFunctionTime("1", startTime1);
        }

        this.pending1 = isPending;
    }

    public void setFunctionTime3Enabled(boolean enabledTime3) {
        this.enabled3 = enabledTime3;
        if (!enabledTime3) {
            this.reportFunctionTime("3", startTime3);
            return;
        } else {
            this.markFunctionTime3();
        }
    }

    public void setFunctionTime5Enabled(boolean enabledTime5) {
        this.enabled5 = enabledTime5;
        if (!enabledTime5) {
            this.reportFunctionTime("5", startTime5);
            return;
        } else {
            this.markFunctionTime5();
        }
    }
}
