/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry serves: only the members the app calls; it never fills an ad. */
package com.qq.e.ads.cfg;

public class MultiProcessFlag {
    private static boolean sMultiProcess;

    public static void setMultiProcess(boolean multiProcess) {
        sMultiProcess = multiProcess;
    }

    public static boolean isMultiProcess() {
        return sMultiProcess;
    }
}
