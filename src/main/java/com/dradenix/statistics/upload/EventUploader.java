/*
 * Static entry points for sending statistics: an event log upload is handed to an UploadRunnable
 * on a low-priority event pool thread, while an ad event goes straight to MojiAdStat on the
 * caller's thread.
 */
package com.dradenix.statistics.upload;

import androidx.annotation.Keep;

import com.dradenix.http.log.MojiAdStat;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import org.json.JSONObject;

@Keep
public class EventUploader {

    public static void uploadEventLog() {
        MJPools.execute(new UploadRunnable(), ThreadType.EVENT, ThreadPriority.LOW);
    }

    /**
     * 广告类型 数据上传
     */
    public static void uploadAdEvent(JSONObject jsonObject) {
        new MojiAdStat().sendStat(jsonObject);
    }
}
