/*
 * Decides whether the current time falls inside any of a list of daily "HH:mm-HH:mm" windows.
 * checkTimeRange cleans and splits each entry, then parseTimeMillis places both ends on today's
 * date using the caller's Calendar, which it overwrites on each call. Unusable entries are
 * skipped, and the result is true on a match and also when no entry was usable.
 */
package com.dradenix.card.util

import android.text.TextUtils
import com.dradenix.tool.log.MJLogger
import java.util.Calendar

class TimeUtil {
    companion object {
        // Applies an "HH:mm" string to the given day; returns -1 if the string can't be parsed
        private fun parseTimeMillis(time: String?, c: Calendar?, defaultTime: Long): Long {
            return if (TextUtils.isEmpty(time) || time == null || time.length < 3 || !time
                            .contains(":")) {
                -1
            } else try {
                // Reset the calendar to defaultTime first so only hour and minute change; seconds
                // and milliseconds stay those of defaultTime.
                c!!.timeInMillis = defaultTime
                val colonIndex = time.indexOf(":")
                val startHour = time.substring(0, colonIndex).toInt()
                val startMin = time.substring(colonIndex + 1, time.length).toInt()
                c.set(Calendar.HOUR_OF_DAY, startHour)
                c.set(Calendar.MINUTE, startMin)
                c.timeInMillis
            } catch (e: NumberFormatException) {
                MJLogger.e("MainPageCardManager", e)
                -1
            }

        }

        fun checkTimeRange(range: Array<String>?, c: Calendar?): Boolean {
            if (c == null) {
                MJLogger.i("MainPageCardManager", "checkTimeRange invalid arguments return false ")
                return false
            }
            if (range != null && range.isNotEmpty()) {
                var hasInvalidItem = false
                for (time in range) {
                    MJLogger.i("MainPageCardManager", "checkTimeRange :$time")
                    if (TextUtils.isEmpty(time) || !time.contains("-")) {
                        continue
                    }
                    // Whitespace is removed before splitting, so " 08:00 - 20:00 " yields
                    // ["08:00", "20:00"]; any parts after the second are ignored.
                    val arrs = time.replace("\\s+".toRegex(), "").split("-".toRegex()).toTypedArray()
                    if (arrs.size < 2) {
                        continue
                    }
                    if (arrs[0].length < 3 || arrs[1].length < 3) {
                        continue
                    }
                    if (!arrs[0].contains(":") || !arrs[1].contains(":")) {
                        continue
                    }
                    val curTime = System.currentTimeMillis()
                    val timeStart = TimeUtil.parseTimeMillis(arrs[0], c, curTime)
                    val timeEnd = TimeUtil.parseTimeMillis(arrs[1], c, curTime)
                    // Both ends share the same curTime base, so they fall on today; a window with
                    // equal ends is skipped like a malformed entry.
                    if (timeStart == -1.toLong() || timeEnd == -1.toLong() || timeStart == timeEnd) {
                        continue
                    }
                    MJLogger.i("MainPageCardManager", "checkTimeRange start:$timeStart, end:$timeEnd, now:$curTime")
                    // Example: "08:00-20:00" checked at 12:30 gives start ≤ now ≤ end, so the
                    // method returns true at once.
                    if (timeStart <= curTime && timeEnd >= curTime) {
                        return true
                    }
                    hasInvalidItem = true
                }
                // hasInvalidItem is set only after a window parsed but missed now, so false means
                // a usable window existed and none matched.
                return if (!hasInvalidItem) {
                    MJLogger.i("MainPageCardManager", "checkTimeRange time range not valid return true")
                    true
                } else {
                    false
                }
            }
            MJLogger.i("MainPageCardManager", "checkTimeRange time range empty return true")
            return true
        }
    }
}
