/*
 * Public entry point for downloadable resources. Validity checks look up the install path and
 * expected checksum in DynamicConstrains, recompute the checksum from disk and record the outcome
 * in DynamicResultKeeper's ready flags. isReady and areAllReady only read those cached flags, so
 * they return false until a check or download has run in this process. Missing types are fetched
 * by DynamicDownloader tasks submitted to the IO pool.
 */
package com.dradenix.dynamic;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.io.File;

/**
 * 动态加载管理
 */
public class DynamicLoadManager {

    /**
     * Checks every type except the last value, ERROR. It keeps looping after a failure instead of
     * returning, so every type's ready flag is refreshed for checkOnStartSync.
     */
    @WorkerThread
    private static boolean areAllTypesValid(Context context) {
        if (context == null) {
            return false;
        }
        DynamicLoadType[] types = DynamicLoadType.values();
        boolean ret = true;
        for (int i = 0; i < types.length - 1; i++) {
            if (!isTypeValid(context, types[i])) {
                ret = false;
            }
        }
        return ret;
    }

    @WorkerThread
    public static boolean isTypeValid(Context context, DynamicLoadType type) {
        if (context == null || type == null || type == DynamicLoadType.ERROR) {
            return false;
        }
        CPUArch cpuArch = getCpuArch();
        return updateTypeValidity(context, type, cpuArch);
    }

    /**
     * Shared by isTypeValid and the downloader. The result is written to the ready flag whether
     * true or false, so a file that disappears or changes clears readiness.
     */
    @WorkerThread
    static boolean updateTypeValidity(Context context, DynamicLoadType type, CPUArch cpuArch) {
        if (context == null || type == null || type == DynamicLoadType.ERROR || cpuArch == null) {
            return false;
        }
        boolean ret = isLocalFilePresent(context, type, cpuArch) && checksumMatches(context, type, cpuArch);
        DynamicResultKeeper.readyFlags[type.ordinal()].set(ret);
        return ret;
    }

    /**
     * Blocking startup check that refreshes all ready flags, then queues a download for each type
     * still not ready. It throws only on the main looper's thread; threads without a looper are
     * allowed.
     */
    @WorkerThread
    public static void checkOnStartSync(Context context) {
        if (context == null) {
            return;
        }
        if ((Looper.myLooper() != null) && (Looper.myLooper() == Looper.getMainLooper())) {
            throw new RuntimeException("should not use checkOnStartSync on main thread");
        }
        if (!areAllTypesValid(context)) {
            DynamicLoadType[] types = DynamicLoadType.values();
            for (int i = 0; i < types.length - 1; i++) {
                if (DynamicResultKeeper.readyFlags[types[i].ordinal()].get()) {
                    continue;
                }
                MJLogger.logInfo("DynamicLoadManager", "checkOnStartSync startDownload:" + types[i].name());
                startDownload(context, types[i]);
            }
        } else {
            MJLogger.logInfo("DynamicLoadManager", "checkOnStartSync all ready");
        }
    }

    /**
     * Order matters: x86 is tested first, so a device where both isX86Cpu and is64BitOs hold maps
     * to x86, not ARM64. ARM is the fallback when no check matches.
     */
    public static CPUArch getCpuArch() {
        CPUArch cpuArch;
        if (DeviceTool.isX86Cpu()) {
            cpuArch = CPUArch.x86;
        } else if (DeviceTool.is64BitOs()) {
            cpuArch = CPUArch.ARM64;
        } else if (DeviceTool.isArmeabiV7a()) {
            cpuArch = CPUArch.ARMv7;
        } else {
            cpuArch = CPUArch.ARM;
        }
        return cpuArch;
    }

    public static String getLocalPath(Context context, DynamicLoadType type) {
        return DynamicConstrains.getLocalPath(context, type, getCpuArch());
    }

    /**
     * Reads cached flags only. A null or empty argument gives false, as does any null or ERROR
     * entry.
     */
    public static boolean areAllReady(DynamicLoadType... types) {
        if (types == null || types.length <= 0) {
            return false;
        }
        for (DynamicLoadType type : types) {
            if (type == null || type == DynamicLoadType.ERROR) {
                return false;
            }
            if (!DynamicResultKeeper.readyFlags[type.ordinal()].get()) {
                return false;
            }
        }
        return true;
    }

    @WorkerThread
    private static boolean isLocalFilePresent(Context context, DynamicLoadType type, CPUArch cpuArch) {
        String path = DynamicConstrains.getLocalPath(context, type, cpuArch);
        // unknown path
        if (TextUtils.isEmpty(path) || ("UNKNOWN".equalsIgnoreCase(path))) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    @WorkerThread
    private static boolean checksumMatches(Context context, DynamicLoadType type, CPUArch cpuArch) {
        String path = DynamicConstrains.getLocalPath(context, type, cpuArch);
        // unknown path
        if (TextUtils.isEmpty(path) || ("UNKNOWN".equalsIgnoreCase(path))) {
            return false;
        }

        long expectAdler32 = DynamicConstrains.getExpectedAdler32(type, cpuArch);
        // unknown adler32
        if (expectAdler32 == 0 || expectAdler32 == -1) {
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        long localAdler32 = file.isDirectory() ? MD5Util.adler32Checksum(file.listFiles()) : MD5Util.adler32Checksum(file);
        return expectAdler32 == localAdler32;
    }

    /**
     * Cached answer with no disk access, unlike isTypeValid.
     */
    public static boolean isReady(DynamicLoadType type) {
        if (type == null || type == DynamicLoadType.ERROR) {
            return false;
        }
        return DynamicResultKeeper.readyFlags[type.ordinal()].get();
    }


    public static void startDownload(Context context, DynamicLoadType type) {
        startDownload(context, type, null);
    }

    /**
     * If the type is already ready, the listener is called at once on the caller's thread.
     * Otherwise a DynamicDownloader runs on an IO pool thread and calls the listener there only on
     * success.
     */
    public static void startDownload(Context context, DynamicLoadType type, DynamicLoadListener listener) {
        if (context == null || type == null || type == DynamicLoadType.ERROR) {
            return;
        }
        if (isReady(type)) {
            if (null != listener) {
                listener.onTypeLoaded(type);
            }
            return;
        }
        MJPools.execute(new DynamicDownloader(context, type, listener), ThreadType.IO_THREAD, ThreadPriority.NORMAL);
    }

    /**
     * Skips null, ERROR and ready types; downloads started here have no listener.
     */
    public static void startDownloads(Context context, DynamicLoadType... types) {
        if (context == null || types == null || types.length <= 0) {
            return;
        }
        for (DynamicLoadType type : types) {
            if (type != null && type != DynamicLoadType.ERROR) {
                if (!isReady(type)) {
                    startDownload(context, type);
                }
            }
        }
    }

}
