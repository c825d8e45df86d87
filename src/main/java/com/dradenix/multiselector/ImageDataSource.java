/*
 * Loads device images from MediaStore page by page through one LoaderManager loader and groups
 * them into folders by parent directory. loadPage starts or restarts loader 0 with a page number,
 * and onCreateLoader turns that page into an offset query sorted newest first. onLoadFinished
 * folds the rows into the folders list and passes it to the listener. Page 0 rebuilds the list
 * with an all-images folder first; later pages append to the existing folders and to that first
 * folder. The same list object is passed on every callback.
 */
package com.dradenix.multiselector;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.dradenix.camera.R;
import com.dradenix.multiselector.bean.ImageFolder;
import com.dradenix.multiselector.bean.ImageItem;
import com.dradenix.tool.DeviceTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 异步数据加载类,分页扫描手机中的图片,并按所在文件夹分组.
 */
public class ImageDataSource implements LoaderManager.LoaderCallbacks<Cursor> {
    private final String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
    private FragmentActivity activity;
    private OnImagesLoadedListener listener; // 图片扫描完成的回调接口
    private ArrayList<ImageFolder> folders = new ArrayList<>();    // 所有的图片文件夹
    /**
     * Replaced in the constructor by a value derived from available memory.
     */
    private int pageSize = 1000;
    private int currentPage;
    /**
     * Starts at -1 so that no page counts as already delivered before the first load.
     */
    private int deliveredPage = -1;
    /**
     * Items added by the latest delivery, kept so that a repeated delivery of the same page can
     * remove them first.
     */
    private ArrayList<ImageItem> pageItems = new ArrayList<>();
    private LoaderManager loaderManager;

    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }


    public ImageDataSource(FragmentActivity activity, OnImagesLoadedListener loadedListener) {
        this.activity = activity;
        listener = loadedListener;
        loaderManager = activity.getSupportLoaderManager();
        // One twelfth of DeviceTool.getAvailableMemory(), cast to int, in whatever units that
        // method returns.
        pageSize = (int) (DeviceTool.getAvailableMemory() / 12L);
    }

    /**
     * 分页加载图片数据
     */
    public void loadPage(int page) {
        Bundle args = new Bundle();
        args.putInt("extra_page", page);
        // initLoader would reuse an existing loader and ignore the new args, so once loader 0
        // exists restartLoader is needed to query the new page.
        if (loaderManager.getLoader(0) == null) {
            loaderManager.initLoader(0, args, this);
        } else {
            loaderManager.restartLoader(0, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == 0) {
            // onLoadFinished reads currentPage later to decide between rebuilding and appending.
            currentPage = args.getInt("extra_page", 0);
            // For example, page 2 with pageSize 500 gives offset 1000 and a limit parameter of
            // "1000,500".
            int offset = currentPage * pageSize;
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter("offset", String.valueOf(offset))
                    .appendQueryParameter("limit", offset + "," + pageSize)
                    .build();
            // Fetches only the DATA path and DATE_ADDED columns, ordered by DATE_ADDED descending,
            // so the newest images come first.
            cursorLoader = new CursorLoader(activity, uri, projection, null, null, projection[1] + " DESC");
        }
        // Any id other than 0 returns null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Page 0 starts a fresh folder list. Later pages add to the folders already built; a later
        // page delivered again first drops the items it added before.
        if (currentPage == 0) {
            folders.clear();
        } else if (currentPage == deliveredPage) {
            removePageItems();
        }
        deliveredPage = currentPage;
        if (data != null) {
            ArrayList<ImageItem> dataList = pageItems = new ArrayList<>();
            // moveToFirst followed by moveToPrevious leaves the cursor before the first row, so
            // the loop's moveToNext visits every row, including the first.
            data.moveToFirst();
            data.moveToPrevious();
            while (data.moveToNext()) {
                // 查询数据
                String imagePath = data.getString(data.getColumnIndexOrThrow(projection[0]));
                // Rows with no path, or whose file cannot be read, are skipped and end up in no
                // folder.
                if (TextUtils.isEmpty(imagePath)) {
                    continue;
                }
                if (!new File(imagePath).canRead()) {
                    continue;
                }
                ImageItem imageItem = new ImageItem();
                imageItem.path = imagePath;
                dataList.add(imageItem);
                // 根据父路径分类存放图片
                File imageFile = new File(imagePath);
                File imageParentFile = imageFile.getParentFile();
                ImageFolder imageFolder = new ImageFolder();
                imageFolder.name = imageParentFile.getName();
                imageFolder.path = imageParentFile.getAbsolutePath();
                // contains and indexOf use ImageFolder equality to find a folder already made for
                // this parent directory; the first image seen for a new folder becomes its cover.
                if (!folders.contains(imageFolder)) {
                    ArrayList<ImageItem> images = new ArrayList<>();
                    images.add(imageItem);
                    imageFolder.cover = imageItem;
                    imageFolder.images = images;
                    folders.add(imageFolder);
                } else {
                    int indexOf = folders.indexOf(imageFolder);
                    ImageFolder oldImageFolder = folders.get(indexOf);
                    oldImageFolder.images.add(imageItem);
                }
            }
            if (dataList.size() > 0) {
                // On page 0 the all-images folder takes dataList itself as its image list, with
                // the newest image as its cover.
                if (currentPage == 0) {
                    ImageFolder topImageFolder = new ImageFolder();
                    topImageFolder.name = activity.getResources().getString(R.string.all_images);
                    topImageFolder.path = "/";
                    topImageFolder.cover = dataList.get(0);
                    topImageFolder.images = dataList;
                    folders.add(0, topImageFolder);
                } else {
                    // On later pages the new items are appended to whichever folder sits at index
                    // 0, which page 0 filled with the all-images folder.
                    ImageFolder topImageFolder = folders.get(0);
                    topImageFolder.images.addAll(dataList);
                }
            }
        }
        listener.onImagesLoaded(folders);
    }

    private void removePageItems() {
        // Walks backwards so that removing an emptied folder by index does not shift folders that
        // have not been visited yet.
        for (int i = folders.size() - 1; i >= 0; i--) {
            folders.get(i).images.removeAll(pageItems);
            if (folders.get(i).images.isEmpty()) {
                folders.remove(i);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
