/*
 * Holds one network traffic record: URL, method, network type, request and response byte counts,
 * HTTP status, time and app version. A record is built in one of two ways. It can come from a
 * provider Cursor row, with each column read by its DataUsageColumns name. Or callers can pass the
 * values directly, in which case the version is read from ProcessPrefer. DataUsageHelper queues
 * the second kind for insertion and rebuilds the first kind when it sums up traffic.
 */
package com.dradenix.statistics.datause;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.dradenix.preferences.ProcessPrefer;

public class DataUsage
{
    public String url = null;
    public String method = null;
    public String netType = null;
    public long requestLength = 0;
    public long responseLength = 0;
    public long timestamp;
    // 记录http状态码
    public long httpCode = 0;
    public String version = "";
    
    /**
     * Reads the current row only, so the caller must position the cursor first.
     * getColumnIndexOrThrow throws if the projection lacks any of the eight columns, so queries
     * should use DataUsageColumns.columns.
     */
    public DataUsage(@NonNull Cursor cursor)
    {
        // 从Cursor反序列化
        url = cursor.getString(cursor.getColumnIndexOrThrow(DataUsageColumns.URL));
        method = cursor.getString(cursor.getColumnIndexOrThrow(DataUsageColumns.METHOD));
        netType = cursor.getString(cursor.getColumnIndexOrThrow(DataUsageColumns.NETTYPE));
        requestLength = cursor.getLong(cursor.getColumnIndexOrThrow(DataUsageColumns.REQUEST_LENGTH));
        responseLength = cursor.getLong(cursor.getColumnIndexOrThrow(DataUsageColumns.RESPONSE_LENGTH));
        timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(DataUsageColumns.TIMESTAMP));
        version = cursor.getString(cursor.getColumnIndexOrThrow(DataUsageColumns.VERSION));
        httpCode = cursor.getLong(cursor.getColumnIndexOrThrow(DataUsageColumns.HTTP_CODE));
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("DataUsage url:").append(url)
          .append(", method:").append(method)
          .append(", netType:").append(netType)
          .append(", requestLength:").append(requestLength)
          .append(", responseLength:").append(responseLength)
          .append(", httpStatus:").append(httpCode)
          .append(", time:").append(timestamp)
          .append(", mVersion:").append(version)
          .append(", hashCode:").append(hashCode());
        return sb.toString();
    }

    /**
     * Note the argument order: httpCode comes before timestamp. The version is not a parameter; it
     * is read from ProcessPrefer and is an empty string when unset.
     */
    public DataUsage(String url, String method, String netType , long requestLength, long responseLength,long httpCode, long timestamp)
    {
        this.url = url;
        this.method = method;
        this.netType = netType;
        this.requestLength = requestLength;
        this.responseLength = responseLength;
        this.timestamp = timestamp;
        this.httpCode = httpCode;
        ProcessPrefer processPrefer = new ProcessPrefer();
        this.version = processPrefer.getString(ProcessPrefer.KeyConstant.VERSION, "");
    }
}
