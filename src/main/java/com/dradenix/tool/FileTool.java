/*
 * Static helpers for local file work on Android. They check, copy, delete and create files and
 * directories, read and write text and PNG bitmaps, point an Intent at a file, take exclusive file
 * locks, and zip and unzip. Copying, folder deletion, line reading and text writing are handed to
 * KotlinFileWrapper, while zip and unzip stream their entries directly in this class. lockFile
 * returns an MJFileLock that holds both the FileLock and the stream it came from, and releaseLock
 * (or MJFileLock.release) must later be called to free both. zipFiles writes the top-level entries
 * and relies on addToZip recursing to build the relative entry names.
 */
package com.dradenix.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dradenix.tool.log.MJLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class FileTool {

    private static final String TAG = "FileTool";

    /**
     * Pairs a FileLock with the stream whose channel produced it, so both can be freed together;
     * the constructor is private, so instances come only from lockFile.
     */
    public static class MJFileLock {
        FileLock lock;
        FileOutputStream stream;

        /**
         * Delegates to releaseLock, which releases the lock before closing the stream.
         */
        public void release() {
            releaseLock(this);
        }

        private MJFileLock(FileLock lock, FileOutputStream stream) {
            this.lock = lock;
            this.stream = stream;
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param list 文件路径集合
     * @return true:文件存在且非0字节 false:文件不存在或者是0字节的空文件
     */
    public static boolean areFilesNonEmpty(final String... list) {
        // Stops at the first path that is missing, is a directory or has zero bytes; an empty
        // argument list returns true.
        for (String path : list) {
            final File file = new File(path);
            // isValidFile already rejects null, blank and directory paths, so the length check
            // only adds the zero-byte case.
            if (!isValidFile(path) || file.length() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 拷贝文件
     *
     * @param from 要拷贝的文件
     * @param to   拷贝后的文件
     */
    public static boolean copyFile(final File from, final File to) {
        try {
            // An IOException from the copy is logged and turned into false; other exceptions
            // propagate to the caller.
            KotlinFileWrapper.Companion.copyTo(from, to);
            return true;
        } catch (IOException e) {
            MJLogger.e(TAG, e);
            return false;
        }
    }

    public static boolean copyFile(final String from, final String to) {
        return copyFile(new File(from), new File(to));
    }

    /**
     * 批量拷贝文件
     *
     * @param from 要拷贝的文件夹路径
     * @param to   拷贝后的文件夹路径
     */
    public static boolean copyDirectory(final File from, final File to) {
        try {
            // Same contract as copyFile: an IOException is logged and gives false.
            KotlinFileWrapper.Companion.copyFolderRecursively(from, to);
            return true;
        } catch (IOException e) {
            MJLogger.e(TAG, e);
            return false;
        }
    }

    /**
     * 判断是否是图片文件
     *
     * @param list 文件路径集合
     */

    public static boolean areImageFiles(final String... list) {
        for (String path : list) {
            // With inJustDecodeBounds set, decodeFile reads only the image header to fill outWidth
            // and outHeight without allocating pixels; a missing or undecodable file leaves
            // non-positive sizes, which fails the check.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (!(options.outWidth > 0 && options.outHeight > 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除文件
     *
     * @param path path
     * @return {@code true} : 删除成功<br>{@code false} : 删除失败
     */
    public static boolean deleteFile(final String path) {
        try {
            // Null, empty or whitespace-only paths count as already deleted, and so do paths that
            // do not exist.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path.trim())) {
                return true;
            }
            File file = new File(path);
            if (!file.exists()) {
                return true;
            }
            if (file.isFile()) {
                return file.delete();
            }
            // Something that exists but is neither a regular file nor a directory is reported as a
            // failure.
            if (!file.isDirectory()) {
                return false;
            }
            // Children are removed first, files directly and subdirectories by recursion, because
            // File.delete fails on a non-empty directory; the child results are ignored, so the
            // final delete of this directory tells whether everything went. If listFiles returns
            // null, the exception is caught below and the method returns false.
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteFile(f.getAbsolutePath());
                }
            }
            return file.delete();
        } catch (Exception e) {
            MJLogger.e(TAG, e);
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param filePath 文件夹路径
     */
    public static boolean deleteDirectory(String filePath) {
        File dirFile = new File(filePath);
        // A missing path or a regular file returns true without deleting anything.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return true;
        }
        return KotlinFileWrapper.Companion.deleteFolder(dirFile);
    }

    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        // True if the path is already a directory or if mkdirs creates it along with any missing
        // parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static File getFilesDirOrDefault(Context context, String dirName) {
        // A null context falls back to the application context.
        if (context == null) {
            context = AppDelegate.getAppContext();
        }
        File pageDir = context.getExternalFilesDir(dirName);
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files root is then used, without the dirName subfolder.
        if (null == pageDir) {
            pageDir = context.getFilesDir();
        }
        return pageDir;
    }


    /**
     * 获取父级目录路径（上一级目录路径）
     *
     * @param filePath 输入文件路径
     * @return 父级目录路径
     */
    public static String getParentPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        // Example: "a/b/c.txt" gives "a/b", while both "c.txt" and "/c.txt" give ""; null or empty
        // input is returned unchanged.
        final int lastSeparator = filePath.lastIndexOf(File.separator);
        return lastSeparator == -1 ? "" : filePath.substring(0, lastSeparator);
    }

    public static boolean fileExists(String file) {
        try {
            File file1 = new File(file);
            // new File(null) throws a NullPointerException, which is caught here and gives false.
            return file1 != null && file1.exists();
        } catch (Exception e) {
            return false;
        }
    }

    @Deprecated
    public static File getLegacyStorageDir(Context context) {
        // Joins the external storage root, a separator and the app directory name; the directory
        // is not created.
        String separator = FilePathUtil.SEPARATOR;
        String legacyStorageDir =
                Environment.getExternalStorageDirectory().getPath() + separator + FilePathUtil.getAppDirName();
        return new File(legacyStorageDir);
    }

    public static boolean isValidFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(filePath.trim())) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * Returns null for a null file or on any I/O error; otherwise the caller owns the result and
     * must release it.
     */
    public static MJFileLock lockFile(File file) {
        if (file == null) {
            return null;
        }

        try {
            // Opening for output creates the file if it is missing and truncates it if it exists.
            FileOutputStream fOutputStream = new FileOutputStream(file);
            // lock() blocks the calling thread until an exclusive lock on the whole file is
            // obtained.
            FileLock lock = fOutputStream.getChannel().lock();
            return new MJFileLock(lock, fOutputStream);
        } catch (FileNotFoundException e) {
            MJLogger.e(TAG, e);
        } catch (IOException e) {
            MJLogger.e(TAG, e);
        }
        return null;
    }

    /**
     * 在指定路径中创建文件夹
     *
     * @param filePath 文件路径
     * @return 是否创建完成
     */
    public static boolean createParentDirs(String filePath) {
        // A path without a separator has an empty parent and returns false, e.g. "c.txt"; an
        // existing directory parent returns true without calling mkdirs.
        final String parent = getParentPath(filePath);
        if (TextUtils.isEmpty(parent)) {
            return false;
        } else {
            final File dirFile = new File(parent);
            return (dirFile.exists() && dirFile.isDirectory()) || dirFile.mkdirs();
        }
    }

    public static void createFileWithText(String filePath, String content) {
        try {
            File file = new File(filePath);
            // Creates an empty file when missing; a null or empty content then leaves the file as
            // it is.
            if (!file.exists()) {
                boolean createResult = file.createNewFile();
                if (!createResult) {
                    MJLogger.warn(TAG, "File create failed");
                }
            }
            if (content == null || content.equals("")) {
                return;
            }
            FileWriter fileWriter;
            fileWriter = new FileWriter(file);
            // The FileWriter overwrites the file, and println appends a line separator after the
            // content; any exception is only logged at debug level.
            PrintWriter printWriter = new PrintWriter(fileWriter);
            printWriter.println(content);
            printWriter.flush();
            printWriter.close();
            fileWriter.close();
        } catch (Exception e) {
            MJLogger.d(TAG, "newFile Exception ", e);
        }
    }

    public static void setFileIntentData(Intent intent, File file, String mimeType) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(AppDelegate.getAppContext(),
                    AppDelegate.getAppContext().getPackageName()
                            + ".storage.fileprovider",
                    file); // API 24 及以上使用 FileProvider 生成 Uri
        } else {
            uri = Uri.fromFile(file);
        }

        if (!TextUtils.isEmpty(mimeType)) {
            if (file.getName().endsWith("apk")) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(uri, mimeType);
            }
        } else {
            if (file.getName().contains("apk")) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(uri, "*/*");
            }
        }
    }

    public static void setCacheFileIntentData(Intent intent, String fileName) {
        File file = new File(FilePathUtil.getCacheDir(), fileName);
        setFileIntentData(intent, file, null);
    }


    /**
     * 使用流将文件读取到String字符串
     *
     * @param path    文件路径
     * @param charset 字符串编码
     * @return 返回字符串
     */
    public static StringBuilder readFileToString(String path, String charset) {
        File file = new File(path);
        StringBuilder sb = new StringBuilder("");
        // Returns null when the path is not a regular file or reading fails.
        if (!file.isFile()) {
            return null;
        }
        try {
            List<String> lines = KotlinFileWrapper.Companion.readLines(file, charset);
            String line = "";

            Iterator<String> iterator = lines.iterator();
            while (iterator.hasNext()) {
                line = iterator.next();
                // A separator is added only once the builder holds text, so lines are joined with
                // "\r\n" and leading empty lines vanish: for the lines "", "" and "x", the result
                // is "x".
                if (!"".equals(sb.toString())) {
                    sb.append("\r\n");
                }
                sb.append(line);
            }
            return sb;
        } catch (IOException e) {
            MJLogger.e(TAG, e);
        }
        return null;
    }

    public static void releaseLock(MJFileLock waitingLock) {
        if (waitingLock == null) {
            return;
        }

        // The lock is released before its stream is closed, and each failure is logged on its own,
        // so the stream is still closed if the release throws.
        if (waitingLock.lock != null) {
            try {
                waitingLock.lock.release();
            } catch (IOException e) {
                MJLogger.e(TAG, e);
            }
        }

        if (waitingLock.stream != null) {
            try {
                waitingLock.stream.close();
            } catch (IOException e) {
                MJLogger.e(TAG, e);
            }
        }
    }

    private static void checkZipTarget(File file, String saveFileName, String entryName) throws IOException {
        // Canonical paths resolve ".." and symlinks. Appending a separator to both sides stops
        // "/out2/x" from matching the target "/out". Example: for the target "/data/out" and the
        // entry "../x", the canonical path "/data/x/" does not start with "/data/out/", so an
        // IOException is thrown; the target directory itself passes.
        String targetDir = new File(saveFileName).getCanonicalPath() + File.separator;
        if (!(file.getCanonicalPath() + File.separator).startsWith(targetDir)) {
            throw new IOException("Invalid zip entry: " + entryName);
        }
    }

    /**
     * 解压缩一个文件
     *
     * @param zipFilePath  压缩文件
     * @param saveFileName 解压缩的目标目录
     * @return 解压缩是否成功
     */
    public static boolean unzipFile(String zipFilePath, String saveFileName)
            throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            for (Enumeration enumeration = zipFile.entries(); enumeration.hasMoreElements(); ) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                String zipEntryName = zipEntry.getName();
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (zipEntry.isDirectory()) {
                        //获取部件的文件夹名
                        String folderName = zipEntry.getName();
                        // Directory entry names end in "/", which is stripped before the folder is
                        // created under the target.
                        folderName = folderName.substring(0, folderName.length() - 1);
                        File folder = new File(saveFileName + File.separator + folderName);
                        checkZipTarget(folder, saveFileName, zipEntryName);
                        folder.mkdirs();
                    } else {
                        // Parents are created for names using either "\\" or "/" as a separator,
                        // and each parent is checked against the target before mkdirs.
                        int index = zipEntryName.lastIndexOf("\\");
                        if (index != -1) {
                            File folder = new File(saveFileName + File.separator + zipEntryName.substring(0, index));
                            checkZipTarget(folder, saveFileName, zipEntryName);
                            folder.mkdirs();
                        }
                        index = zipEntryName.lastIndexOf("/");
                        if (index != -1) {
                            File folder = new File(saveFileName + File.separator + zipEntryName.substring(0, index));
                            checkZipTarget(folder, saveFileName, zipEntryName);
                            folder.mkdirs();
                        }
                        //获取文件的输入流
                        in = zipFile.getInputStream(zipEntry);
                        //设置输出路径以及文件名
                        File outFile = new File(saveFileName + File.separator + zipEntry.getName());
                        //条目路径不能跳出目标目录
                        String targetDir = new File(saveFileName).getCanonicalPath() + File.separator;
                        // The output file must also resolve to a path inside the target directory
                        // before anything is written.
                        if (!outFile.getCanonicalPath().startsWith(targetDir)) {
                            throw new IOException("Invalid zip entry: " + zipEntryName);
                        }
                        //打开输出流
                        out = new FileOutputStream(outFile);
                        byte[] buf1 = new byte[1024];
                        int len;
                        // Copies the entry in 1024-byte chunks until read returns -1.
                        while ((len = in.read(buf1)) != -1) {
                            out.write(buf1, 0, len);
                        }
                        out.flush();
                    }
                } catch (Exception e) {
                    MJLogger.e(TAG, e);
                    throw e;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignore) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            MJLogger.e(TAG, e);
            throw e;
        } finally {
            // The archive is closed on both success and failure, and close errors are ignored.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignore) {
                }
            }
        }
        return true;
    }

    /**
     * 把位图写入文件
     *
     * @param file    文件路径
     * @param map     要写的位图
     * @param quality 质量 0-100
     * @return 是否写入成功
     */
    public static boolean writeBitmap(File file, Bitmap map, int quality) {
        // A null file, a null bitmap or a recycled bitmap returns false without touching the disk.
        if (file == null || map == null || map.isRecycled()) {
            return false;
        }
        File parent = file.getParentFile();
        // A failed mkdirs or createNewFile is only logged; opening the stream then throws, and the
        // method returns false.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            MJLogger.info(TAG, "writeBitmap make dirs failed");
        }
        OutputStream os = null;
        boolean isSuccess = false;
        try {
            if (!file.exists() && !file.createNewFile()) {
                MJLogger.info(TAG, "writeBitmap createNewFile failed");
            }
            os = new FileOutputStream(file);
            // The bitmap is always written as PNG, which is lossless, so Bitmap.compress ignores
            // the quality value.
            isSuccess = map.compress(Bitmap.CompressFormat.PNG, quality, os);
            os.flush();
        } catch (Exception e) {
            isSuccess = false;
            MJLogger.e(TAG, e);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception ex) {
                    MJLogger.e(TAG, ex);
                }
            }
        }
        return isSuccess;
    }


    /**
     * 把位图写入文件
     *
     * @param filePath 文件路径
     * @param map      要写的位图
     * @param quality  质量 0-100
     * @return 是否写入成功
     */
    public static boolean writeBitmap(String filePath, Bitmap map, int quality) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        return writeBitmap(file, map, quality);
    }

    /**
     * 写入字符串
     *
     * @param filePath    文件路径
     * @param content     要写入的内容
     * @param isForceFlag 如果已经存在是追加还是重写
     * @return 是否写入成功
     */
    public static boolean writeTextToFile(String filePath, String content, boolean isForceFlag) {
        // Empty or null content returns false without creating the file.
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        try {
            final File file = new File(filePath);
            // The result of creating the parent directories is ignored; a write failure shows up
            // as an IOException from writeText, which is logged and gives false.
            createParentDirs(filePath);
            KotlinFileWrapper.Companion.writeText(file, content, isForceFlag);
            return true;
        } catch (IOException e) {
            MJLogger.e(TAG, e);
        }

        return false;
    }

    /**
     * 把文件内容压缩（zip）到另一个文件
     *
     * @param folder     源文件
     * @param targetFile 目标文件
     * @return 是否压缩成功
     */
    public static boolean zipFiles(File folder, File targetFile) throws
            IOException {
        CheckedOutputStream cos = null;
        ZipOutputStream zos = null;
        try {
            if (!targetFile.exists()) {
                // When the target is missing, its parent directories and the file itself are
                // created first, and false is returned if either step fails.
                if (!targetFile.getParentFile().exists() && !targetFile.getParentFile().mkdirs()) {
                    return false;
                }

                if (!targetFile.createNewFile()) {
                    return false;
                }
            }

            // The target is opened without append, so earlier contents are replaced; the Adler32
            // checksum covers the compressed bytes and is logged in finally.
            FileOutputStream out = new FileOutputStream(targetFile, false);
            cos = new CheckedOutputStream(out, new Adler32());
            zos = new ZipOutputStream(new BufferedOutputStream(cos));
            boolean success = true;
            // A single file becomes one entry named after the file at the archive root. For a
            // directory, its children are added at the root with no folder-name prefix, and an
            // empty directory yields one entry named folder name plus "/".
            if (folder.isFile()) {
                //压缩单个文件
                success = addToZip(zos, folder, "");
            } else {
                //压缩整个文件夹
                File fileList[] = folder.listFiles();
                if (fileList == null || fileList.length <= 0) {
                    //如果是一个空的文件夹
                    zos.putNextEntry(new ZipEntry(folder.getName() + "/"));
                    zos.closeEntry();
                } else {
                    for (File file : fileList) {
                        // The results are combined with &= so that every child is still attempted
                        // after an earlier false.
                        success &= addToZip(zos, file, "");
                    }
                }
            }

            return success;
        } catch (IOException e) {
            MJLogger.e(TAG, e);
            throw e;
        } finally {

            // Closing the ZipOutputStream writes the archive's central directory, so a close
            // failure is rethrown; the checksum is logged even when zipping failed.
            if (zos != null) {
                try {
                    zos.flush();
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }

            if (null != cos) {
                MJLogger.info("ZIP", "zip file:" + targetFile.getAbsolutePath() + ", checksum:" + Long.toHexString(cos.getChecksum().getValue()));
            }
        }
    }

    /**
     * Recurses through directories, passing parentPath plus the directory name and "/". Example:
     * directory "a" holding "b.txt", added with parentPath "", yields the entry "a/b.txt". An
     * empty or unlistable directory yields only the entry "a/".
     */
    public static boolean addToZip(ZipOutputStream zos, File folder, String parentPath) throws
            IOException {

        boolean success = true;
        if (folder.isDirectory()) {
            File files[] = folder.listFiles();
            //空文件夹只写入目录条目
            if (files != null && files.length > 0) {
                for (File file : files) {
                    success &= addToZip(zos, file, parentPath + folder.getName() + "/");
                }
            } else {
                zos.putNextEntry(new ZipEntry(parentPath + folder.getName() + "/"));
                zos.closeEntry();
            }
            return success;
        }

        int count;
        byte data[] = new byte[2048];
        // The file is streamed into the current entry in 2048-byte chunks, and the input is closed
        // before closeEntry finishes the entry.
        FileInputStream fi = new FileInputStream(folder);
        BufferedInputStream origin = new BufferedInputStream(fi, 2048);
        ZipEntry entry = new ZipEntry(parentPath + folder.getName());
        zos.putNextEntry(entry);

        while ((count = origin.read(data, 0, 2048)) != -1) {
            zos.write(data, 0, count);
        }
        origin.close();

        zos.closeEntry();
        return success;
    }
}
