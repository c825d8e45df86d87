/*
 * Helpers for the photo flow's files: creating working files for temp, crop and compressed images,
 * and reading names, extensions and media paths from URIs. They also copy Exif tags, prune day-old
 * temp files, save an image to the gallery on a background pool and start a location request for
 * an image. The file getters share one pattern: build the path, create missing parent folders and
 * an empty file, and return the File even if creation failed.
 */
package com.dradenix.camera.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dradenix.camera.location.LocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.options.MJLocationOptions;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Starts repeated, non-GPS locating every 5001 ms with a 2000 ms HTTP timeout; the
     * LocationListener is built with the image URI and the runnable and receives the results.
     */
    public static void requestLocation(Context context, Uri img, Runnable runnable) {
        MJLocationManager manager = new MJLocationManager();
        LocationListener locationListener = new LocationListener(context, img, runnable);
        MJLocationOptions option = new MJLocationOptions();
        option.setIsOnceLocation(false);
        option.setUseGPS(false);
        option.setCoordType(true);// 返回火星坐标
        option.setInterval(5001);  //定位间隔
        option.setHttpTimeout(2000);
        MJLocationOptions.MJLocationMode mode = MJLocationOptions.MJLocationMode.Battery_Saving;
        option.setGpsFirst(false);
        manager.locateWithOptions(context, MJLocationManager.defaultSource, option, locationListener);
    }

    /**
     * 临时文件1天删除 clearDir
     */
    public static void clearTempFiles() {
        File rootPathFile = new File(Environment.getExternalStorageDirectory(), Constants.TEMP_DIR);
        if (rootPathFile.exists()) {
            File files[] = rootPathFile.listFiles();
            // listFiles gives null when the path is not a readable directory; both null and empty
            // end the method.
            if (files == null || files.length == 0)
                return;
            for (int i = 0; i < files.length; i++) {
                long lastModified = files[i].lastModified();
                long deltTime = System.currentTimeMillis() - lastModified;
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, and fits in an int. Only direct
                // children are examined; a subfolder such as crop is removed only when empty,
                // because File.delete does not delete non-empty directories, and a failed delete
                // is ignored.
                if (deltTime > 24 * 60 * 60 * 1000)
                    files[i].delete();
            }
        }

    }

    /**
     * 通过content URI获取绝对地址
     */
    public static String getImagePath(ContentResolver contentResolver, Uri contentUri) {
        // Reads the DATA column of the first row; returns null when the query yields no cursor or
        // the column is absent.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(proj[0]);
            if (column_index == -1) {
                cursor.close();
                return null;
            }
            String imgPath = cursor.getString(column_index);
            cursor.close();
            return imgPath;
        }
    }

    /**
     * 拷贝Exif属性
     */
    public static void copyExifAttributes(String sourcePath, String destination) throws Exception {
        // Both files must already exist and be readable by ExifInterface, or the constructor
        // throws to the caller.
        ExifInterface sourceExif = new ExifInterface(sourcePath);
        ExifInterface destExif = new ExifInterface(destination);

        // getFields lists public fields, including the static tag-name constants whose names start
        // with TAG; each constant's value is an Exif tag name string.
        final Field[] declaredFields = ExifInterface.class.getFields();
        for (int index = 0; index < declaredFields.length; index++) {
            // 常量属性，且是TAG开头
            String name = declaredFields[index].getName();
            if (TextUtils.isEmpty(name)
                    || !name.startsWith("TAG")) {
                continue;
            }

            // The fields are static, so the object passed to get is ignored.
            String tagName = declaredFields[index].get(ExifInterface.class).toString();
            String tagValue = sourceExif.getAttribute(tagName);
            // Tags missing in the source are skipped rather than cleared in the destination.
            if (tagValue != null) {
                destExif.setAttribute(tagName, tagValue);
            }
        }

        // Nothing is written to the destination file until saveAttributes runs.
        destExif.saveAttributes();
    }

    /**
     * 返回 COMPRESS_DIR 下 name.fileExtension 的 File 实例
     */
    public static File getCompressFile(String name, String fileExtension) {
        // Example: name img and extension jpg give <external
        // storage>/<root>/temp/compress/img.jpg. A failed createNewFile is only logged, so the
        // returned File may not exist.
        File compressFile = new File(Environment.getExternalStorageDirectory(), Constants.COMPRESS_DIR + name + "." + fileExtension);
        if (!compressFile.getParentFile().exists()) {
            compressFile.getParentFile().mkdirs();
        }
        if (!compressFile.exists()) {
            try {
                compressFile.createNewFile();
            } catch (IOException e) {
                MJLogger.logException(TAG, e);
            }
        }
        return compressFile;
    }

    /**
     * 返回 CROP_DIR 下 name.fileExtension 的 File 实例
     */
    public static File getCropFile(String name, String fileExtension) {
        // Same steps as getCompressFile, but under CROP_DIR.
        File cropFile = new File(Environment.getExternalStorageDirectory(), Constants.CROP_DIR + name + "." + fileExtension);
        if (!cropFile.getParentFile().exists()) {
            cropFile.getParentFile().mkdirs();
        }
        if (!cropFile.exists()) {
            try {
                cropFile.createNewFile();
            } catch (IOException e) {
                MJLogger.logException(TAG, e);
            }
        }
        return cropFile;
    }

    /***
     * 从一个URI链接得到其不带扩展名的文件名称
     *
     * @param file 文件链接
     * @return uri不带扩展名的文件名
     */
    public static String getFileNameWithoutExtension(Uri file) {
        // Takes the last path segment and cuts at its last dot: photo.v2.jpg becomes photo.v2, a
        // name without a dot is returned whole, and an empty segment gives name.
        String fileName = new File(file.getPath()).getName();
        if (TextUtils.isEmpty(fileName)) {
            return "name";
        } else {
            return fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
        }
    }

    /**
     * 返回 fileProvider authority
     */
    public static final String getFileProviderAuthority(Context context) {
        // Example: package com.example.app gives com.example.app.storage.fileprovider.
        return context.getPackageName() + ".storage.fileprovider";
    }

    /**
     * 获取uri的后缀名
     */
    public static String getFileExtension(Activity act, Uri uri) {
        // For content URIs the resolver's MIME type is tried first and the path second; for other
        // schemes the order is reversed. Uri.fromFile turns the path into a file URL that
        // getFileExtensionFromUrl can parse. Either way the result may be null or empty.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(act.getContentResolver().getType(uri));
            if (TextUtils.isEmpty(extension)) {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
            return extension;
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            if (TextUtils.isEmpty(extension)) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(act.getContentResolver().getType(uri));
            }
            return extension;
        }
    }

    /**
     * 创建temp文件
     *
     * @param name          名称
     * @param fileExtension 文件扩展名
     */
    public static File getTempFile(Context context, String name, String fileExtension) {

        // Unlike the crop and compress getters, the base here is the app-specific external files
        // directory from getExternalFilesDir(null), not the external storage root.
        File tempFile = new File(context.getExternalFilesDir(null), Constants.TEMP_DIR + name + "." + fileExtension);

        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                MJLogger.logException(TAG, e);
            }
        }
        return tempFile;
    }

    /**
     * 扫描相册
     */
    public static void insertImageToGallery(final Context context, final Uri uri) {
        // Runs on the MJPools background pool, so the method returns before the image is saved.
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    // insertImage copies the image into MediaStore and returns the new entry's
                    // content URI as a string; that entry's file path is looked up so the source's
                    // Exif tags can be copied onto the gallery copy.
                    String path = MediaStore.Images.Media.insertImage(resolver, uri.getPath(), null, null);
                    Uri uiImage = Uri.parse(path);
                    String filePath = getImagePath(resolver, uiImage);
                    //拷贝 Exif属性
                    copyExifAttributes(uri.getPath(), filePath);
                } catch (Exception e) {
                    MJLogger.logException(TAG, e);
                }
                //直接通知更新图库

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                // The scan broadcast is sent even when the insert or Exif copy failed, since it
                // sits outside the try.
                context.sendBroadcast(intent);
            }
        });
    }
}
