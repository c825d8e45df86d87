/*
 * Collects traffic records off the caller's thread, then stores, prunes, sums up and exports them
 * through DataUsageProvider. recordUsage puts a record on a lock-free queue and starts a
 * RecordThread on the IO pool when none is running. That thread drains the queue into one
 * bulkInsert, sleeps five seconds and repeats until the queue is found empty. Bulk writes and the
 * fifteen-day prune both hold dbLock, so those two never overlap. Summaries query rows through the
 * content resolver, rebuild DataUsage objects and add their byte counts into Wi-Fi and mobile
 * totals.
 */
package com.dradenix.statistics.datause;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

public class DataUsageHelper
{
    /**
     * Held around the bulk insert in RecordThread and around the prune in deleteOldRecords.
     */
    private static final Object dbLock = new Object(); // 数据库操作锁
    /**
     * 待写入的Data使用记录
     */
    private static ConcurrentLinkedQueue<DataUsage> pendingUsages = new ConcurrentLinkedQueue<>();
    
    private static RecordThread recordThread;
    
    /**
     * 保存一条记录
     */
    public static void recordUsage(DataUsage usage)
    {
        if(usage == null)
        {
            return;
        }
        // The record is enqueued before the worker is checked. If the worker's hasPending peek
        // misses this record, isRunning blocks on the same lock until running is false, and then a
        // new worker is started.
        pendingUsages.offer(usage);
        boolean needNewThread = (recordThread == null);
        needNewThread = needNewThread || !recordThread.isRunning();
        if(needNewThread)
        {
            recordThread = new RecordThread();
            MJPools.execute(recordThread, ThreadType.IO_THREAD, ThreadPriority.LOW);
        }
    }
    
    /**
     * 批量插入记录
     */
    private static synchronized boolean insertRecords(List<DataUsage> usages)
    {
        if(usages == null || usages.isEmpty())
        {
            return false;
        }
        try
        {
            ContentValues[] values = toContentValues(usages);
            ContentResolver contentResolver = AppDelegate.getAppContext().getContentResolver();
            Uri contentUri = DataUsageColumns.getContentUri(AppDelegate.getAppContext());
            int ret = contentResolver.bulkInsert(contentUri, values);
            return (ret == usages.size());
        }
        catch(Exception e)
        {
            MJLogger.e("DataUsageHelper", e);
        }
        return false;
    }
    
    /**
     * Maps each record to one ContentValues row in list order, using the DataUsageColumns names.
     * _id is left for the database to assign.
     */
    private static ContentValues[] toContentValues(List<DataUsage> usages)
    {
        ContentValues[] result = new ContentValues[usages.size()];
        int idx = 0;
        final int size = usages.size();
        while(idx < size)
        {
            DataUsage usage = usages.get(idx);
            ContentValues value = new ContentValues(8);
            value.put(DataUsageColumns.URL, usage.url);
            value.put(DataUsageColumns.METHOD, usage.method);
            value.put(DataUsageColumns.NETTYPE, usage.netType);
            value.put(DataUsageColumns.REQUEST_LENGTH, usage.requestLength);
            value.put(DataUsageColumns.RESPONSE_LENGTH, usage.responseLength);
            value.put(DataUsageColumns.TIMESTAMP, usage.timestamp);
            value.put(DataUsageColumns.VERSION, usage.version);
            value.put(DataUsageColumns.HTTP_CODE, usage.httpCode);
            result[idx] = value;
            idx++;
        }
        return result;
    }
    
    /**
     * 删除十五天之前的数据
     * 15天
     */
    public static void deleteOldRecords()
    {
        MJPools.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    synchronized(dbLock)
                    {
                        long timestamp = System.currentTimeMillis();
                        // 十五天之前的数据
                        timestamp = timestamp - 15 * 24 * 60 * 60 * 1000;
                        ContentResolver contentResolver = AppDelegate.getAppContext().getContentResolver();
                        Uri contentUri = DataUsageColumns.getContentUri(AppDelegate.getAppContext());
                        String where = DataUsageColumns.TIMESTAMP + "<=?";
                        String[] selectionArgs = new String[]{String.valueOf(timestamp)};
                        
                        int ret = contentResolver.delete(contentUri, where, selectionArgs);
                        MJLogger.info("DataUsageHelper", "deleteOldRecord :" + ret + ", records deleted");
                    }
                }
                catch(Exception e)
                {
                    MJLogger.e("DataUsageHelper", e);
                }
            }
        }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
    }
    
    /**
     * 根据记录总结计算data使用
     * 根据url筛选
     */
    private static URLDataUsage buildSummary(List<DataUsage> usages, String url)
    {
        if(usages == null || usages.isEmpty())
        {
            return null;
        }
        long criticalRequestWifi = 0;
        long criticalResponseWifi = 0;
        long criticalRequest3g = 0;
        long criticalResponse3g = 0;
        for(DataUsage usage : usages)
        {
            if(usage == null)
                continue;
            if(!TextUtils.isEmpty(url) && !url.equals(usage.url))
                continue;
            String netStatus = usage.netType;
            // netType is compared case-insensitively with "wifi"; null, empty or any other value
            // counts as mobile. For example, "WIFI" goes to the Wi-Fi sums, while "4g" or null
            // goes to the 3g sums.
            if(!TextUtils.isEmpty(netStatus) && "wifi".equals(netStatus.toLowerCase()))
            {
                criticalRequestWifi += usage.requestLength;
                criticalResponseWifi += usage.responseLength;
            }
            else
            {
                criticalRequest3g += usage.requestLength;
                criticalResponse3g += usage.responseLength;
            }
        }
        // Arguments follow the order url, Wi-Fi request, Wi-Fi response, mobile request, mobile
        // response.
        URLDataUsage summary = new URLDataUsage(url, criticalRequestWifi,
                criticalResponseWifi, criticalRequest3g, criticalResponse3g);
        return summary;
    }


    /**
     * 根据URL查询，url为空时查询全部
     */
    private static List<DataUsage> queryUsages(String url) {
        List<DataUsage> usages = null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = AppDelegate.getAppContext().getContentResolver();
            if (!TextUtils.isEmpty(url)) {
                cursor = contentResolver.query(
                        DataUsageColumns.getContentUri(AppDelegate.getAppContext()),
                        DataUsageColumns.columns,
                        DataUsageColumns.URL + " = ?",
                        new String[]{url},
                        null);
            } else {
                cursor = contentResolver.query(
                        DataUsageColumns.getContentUri(AppDelegate.getAppContext()),
                        DataUsageColumns.columns,
                        null,
                        null,
                        null);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    usages = new ArrayList<>(cursor.getCount());
                    do {
                        DataUsage usage = new DataUsage(cursor);
                        usages.add(usage);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            MJLogger.e("DataUsageHelper", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return usages;
    }
    
    /**
     * 获取所有Url Data使用
     */
    public static URLDataUsage getTotalUsage()
    {
        // A null url selects all rows and makes buildSummary count all of them. The result is null
        // when the table is empty.
        List<DataUsage> usages = queryUsages(null);
        return buildSummary(usages, null);
    }
    
    /**
     * Picks the largest binary unit the value reaches and prints two decimals. For example, 1536
     * becomes 1.50KB, 5,242,880 becomes 5.00MB and 512 becomes 512.00B. Zero and negative values
     * give "0B" with no decimals.
     */
    public static String formatBytes(long bytes)
    {
        if(bytes <= 0)
        {
            return "0B";
        }
        String result = "";
        DecimalFormat df = new DecimalFormat("#.00");
        if(bytes < 1024)
        {
            double v = bytes;
            result = df.format(v) + "B";
        }
        else if(bytes < 1024 * 1024)
        {
            double v = bytes / 1024.0;
            result = df.format(v) + "KB";
        }
        else if(bytes < 1024 * 1024 * 1024)
        {
            double v = bytes / (1024.0 * 1024);
            result = df.format(v) + "MB";
        }
        else
        {
            double v = bytes / (1024.0 * 1024 * 1024);
            result = df.format(v) + "GB";
        }
        return result;
    }

    /**
     * Sums rows whose timestamp lies in the inclusive range from start to end, using the same
     * Wi-Fi/mobile split as buildSummary. Returns null when there are no rows, when the cursor is
     * null or on error. It is synchronized on the class like insertRecords, so it cannot run
     * during a bulk insert from another thread.
     */
    private synchronized static URLDataUsage queryUsageBetween(long start, long end) {
        Cursor cursor = null;
        try {
            cursor = AppDelegate.getAppContext().getContentResolver().query(
                    DataUsageColumns.getContentUri(AppDelegate.getAppContext()),
                    DataUsageColumns.columns,
                    DataUsageColumns.TIMESTAMP + " BETWEEN ? AND ?",
                    new String[]{String.valueOf(start), String.valueOf(end)},
                    null);
            if (cursor == null) {
                return null;
            }
            List<DataUsage> usages = null;
            if (cursor.moveToFirst()) {
                usages = new ArrayList<>(cursor.getCount());
                do {
                    DataUsage usage = new DataUsage(cursor);
                    usages.add(usage);
                } while (cursor.moveToNext());
            }
            return buildSummary(usages, null);
        } catch (Exception e) {
            MJLogger.e("DataUsageHelper", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * copy数据库到sdcard
     *
     * @return 导出的数据库文件
     */
    public static File exportDatabase(Context context) {
        if (context == null) {
            return null;
        }
        File exportDir = new File(FilePathUtil.getRootPath() + "/crash/xlog");
        if (!exportDir.exists() && exportDir.mkdirs()) {
            MJLogger.info("DataUsageHelper", "create /sdcard/moji/crash folder");
        }
        File exportFile = new File(exportDir, "datause.db");
        if (exportFile.exists() && exportFile.delete()) { // 分享之前先删除临时db再复制一份源文件
            MJLogger.info("DataUsageHelper", "delete existing tmp db before share");
        }
        File oldFile = AppDelegate.getAppContext().getDatabasePath("datause.db");
        FileTool.copyFile(oldFile, exportFile);
        return exportFile;
    }
    
    /**
     * Worker that drains pendingUsages. The static lock guards the running flag together with the
     * empty-queue check. hasPending returns with the lock held, and run releases it either at the
     * top of the next loop or after setting running to false. So isRunning cannot read true once
     * the worker has decided to stop.
     */
    private static class RecordThread extends Thread
    {
        private final static ReentrantLock lock = new ReentrantLock();
        private volatile boolean running;
        
        RecordThread()
        {
            lock.lock();
            running = true;
            lock.unlock();
        }
        
        /**
         * 将缓冲队列中所有DataUsage插入到数据库
         */
        private void flushPending()
        {
            List<DataUsage> insertList = new ArrayList<>();
            while(true)
            {
                DataUsage usage = pendingUsages.poll();
                if(usage == null)
                {
                    break;
                }
                // webview记录减去该时间段内已记录的流量
                if (usage != null && "webview".equalsIgnoreCase(usage.method)) {
                    URLDataUsage temp = queryUsageBetween(usage.httpCode, usage.timestamp);
                    if (temp != null) {
                        if("wifi".equalsIgnoreCase(usage.netType)) {
                            usage.requestLength -= temp.wifiRequestLength;
                            usage.responseLength -= temp.wifiResponseLength;
                        } else {
                            usage.requestLength -= temp.mobileRequestLength;
                            usage.responseLength -= temp.mobileResponseLength;
                        }
                    }
                }
                insertList.add(usage);
            }
            // All drained records go into one bulkInsert. The boolean result is ignored, so
            // records that failed are not requeued.
            try {
                synchronized(dbLock) {
                    DataUsageHelper.insertRecords(insertList);
                }
            } catch (Exception e) {
                MJLogger.e("DataUsageHelper", e);
            }
        }
        
        /**
         * 是否有待插入的记录，调用后持有锁
         */
        private boolean hasPending()
        {
            lock.lock();
            return (pendingUsages.peek() != null);
        }
        
        private boolean isRunning()
        {
            lock.lock();
            boolean ret = running;
            lock.unlock();
            return ret;
        }
        
        @Override
        public void run()
        {
            while(true)
            {
                // Releases the lock kept by the previous hasPending call before the slow flush and
                // sleep.
                if(lock.isHeldByCurrentThread())
                {
                    lock.unlock();
                }
                flushPending();
                try
                {
                    // Batching window: records that arrive during these five seconds are written
                    // by the next flush.
                    Thread.sleep(5000);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                if(!hasPending())
                {
                    break;
                }
            }
            // Reached with the lock still held from hasPending, so recordUsage's isRunning sees
            // false only after this final empty check.
            running = false;
            lock.unlock();
        }
    }
}
