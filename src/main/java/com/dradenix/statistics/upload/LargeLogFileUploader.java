/*
 * Implements the large log file updater interface with no members of its own.
 */
package com.dradenix.statistics.upload;

import com.dradenix.tool.log.DeleteTimeOutLogFile;

public class LargeLogFileUploader implements DeleteTimeOutLogFile.ILargeLogFileUpdater {
}
