/*
 * Downloads a zip archive to saveDir + fileName and then extracts it into saveDir. Progress is
 * published as 0 to 50 for the download and 50 to 100 for the extraction. doInBackground opens the
 * connection through the shared OkHttp client on the URL returned by MJServerInterceptor.redirect.
 * It then calls unzip with the response's content length so extraction progress uses the same
 * scale. Any I/O failure is logged and yields false, and each extracted path is checked to stay
 * inside the output directory.
 */
package com.dradenix.mjweather.assshop.voice.task;

import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkUrlFactory;

public class DownLoadAndUnzipTask extends MJAsyncTask<String, Integer, Boolean> {
    private String url;
    private String fileName;
    /**
     * saveDir is joined to fileName and to each entry name by plain string concatenation, so it
     * should end with a path separator.
     */
    private String saveDir;

    public DownLoadAndUnzipTask(String url, String saveDir, String fileName) {
        super(ThreadPriority.NORMAL);
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        int count = -1;
        int totalCount = -1;
        InputStream input = null;
        OutputStream output = null;
        // A 4 KB read buffer; its length also feeds the download progress estimate.
        byte data[] = new byte[1024 * 4];
        try {
            File zip = new File(saveDir + fileName);
            URL tempUrl = new URL(url);
            HttpURLConnection urlConnection = new OkUrlFactory(RequestManagerCenter.getInstance().getClient()).open(MJServerInterceptor.redirect(tempUrl));
            // Connect and read timeouts are both two seconds; a stalled read throws an IOException
            // and the task returns false.
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(2000);
            // getContentLength returns -1 when the length is unknown, and download progress then
            // stays at 0.
            totalCount = urlConnection.getContentLength();
            output = new FileOutputStream(zip);
            input = urlConnection.getInputStream();
            int total = 0;
            while ((count = input.read(data)) != -1) {
                total++;
                output.write(data, 0, count);
                // Progress counts reads, not bytes. With totalCount 10000, after two reads it is 2
                // * 4096 * 100 / 10000 = 81, capped at 100, and half of that (40) is published.
                int currentProgress = (totalCount > 0) ? total * data.length * 100 / totalCount
                        : 0;

                if (currentProgress > 100) {
                    currentProgress = 100;
                }
                publishProgress(currentProgress / 2);
            }
            // Extraction works on the downloaded file's path, and its result becomes the task
            // result.
            return unzip(zip.getAbsolutePath(), saveDir, totalCount);
        } catch (MalformedURLException e) {
            MJLogger.e("DownLoadAndUnzipTask", e);
            return false;
        } catch (IOException e) {
            MJLogger.e("DownLoadAndUnzipTask", e);
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    MJLogger.e("DownLoadAndUnzipTask", e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    MJLogger.e("DownLoadAndUnzipTask", e);
                }
            }
        }
    }

    /**
     * Extracts each entry of the zip at path into outputDirectory, creating that directory when
     * needed, and overwrites existing files. It returns false at the first entry that escapes the
     * directory, cannot be created, or fails to write.
     */
    public boolean unzip(String path, String outputDirectory, long totalSize) {
        // 创建输入流读取zip文件
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(path);
        } catch (IOException e) {
            MJLogger.e("DownLoadAndUnzipTask", e);
            return false;
        }
        ZipInputStream zipIs = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry zipEntry = null;
        byte[] buffer = new byte[1024];
        int length = 0;
        long unzipCurrentLength = 0;
        try {
            // 创建解压目标目录
            File file = new File(outputDirectory);
            // 目标目录不存在时创建，创建失败则放弃解压
            if ((!file.exists() || !file.isDirectory()) && !file.mkdirs()) {
                return false;
            }
            while ((zipEntry = zipIs.getNextEntry()) != null) {
                String filename = zipEntry.getName();
                // Progress adds up compressed entry sizes against totalSize, the downloaded byte
                // count, so both sides measure compressed bytes.
                unzipCurrentLength += zipEntry.getCompressedSize();
                // 如果是一个目录
                if (zipEntry.isDirectory()) {
                    // 创建一个目录，创建失败则放弃解压
                    file = new File(outputDirectory + filename);
                    // Rejects an entry such as ../x whose canonical path leaves outputDirectory.
                    if (!isInsideDirectory(outputDirectory, file)) {
                        return false;
                    }
                    // mkdirs returns false when the directory already exists, so only a
                    // directory that is missing and cannot be created ends the unzip.
                    if (!file.isDirectory() && !file.mkdirs()) {
                        return false;
                    }
                    // 目录条目不更新进度
                    continue;
                    // 如果是文件
                } else {
                    // 创建一个文件
                    os = null;
                    if (!isInsideDirectory(outputDirectory, new File(outputDirectory + filename))) {
                        return false;
                    }
                    try {
                        // false opens the file in overwrite mode, replacing any existing file of
                        // the same name.
                        os = new FileOutputStream(outputDirectory + filename, false);
                        // 写入文件
                        while ((length = zipIs.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }
                    } catch (IOException e) {
                        MJLogger.e("DownLoadAndUnzipTask", e);
                        return false;
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                                zipIs.closeEntry();
                            } catch (IOException e) {
                                MJLogger.e("DownLoadAndUnzipTask", e);
                            }
                        }
                    }
                }
                // Maps extraction into the 50 to 100 range: with totalSize 10000 and 4000
                // compressed bytes seen, 4000 / 10000 * 50 + 50 = 70.
                float progress = (float) unzipCurrentLength / totalSize * 50 + 50;
                if (progress > 100) {
                    progress = 100;
                }
                publishProgress((int) progress);
            }
        } catch (IOException e) {
            MJLogger.e("DownLoadAndUnzipTask", e);
            return false;
        } finally {
            if (zipIs != null) {
                try {
                    zipIs.close();
                } catch (IOException e) {
                    MJLogger.e("DownLoadAndUnzipTask", e);
                }
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first. The
     * separator-terminated prefix keeps a sibling such as /data/voice2 from passing as inside
     * /data/voice, while the base directory itself counts as inside.
     */
    private static boolean isInsideDirectory(String baseDirectory, File target) throws IOException {
        String base = new File(baseDirectory).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

}
