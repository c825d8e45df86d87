/*
 * Sends ReLinker's native-library loading messages to the app's debug log under the tag
 * SceneLoger.
 */
package com.dradenix.dorsaren.util;

import com.getkeepsafe.relinker.ReLinker;
import com.dradenix.tool.log.MJLogger;

public class SceneLoger implements ReLinker.Logger {
    @Override
    public void log(String message) {
        MJLogger.debug("SceneLoger",message);
    }
}
