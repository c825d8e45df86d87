/*
 * Names the columns of the traffic table and builds the content URI that DataUsageProvider answers
 * to. The authority built here, package name plus ".statistics.datause", must match the one the
 * provider registers in onCreate.
 */
package com.dradenix.statistics.datause;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class DataUsageColumns implements BaseColumns
{
    public static final String URL = "url"; // 请求的URL
    public static final String METHOD = "method"; // 请求的方法
    public static final String NETTYPE = "netType"; // 请求的网络类型
    public static final String REQUEST_LENGTH = "requestLength"; // 请求字节数
    public static final String RESPONSE_LENGTH = "responseLength"; // 返回字节数
    public static final String TIMESTAMP = "timestamp";
    public static final String VERSION = "version";
    public static final String HTTP_CODE = "httpCode"; // 记录http状态码
    
    /**
     * The full projection used by each query in DataUsageHelper, so DataUsage's Cursor constructor
     * finds every column it reads.
     */
    public static final String[] columns = new String[]{_ID, URL, METHOD, NETTYPE, REQUEST_LENGTH, RESPONSE_LENGTH, TIMESTAMP, VERSION, HTTP_CODE};
    
    public static Uri getContentUri(Context context)
    {
        if(context == null)
            return null;
        return Uri.parse("content://" + context.getPackageName() + ".statistics.datause/datause");
    }
}
