/*
 * Routes the module's log calls to one shared Logger. The Logger is built eagerly when
 * InstanceHolder is initialized, so GtcProvider.context() must already return a usable context by
 * then; every static method reaches it through InstanceHolder.getInstance().
 */
package com.getui.gtc.extension.distribution.gbd.util;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.Logger;

/**
 * LOG 打印输出。
 */
public final class ErrorLogger {

    public Logger logger;

    private ErrorLogger() {
        super();
        logger = new Logger(GtcProvider.context());
        logger.setGlobalTag("gbd");
        // File logging follows the named property, while logcat output is turned off.
        logger.setFileEnableProperty("gbd.fileLog");
        logger.setLogcatEnable(false);
        logger.setLogFileNameSuffix("gbd");
        logger.setStackOffset(1);
    }

    private static Logger getLogger() {
        return InstanceHolder.getInstance().logger;
    }

    public static void warn(String message) {
        InstanceHolder.getInstance().logger.w(message);
    }

    public static void debug(String tag, String message) {
        // The tag gets a trailing '|' before being passed on, so tag "net" is passed as "net|".
        InstanceHolder.getInstance().logger.d(tag + "|", message);
    }

    public static void error(String tag, Throwable t) {
        InstanceHolder.getInstance().logger.e(tag, t);
    }

    public static void error(Throwable t) {
        InstanceHolder.getInstance().logger.e(t);
    }

    public static void fileLog(String message) {
        // All fileLog variants pass level 2 and a null tag; the tagged variant folds the tag into
        // the message as tag|message.
        InstanceHolder.getInstance().logger.filelog(2, null, message, null);
    }

    public static void fileLog(String tag, String message) {
        InstanceHolder.getInstance().logger.filelog(2, null, tag + "|" + message, null);
    }

    public static void fileLog(Throwable t) {
        InstanceHolder.getInstance().logger.filelog(2, null, null, t);
    }

    private static void logDebug(String msg) {
        InstanceHolder.getInstance().logger.d(msg);
    }

    private static void logDebug(Throwable t) {
        InstanceHolder.getInstance().logger.d(t);
    }

    private static void logError(String msg) {
        InstanceHolder.getInstance().logger.e(msg);
    }

    private static void logWarn(Throwable t) {
        InstanceHolder.getInstance().logger.w(t);
    }

    /**
     * 线程安全的单例模式。
     */
    public static final class InstanceHolder {
        private static ErrorLogger INSTANCE = new ErrorLogger();

        private InstanceHolder() {
        }

        public static ErrorLogger getInstance() {
            return INSTANCE;
        }
    }

}
