/*
 * Reads and writes whole files as byte arrays, logging any failure through ErrorLogger instead of
 * throwing. Callers see failure only as a null return from readFile, and get no signal at all from
 * writeFile.
 */
package com.getui.gtc.extension.distribution.gbd.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件操作工具类
 */
public final class FileUtils2 {

    private final static String TAG = "FileUtils";

    /**
     * 写文件
     *
     * @param data 待写入的字节数组
     * @param path 目标文件路径
     */
    public static void writeFile(byte[] data, String path) {

        FileOutputStream fos = null;
        try {
            // Opening with append set to false truncates an existing file, so the data replaces
            // its contents.
            fos = new FileOutputStream(path, false);
            fos.write(data);
        } catch (Throwable e) {
            ErrorLogger.error(e);
        } finally {
            if (null != fos) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Throwable e) {
                    ErrorLogger.error(e);
                }
            }
        }
    }

    /**
     * 读取文件
     *
     * @param path 文件路径
     * @return 返回得到的字节数组
     */
    public static byte[] readFile(String path) {

        // A missing file is logged and reported as null, the same result a read error gives.
        if (!new File(path).exists()) {
            ErrorLogger.fileLog(TAG, "|get data from file = " + path + " file not exist ######");
            return null;
        }

        byte[] buffer = new byte[1024];

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        byte[] bytes = null;

        try {
            fis = new FileInputStream(path);
            baos = new ByteArrayOutputStream();
            int byteCount = 0;
            // Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte file might
            // arrive as 1024, 1024 and 452.
            while ((byteCount = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, byteCount);
            }
            // Only reached when the whole file was read, so a failure midway leaves bytes null
            // rather than returning partial data.
            bytes = baos.toByteArray();
        } catch (Throwable e) {
            ErrorLogger.fileLog(TAG, e.toString());
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Throwable e) {
                    ErrorLogger.error(e);
                }
            }
            if (null != baos) {
                try {
                    baos.flush();
                    baos.close();
                } catch (Throwable e) {
                    ErrorLogger.error(e);
                }
            }
        }

        return bytes;
    }

}
