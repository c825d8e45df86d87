/*
 * Background task that copies the stored weather_original.jpg into a folder under the external
 * DCIM directory with the given file name, then registers the copy with the MediaStore.
 * doInBackground does the directory check, the copy and the insert. onPostExecute then queries the
 * MediaStore by the same absolute path and hands an ImageInfo to a non-null listener. The listener
 * receives null when the copy failed or no matching row is found.
 */
package com.dradenix.mjweather.feed.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dradenix.http.ugc.bean.ImageInfo;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;

public class CopyPicTask extends MJAsyncTask {
    private String fileName;
    /**
     * Used both to insert the new image row and to query it back, so it must stay usable until
     * onPostExecute.
     */
    private ContentResolver contentResolver;
    private onAfterCopyListener listener;

    protected CopyPicTask(String fileName, ContentResolver contentResolver, onAfterCopyListener listener) {
        super(null);
        this.fileName = fileName;
        this.contentResolver = contentResolver;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        String dirs = Environment.getExternalStorageDirectory()
                .toString() + "/DCIM";
        File dcimDir = new File(dirs);
        String[] namelist = dcimDir.list();
        boolean isexists = false;
        // A missing or unreadable DCIM directory makes list return null, which is treated as an
        // empty listing so the folder is then created.
        for (String name : namelist == null ? new String[0] : namelist) {
            // The name comparison ignores case.
            if (name.equalsIgnoreCase("Moji")) {
                isexists = true;
            }
        }

        if (!isexists) {
            //创建目录
            File dirsmake = new File(Environment
                    .getExternalStorageDirectory().toString()
                    + "/DCIM/" + FilePathUtil.getDcimDirName());
            // mkdirs returns false when the folder already exists or cannot be made; in either
            // case the copy below is still attempted.
            if (dirsmake.mkdirs()) {
                MJLogger.log("CopyPicTask", "dirs_create_success");
            }
        }
        //复制文件
        String modipath = Environment.getExternalStorageDirectory()
                .toString() + "/DCIM/" + FilePathUtil.getDcimDirName() + "/";
        modipath += fileName;

        // Only a successful copy is registered with the MediaStore; on failure nothing is
        // inserted, and onPostExecute's lookup finds no row.
        if (FileTool.copyFile(FilePathUtil.getFilePath("weather_original.jpg"), modipath)) {
            File x = new File(modipath);

            // The initial capacity of 6 matches the six columns put below.
            ContentValues values = new ContentValues(6);
            values.put(MediaStore.Images.ImageColumns.TITLE, x.getName());
            values.put(MediaStore.Images.Media.DISPLAY_NAME,
                    System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                    x.lastModified());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            // The absolute path stored in DATA is the key that onPostExecute later matches in its
            // _data query.
            values.put(MediaStore.Images.ImageColumns.DATA, x.getAbsolutePath());
            values.put(MediaStore.Images.Media.SIZE, x.length());
            contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Rebuilds the same path that doInBackground wrote to, so both steps must agree on the
        // folder and the file name.
        String data = Environment.getExternalStorageDirectory()
                .toString() + "/DCIM/" + FilePathUtil.getDcimDirName();
        data += "/" + fileName;

        // 需要查询的字段
        String[] projection = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.BUCKET_ID};

        // Sorting by _ID descending makes the newest insert come first if several rows share the
        // path.
        Cursor cursor = contentResolver.query(uri, projection, "_data=?",
                new String[]{data}, MediaStore.Images.Media._ID + " desc");

        ImageInfo imageInfo = null;

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                // Only column 0 is read, which is _ID as the first entry of the projection.
                long id = cursor.getLong(0);
                imageInfo = new ImageInfo(data, 0, id);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        if (null != listener) {
            listener.onCopyFinished(imageInfo);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface onAfterCopyListener {
        void onCopyFinished(ImageInfo imageInfo);
    }
}
