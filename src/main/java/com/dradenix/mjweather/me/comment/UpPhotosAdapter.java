/*
 * Adapter for a grid of picked photos, where each cell shows a decoded photo, an add tile or a
 * blank, and at most maxCount cells appear. Tapping the add tile opens a two-choice dialog; each
 * choice checks permissions, then starts the camera or the album picker for a result. Tapping a
 * photo opens ShopCommentPhotoActivity with every path. Results come back to the hosting activity
 * through request codes 100, 200 and 400, and permission requests use 105 and 106. The camera
 * output path is shared through CommentActivity.mTempPhotoFile, and new paths are handed in
 * through updatePhotos.
 */
package com.dradenix.mjweather.me.comment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogRadioTwoControl;
import com.dradenix.dialog.type.ETypeRadio;
import com.dradenix.mjweather.R;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;

import java.io.File;
import java.util.List;

public class UpPhotosAdapter extends BaseAdapter {
    /**
     * Application context, used only to inflate cells and read drawables; anything that starts an
     * activity or a dialog goes through activity instead.
     */
    private Context context;
    private int maxCount;
    /**
     * Number of chosen photos; photoPaths must hold at least this many entries, because cells and
     * the viewer read paths at indices 0 to photoCount - 1.
     */
    private int photoCount;
    private Activity activity;
    private List<String> photoPaths;
    /**
     * Time of the last accepted tap, shared by every listener in this adapter, so the add tile,
     * the dialog choices and the photo tiles all debounce against one another.
     */
    private long lastClickTime;
    private String logTag;

    public UpPhotosAdapter(Activity activity, int maxCount, int photoCount, List photoPaths) {
        super();
        logTag = "UpPhotosAdapter";
        context = AppDelegate.getAppContext();
        this.maxCount = maxCount;
        this.photoCount = photoCount;
        this.activity = activity;
        this.photoPaths = photoPaths;
    }

    private boolean isClickAllowed() {
        // Accepts a tap only when more than 500 ms have passed since the last accepted one, and a
        // rejected tap does not move the timestamp. For taps at 1000, 1300 and 1600 ms, the 1300
        // tap sees 300 and is dropped, and the 1600 tap sees 600 and passes. Math.abs lets a tap
        // through if the clock went backwards.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) > 500) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * 生成临时照片文件
     *
     * @return File
     */
    private File createTempImageFile() {
        // Only the directory is created here; the returned file is just a path named by the
        // current time in milliseconds and is not created by this method.
        File imagePath = new File(FilePathUtil.getPhotoDir());
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        return new File(FilePathUtil.getPhotoDir(), System.currentTimeMillis() + ".jpg");
    }

    /**
     * 判断sdcard是否被挂载
     *
     * @return true,挂载；false,未挂载
     */
    private boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 100 marks the album result; if starting the picker throws, the
            // exception is caught and a toast is shown.
            activity.startActivityForResult(intent, 100);
        } catch (Exception e) {
            ToastTool.showStringRes(R.string.no_local_pic_back);
            MJLogger.debug(logTag, e.toString());
        }
    }

    /**
     * 点击添加照片按钮时弹出选择“拍照”和“从相册选择”的对话框
     */
    private void showSelectDialog() {
        MJDialogRadioTwoControl.Builder builder = new MJDialogRadioTwoControl.Builder(activity);
        builder.setTexts(new int[]{R.string.image_select_from_take_photo, R.string.image_select_from_album});
        builder.setTextColorRes(new int[]{R.color.take_photo_by_camera, R.color.take_photo_by_local});
        builder.setBackgroundRes(new int[]{R.drawable.icon_select_image_from_take_photo, R.drawable.icon_select_image_from_album});
        builder.setOneCallback(new MJDialogRadioTwoControl.SingleRadioButtonCallback() {
            @Override
            public void onSelected(@NonNull MJDialog dialog, @NonNull ETypeRadio radio) {
                // The tap on the add tile already set the debounce timestamp, so a choice made
                // within 500 ms of that tap is ignored.
                if (!isClickAllowed()) {
                    return;
                }
                openCameraWithPermission();
            }
        });
        builder.setTwoCallback(new MJDialogRadioTwoControl.SingleRadioButtonCallback() {
            @Override
            public void onSelected(@NonNull MJDialog dialog, @NonNull ETypeRadio radio) {
                if (!isClickAllowed()) {
                    return;
                }
                openAlbumWithPermission();
            }
        });
        builder.setTitleRes(R.string.select_pic);
        builder.show();
    }

    /**
     * 打开照相机
     */
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without mounted external storage the camera is started with no output location.
            if (isSdCardMounted()) {
                // The output path is shared with CommentActivity through its static field; an
                // existing file is deleted and its path reused, otherwise a new path is made.
                if (CommentActivity.mTempPhotoFile != null) {
                    if (!CommentActivity.mTempPhotoFile.delete()) {
                        MJLogger.warn("ShopCommentActivity", "File delete failed");
                    }
                } else {
                    CommentActivity.mTempPhotoFile = createTempImageFile();
                }
                // The authority built from the package name must match a FileProvider declared in
                // the manifest, or getUriForFile throws; the camera is then not started and the
                // exception is only logged.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".storage.fileprovider", CommentActivity.mTempPhotoFile));
            }
            // Request code 200 marks the camera result.
            activity.startActivityForResult(intent, 200);
        } catch (Exception e) {
            MJLogger.error(logTag, e.toString());
        }
    }

    public void openAlbumWithPermission() {
        // Album access needs both storage permissions; when either is missing, the request goes
        // out with code 106 and the album is not opened here.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openAlbum();
        } else {
            EasyPermissions.requestPermissionsWithDefaultDialog(activity, activity.getString(R.string.album_permission_content),
                    106,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public int getCount() {
        // One extra cell holds the add tile while there is room, and at the limit only the photos
        // show. With maxCount 5, photoCount 3 gives 4 cells and photoCount 5 gives 5.
        if (photoCount < maxCount) {
            return photoCount + 1;
        }
        return maxCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's XML layout parameters are not applied; the
            // holder keeps the ImageView so recycled cells skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_comment_photos_item, null);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.iv_mall_comment_photos_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // There are three cases. With no photos, position 0 is the add tile and later cells are
        // blank. With five or more, every cell is a photo. With one to four, photos come first,
        // then the add tile at index photoCount, then blanks. With photoCount 2, positions 0 and 1
        // are photos that open indices 1 and 2, and position 2 is the add tile.
        if (photoCount <= 0 || photoCount >= 5) {
            if (photoCount <= 0) {
                if (position == 0) {
                    // 照片数为0时添加图片的按钮
                    holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.mall_comment_photos_add));
                    holder.photoView.setOnClickListener(new AddPhotoListener());
                } else {
                    holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.mall_comment_photos_blank));
                }
            } else if (photoCount >= 5) {
                Bitmap bMap = loadBitmap(position);
                holder.photoView.setImageBitmap(bMap);
                // The viewer takes a 1-based index, hence position + 1.
                holder.photoView.setOnClickListener(new OpenPhotoListener(position + 1));
            }
        } else {
            if (position < photoCount) {
                Bitmap bMap = loadBitmap(position);
                holder.photoView.setImageBitmap(bMap);
                holder.photoView.setOnClickListener(new OpenPhotoListener(position + 1));
            } else if (position == photoCount) {
                // 添加图片的按钮
                holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.mall_comment_photos_add));
                holder.photoView.setOnClickListener(new AddPhotoListener());
            } else {
                holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.mall_comment_photos_blank));
            }
        }
        return convertView;
    }

    public void openCameraWithPermission() {
        // Camera access needs CAMERA plus both storage permissions; when any is missing, the
        // request goes out with code 105 and the camera is not opened here.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            EasyPermissions.requestPermissionsWithDefaultDialog(activity, activity.getString(R.string.camera_permission_content),
                    105,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Only swaps the data; the grid shows the change after the caller calls notifyDataSetChanged.
     */
    public void updatePhotos(List photoPaths, int photoCount) {
        this.photoPaths = photoPaths;
        this.photoCount = photoCount;
    }

    static class ViewHolder {
        ImageView photoView;
    }

    /**
     * 加载本地图片
     */
    public Bitmap loadBitmap(int position) {
        // Decodes at full size with default options; decodeFile returns null when the path cannot
        // be decoded, which leaves the cell without an image.
        BitmapFactory.Options opts = new BitmapFactory.Options();

        String path = photoPaths.get(position);
        return BitmapFactory.decodeFile(path, opts);
    }

    class AddPhotoListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!isClickAllowed()) {
                return;
            }
            showSelectDialog();
        }

    }

    class OpenPhotoListener implements View.OnClickListener {
        private final int photoIndex;

        public OpenPhotoListener(int index) {
            photoIndex = index;
        }

        @Override
        public void onClick(View v) {
            if (!isClickAllowed()) {
                return;
            }
            Intent intent = new Intent(context, ShopCommentPhotoActivity.class);
            // The extras are tolnum for the photo count, curnum for the 1-based index tapped, and
            // photo0 up to photo(n-1) for the paths. photoCount is read at tap time, so an
            // updatePhotos call made after binding is reflected.
            intent.putExtra("tolnum", photoCount);
            intent.putExtra("curnum", photoIndex);
            for (int i = 0; i < photoCount; i++) {
                intent.putExtra("photo" + i, photoPaths.get(i));
            }
            // Request code 400 marks the viewer's result.
            activity.startActivityForResult(intent, 400);
        }

    }
}
