/*
 * Measures on a worker thread how many bytes the cache folders under the app root hold, and hands
 * the callback a short text such as "4.7M". Folders are chosen as in the clear-cache task:
 * top-level folders whose lowercased name contains "cache" or "download" but not "imgnotdelete".
 * Sizes accumulate in the cacheSize field across all recursive calls, so each task instance
 * computes one total. doInBackground returns that total, and onPostExecute formats it with
 * formatBytes.
 */
package com.dradenix.mjweather.setting.task;

import com.dradenix.mjweather.setting.task.callback.MemoryCallBack;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * @描述 缓存容量异步任务
 */
public class MemorySizeTask extends MJAsyncTask<Void, Void, Long> {
    private MemoryCallBack callback;  //UI回调接口
    /*------------------- init-------------------*/
    private int cacheSize;


    /*-------------------------constructors-------------------------*/
    public MemorySizeTask(ThreadPriority priority, MemoryCallBack callback) {
        super(priority);
        cacheSize = 0;
        this.callback = callback;
    }

    /**
     * Each sumFileLength call returns the running total held in cacheSize, so the plain assignment
     * still ends with the sum over all matching folders; a non-directory gives 0.
     */
    private long getCacheDirSize(final File dir) throws Exception {
        long totalLength = 0;
        if (dir.isDirectory()) {
            // 文件夹
            File[] fileLists = dir.listFiles();
            if (fileLists.length <= 0) {
                return 0;
            }
            for (File file : fileLists) {
                if (file.getName().toLowerCase().contains("cache") || file.getName().toLowerCase().contains("download")) {
                    if (!file.getName().toLowerCase().contains("imgnotdelete")) {
                        totalLength = sumFileLength(file);
                    }

                }
            }
        }
        return totalLength;
    }

    /**
     * Values of 1000 or more are cut to whole numbers and values of 100 or more to one decimal;
     * otherwise the given scale is used. Digits are truncated, not rounded: 4.768 with scale 1
     * becomes 4.7 and is formatted with "###.#" as "4.7". With scale 0 the pattern keeps one
     * optional decimal, which stays empty because the value is already whole.
     */
    private String formatSize(double value, int scale) {
        DecimalFormat format;
        if (value >= 1000) {
            scale = 0;
        } else if (value >= 100) {
            scale = 1;
        }
        double newValue = value;
        try {
            BigDecimal bdNewValue = new BigDecimal(value);
            if (scale > 0) {
                newValue = bdNewValue.setScale(scale, BigDecimal.ROUND_DOWN).floatValue();
            } else {
                newValue = bdNewValue.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
            }

        } catch (ArithmeticException ex) {
            MJLogger.e("MemorySizeTask", ex);
        }
        {
            StringBuilder formatExpan = new StringBuilder();
            if (scale <= 0) {
                formatExpan = new StringBuilder("#");
            } else {
                for (int i = 0; i < scale; i++) {
                    formatExpan.append("#");
                }
            }
            format = new DecimalFormat("###." + formatExpan);
            return format.format(newValue);
        }
    }

    /**
     * @函数名 : 根目录下缓存文件夹大小
     * @return 总字节数
     */
    private long calculateCacheSize() {
        // Any exception while walking the folders is logged and yields 0.
        long totalSize = 0;
        try {
            File customCacheDir = new File(FilePathUtil.getRootPath());
            totalSize = getCacheDirSize(customCacheDir);
        } catch (Exception e) {
            MJLogger.e("MemorySizeTask", e);
        }
        return totalSize;
    }

    /**
     * mark counts how many times 1024 divides into the size. 1536 bytes gives mark 1, and because
     * the K case divides with long arithmetic it prints "1K". 5,000,000 bytes gives mark 2, which
     * is 4.768 MB and shows as "4.7M". Anything under 1024 bytes shows "0K", and a mark above 4
     * leaves the text null.
     */
    private String formatBytes(long totalSize) {
        // 将 缓存容量 格式化成 漂亮的字符串格式
        int mark = 0;
        boolean negative = false;
        long unit = 1024L;
        // A negative size is measured from its absolute value and gets the '-' prefix at the end.
        if (totalSize < 0) {
            negative = true;
            totalSize = -totalSize;
        }
        while ((totalSize / unit) > 0) {
            unit *= 1024;
            mark++;
        }
        String cacheSizeString = null;
        switch (mark) {
            case 0:
                cacheSizeString = "0K";
                break;
            case 1:
                cacheSizeString = formatSize(totalSize / 1024, 1) + "K";
                break;
            case 2:
                cacheSizeString = formatSize(totalSize * 1.0 / 1024 / 1024, 1) + "M";
                break;
            case 3:
                cacheSizeString = formatSize(totalSize * 1.0 / 1024.0 / 1024.0 / 1024.0, 2) + "G";
                break;
            case 4:
                cacheSizeString = formatSize(totalSize * 1.0 / 1024.0 / 1024.0 / 1024.0 / 1024.0, 2) + "T";

                break;

        }
        if (negative) {
            cacheSizeString = '-' + cacheSizeString;
        }
        return cacheSizeString;
    }

    /**
     * Adds each file length, recursively, to the shared cacheSize field and returns the running
     * total; nested return values are ignored because they are already in the field. Files whose
     * name contains a fixed marker are skipped, and a non-directory argument adds nothing.
     */
    private int sumFileLength(File file) {
        if (file.isDirectory()) {
            File[] fileLists = file.listFiles();
            if (fileLists == null || fileLists.length <= 0) {
                return cacheSize;
            }
            for (File childFile : fileLists) {
                if (childFile.isDirectory()) {
                    sumFileLength(childFile);
                } else {
                    String name = childFile.getName();
                    if (name.contains("com.tencent.qqpimsecure")) {
                        continue;
                    } else {
                        cacheSize += childFile.length();
                    }
                }
            }
        }

        return cacheSize;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // The callback receives the formatted text rather than the byte count.
        callback.onMemoryResult(formatBytes(result));

    }

    @Override
    protected Long doInBackground(Void... params) {
        return calculateCacheSize();
    }
}
