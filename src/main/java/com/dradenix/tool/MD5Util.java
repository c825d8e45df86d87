/*
 * Turns byte digests into lower-case hex through a shared table. It computes MD5 over a string's
 * UTF-8 bytes or over a file read in 8 KB chunks. It also folds files into an Adler32 checksum,
 * walking folders recursively. Every listing is sorted by name, so the checksum does not depend on
 * the order in which the file system lists entries.
 */
package com.dradenix.tool;

import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.Adler32;

/**
 * MD5 digests of strings and files as 32 lower-case hex digits, and Adler-32 checksums of files.
 */
public class MD5Util {

    private static final String TAG = "MD5Util";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift strips the sign extension: byte 0xAB is -85, shifting gives
            // -6, and -6 & 0xF is 10, so 'a', then 0xB gives 'b'. A 16-byte MD5 becomes 32
            // characters.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /**
     * The MD5 of the string's UTF-8 bytes; "" for null.
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Any failure is logged and returns "", the same as null input.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            MJLogger.e(TAG, e);
            return "";
        }
    }

    public static String getMD5(String text) {
        return md5(text);
    }

    public static String stringMd5(String text) {
        return md5(text);
    }

    public static String md5Hex(String text) {
        return md5(text);
    }

    /**
     * The MD5 of the file's content; null when the file can't be read.
     */
    public static String fileMd5(File file) {
        // A missing path or a directory returns null at once, before any digest is made.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Reading in chunks keeps memory flat whatever the file's size, and only the bytes
            // actually read are fed in.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            MJLogger.e(TAG, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String getFileMD5(File file) {
        return fileMd5(file);
    }

    public static String getFileMd5(File file) {
        return fileMd5(file);
    }

    /**
     * Adler-32 over the content of the file, or of every file under the folder in name order.
     */
    public static long adler32Checksum(File file) {
        Adler32 adler32 = new Adler32();
        update(adler32, file);
        // A null file adds nothing, which leaves Adler32's starting value of 1.
        return adler32.getValue();
    }

    public static long adler32Checksum(File[] files) {
        Adler32 adler32 = new Adler32();
        if (files != null) {
            // Sorting by name makes the result the same whatever the array's order, and an empty
            // or null array gives 1.
            for (File file : sorted(files)) {
                update(adler32, file);
            }
        }
        return adler32.getValue();
    }

    private static File[] sorted(File[] files) {
        // The clone is sorted so the caller's array keeps its order. Arrays.sort on objects is
        // stable, so entries with the same name keep their relative order.
        File[] copy = files.clone();
        Arrays.sort(copy, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return copy;
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static void update(Adler32 adler32, File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null for a folder that can't be listed, and such a folder then
            // adds nothing.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : sorted(children)) {
                    update(adler32, child);
                }
            }
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                adler32.update(buffer, 0, read);
            }
        } catch (Exception e) {
            // A file that can't be opened or read is logged and skipped, and any bytes it gave
            // before failing stay in the checksum.
            MJLogger.e(TAG, e);
        } finally {
            closeQuietly(in);
        }
    }
}
