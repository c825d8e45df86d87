/*
 * Shows one picked image inside a crop frame with postcard proportions, lets the user rotate it,
 * and, after a confirm dialog, hands the crop to a compression task before opening the location
 * editing screen. onCreate takes the first Image from the intent and binds the views and buttons.
 * initData then reads the EXIF size and orientation, sizes the crop frame, and decodes a
 * downsampled, upright bitmap on an IO thread. The sampleSize and rotation fields set along the
 * way are later passed to PostCardCompressAsyncTask, whose result returns through
 * compressComplete. The title back button and the hardware back key both lead to an exit dialog.
 */
package com.dradenix.postcard.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.base.MJActivity;
import com.dradenix.camera.model.Image;
import com.dradenix.crop.CropUtil;
import com.dradenix.crop.CropView;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.PostCardPrefer;
import com.dradenix.postcard.presenter.PostCardCompressAsyncTask;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PostCardCropActivity extends MJActivity implements View.OnClickListener, PostCardCompressAsyncTask.CompressAsyncTaskCallback {
    /**
     * Key for an ArrayList of Image on the incoming intent. The outgoing intent in
     * compressComplete reuses it for a single Image.
     */
    public static final String EXTRA_DATA = "extra_data";

    /**
     * Key for a Class extra. It is forwarded to the next screen and is the return target in the
     * exit dialog.
     */
    public static final String EXTRA_DATA_INDEXACTIVITY_CLASS = "extra_data_indexactivity_class";

    private static final String TAG = "PostCardCropActivity";

    /**
     * Set when the user confirms cropping. While it is true, showSaveConfirmDialog returns early,
     * so repeated confirms start no second compress task.
     */
    private boolean saving;

    private MJMultipleStatusLayout statusLayout;
    private TextView confirmView;
    private ImageView rotateView;
    private CropView cropView;
    private MJTitleBar titleBar;
    private Image sourceImage;
    /**
     * Dimensions as the image is displayed: for EXIF 90 or 270 orientations they are already
     * swapped by readExifInfo.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Degrees taken from EXIF (0, 90, 180 or 270). It is not changed by the rotate button.
     */
    private int rotation;
    private int sampleSize;
    private PostCardCompressAsyncTask compressTask;

    /**
     * Scales only by the longer side against its matching limit. For 4000x3000 on a 1080x2340
     * screen, 4000/1080 is 3, then rounded to 2.
     */
    private int computeSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int initialSize = 1;
        if (height > maxHeight || width > maxWidth) {
            initialSize = width > height ? width / maxWidth : height / maxHeight;
        }

        // Rounds down to an even factor (3 becomes 2, 5 becomes 4). A result of 0, when the longer
        // side fits but the shorter one does not, passes through, and BitmapFactory treats it like
        // 1.
        if (initialSize >= 2) {
            initialSize = initialSize / 2 * 2;
        }

        return initialSize;
    }

    /**
     * Set in onResume and read in onPause to log time on screen. It stays 0 if the screen never
     * resumed.
     */
    private long startTime;

    // Fits the crop frame to the postcard's 1772 x 1181 aspect ratio
    private void configureCropView(int imageWidth, int imageHeight) {
        int width;
        int height;
        // Landscape or square images get a wide frame. On a 1080 px wide screen at density 3,
        // width is 1080-72=1008 and height is 1008/1772*1181, truncated to 671.
        if (imageWidth >= imageHeight) {
            width = DeviceTool.getScreenWidth() - DeviceTool.dpToPx(24.0F);
            height = (int) ((float) width / 1772 * 1181);
        } else {
            // For portrait images this height is only a cap: available height times 1181/1772.
            // Limiting width to it keeps the final height (width*1772/1181) within the available
            // height. With 2340 px height, 1938*1181/1772 gives 1291, width min(849,1291)=849, and
            // height 1273.
            height = (int) (((float) DeviceTool.getScreenHeight() - DeviceTool.dpToPx(134.0F)) / 1772 * 1181);

            width = DeviceTool.getScreenWidth() - DeviceTool.dpToPx(77.0F);

            width = Math.min(width, height);
            height = (int) ((float) width / 1181 * 1772);
        }

        cropView.setCircleCrop(false);
        cropView.setCropSize(width, height);
        cropView.setDarkColor(0x9a000000);
        cropView.setFocusColor(0xffffffff);
    }

    private Point readImageBounds(final String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so the size is read without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        Point point = new Point();
        point.x = options.outWidth;
        point.y = options.outHeight;
        return point;
    }

    /**
     * EXIF width and length are preferred, with the file header as the fallback when either tag is
     * empty or not positive. Any exception, including a malformed number in parseInt, is only
     * logged and leaves the fields as set so far (0 on a first run).
     */
    private void readExifInfo(String filePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            String sWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String sHeight = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            if (TextUtils.isEmpty(sWidth) || TextUtils.isEmpty(sHeight)) {
                final Point point = readImageBounds(filePath);
                imageWidth = point.x;
                imageHeight = point.y;
            } else {
                imageWidth = Integer.parseInt(sWidth);
                imageHeight = Integer.parseInt(sHeight);

                if (imageWidth <= 0 || imageHeight <= 0) {
                    final Point point = readImageBounds(filePath);
                    imageWidth = point.x;
                    imageHeight = point.y;
                }
            }

            // Only the three rotate values set rotation. Flips and undefined orientation leave it
            // at 0.
            final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

            // The swap makes imageWidth and imageHeight match the bitmap after rotateBitmap.
            // configureCropView and computeSampleSize depend on that.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                int tmp = imageWidth;
                imageWidth = imageHeight;
                imageHeight = tmp;
            }
        } catch (Exception e) {
            MJLogger.error(TAG, e.getMessage());
        }
    }

    private void loadImageFromIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        ArrayList<Image> images = intent.getParcelableArrayListExtra(EXTRA_DATA);
        // Only the first image is used. With no intent or an empty list, sourceImage stays null,
        // so initData and the confirm button do nothing.
        if (images != null && !images.isEmpty()) {
            sourceImage = images.get(0);
        }
    }


    private void setupTitleAndButtons() {
        titleBar.setTitleText("编辑明信片正面");
        // The back arrow does not finish directly; it goes through the exit dialog like the back
        // key.
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(final View v) {
                showExitConfirmDialog();
            }
        });

        //旋转
        rotateView.setBackgroundDrawable(new MJStateDrawable(R.drawable.rotate_image_icon_text));
        rotateView.setOnClickListener(this);

        //确定
        confirmView.setBackgroundDrawable(new MJStateDrawable(R.drawable.bg_corner_solid_blue));
        confirmView.setOnClickListener(this);

    }

    private void showSaveConfirmDialog() {
        if (saving) {
            return;
        }
        if (cropView == null) {
            return;
        }


        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setMessage("\n" + "为了防止图片被过度剪裁，请确认您已预览图片且人像完整" + "\n");
        builder.setNegativeText("取消");
        builder.setCanceledOnTouchOutside(true);

        builder.setPositiveText("确定");
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull final MJDialog dialog, @NonNull final ETypeAction action) {
                dialog.dismiss();
                statusLayout.showLoadingMessage("正在裁剪图片，请稍等...");
                // The flag is set before the task starts so that a second tap cannot open the
                // dialog and start another compression.
                saving = true;
                cropView.setSaving(saving);
                // The task gets the same sampleSize and rotation used to decode the displayed
                // bitmap.
                compressTask = new PostCardCompressAsyncTask(sourceImage, cropView, sampleSize, rotation);
                compressTask.setCompressCallback(PostCardCropActivity.this);
                compressTask.execute(ThreadType.IO_THREAD);
            }
        });
        builder.setGravity(Gravity.CENTER);
        builder.setNegativeTextColor(0xff666666);
        builder.setPositiveTextColor(0xff4294ea);
        builder.show();
    }

    private void showExitConfirmDialog() {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setMessage("\n" + "退出页面当前编辑内容将会丢失，确认退出吗？" + "\n");
        builder.setNegativeText("取消");
        builder.setCanceledOnTouchOutside(true);

        builder.setPositiveText("确认退出");
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull final MJDialog dialog, @NonNull final ETypeAction action) {
                dialog.dismiss();

                if (getIntent() != null) {
                    // The target class comes from the intent extra. PostCardIndexActivity is used
                    // only when getIntent() returns null.
                    Class cls = (Class) getIntent().getSerializableExtra(EXTRA_DATA_INDEXACTIVITY_CLASS);
                    startActivity(new Intent(PostCardCropActivity.this, cls));
                } else {
                    startActivity(new Intent(PostCardCropActivity.this, PostCardIndexActivity.class));
                }

                finish();
            }
        });

        builder.show();
    }


    private void initData() {
        if (sourceImage == null) {
            return;
        }

        new MJAsyncTask<Integer, Void, Bitmap>(ThreadPriority.NORMAL) {
            @Override
            protected void onPreExecute() {
                // A URI without a path component falls back to its full string as a file path.
                String path = sourceImage.originalUri.getPath();
                if (TextUtils.isEmpty(path)) {
                    path = sourceImage.originalUri.toString();
                }

                readExifInfo(path);
                // The frame is sized from the swapped dimensions before any pixels are decoded.
                configureCropView(imageWidth, imageHeight);

            }

            @Override
            protected Bitmap doInBackground(final Integer... params) {
                Bitmap bitmap = null;
                FileInputStream inputStream = null;
                try {
                    // Written on the background thread and read later when compression starts, so
                    // confirming reuses this factor.
                    sampleSize = computeSampleSize(imageWidth, imageHeight, DeviceTool.getScreenWidth(), DeviceTool.getScreenHeight());

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sampleSize;
                    opts.inJustDecodeBounds = false;
                    String path = sourceImage.originalUri.getPath();
                    if (TextUtils.isEmpty(path)) {
                        path = sourceImage.originalUri.toString();
                    }
                    inputStream = new FileInputStream(path);
                    bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                    if (rotation != 0) {
                        // If rotation runs out of memory, the catch below returns the unrotated
                        // decode, because the assignment never completes.
                        bitmap = CropUtil.rotateBitmap(bitmap, rotation);
                    }

                } catch (IOException e) {
                    MJLogger.error(TAG, e.getMessage());
                } catch (OutOfMemoryError e) {
                    MJLogger.error(TAG, e.getMessage());
                } finally {
                    // Runs on every path, including when opening the stream failed and inputStream
                    // is still null.
                    CropUtil.closeSilently(inputStream);
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                // On a failed decode the crop view stays empty, but the confirm button still
                // works.
                if (bitmap != null) {
                    cropView.setImageBitmap(bitmap);
                }
            }
        }.execute(ThreadType.IO_THREAD);
    }

    private void initView() {
        titleBar = findViewById(R.id.title_layout);
        statusLayout = findViewById(R.id.status_layout);
        rotateView = findViewById(R.id.iv_rotate);
        confirmView = findViewById(R.id.tv_confirm);
        cropView = findViewById(R.id.cv_croper_image);
    }

    @Override
    public void compressComplete(long length) {
        int standard = PostCardPrefer.getInstance().getPictureSize();
        // Bytes to KB, compared with the stored threshold. For example, 300,000 bytes becomes 292.
        // Below the threshold the user only sees a toast; the flow still continues.
        length = length / 1024;
        if (length < standard) {
            ToastTool.showToast("您的图片质量过低，请选择质量较高的图片制作明信片");
        }

        Intent intent = new Intent(PostCardCropActivity.this, EditLocationActivity.class);
        if (getIntent() != null) {
            // Carries the return target forward so later screens can go back to the same index
            // screen.
            intent.putExtra(EXTRA_DATA_INDEXACTIVITY_CLASS, getIntent().getSerializableExtra(EXTRA_DATA_INDEXACTIVITY_CLASS));
        }
        intent.putExtra(EXTRA_DATA, sourceImage);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(final View v) {
        // The click is handled only when Utils.isFastClick() returns true.
        if (!Utils.isFastClick()) {
            return;
        }

        final int id = v.getId();
        if (id == R.id.iv_rotate) {
            // Rotates only inside the crop view. The EXIF rotation field stays as it was.
            cropView.rotate(90);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_PHOTO_TURN_CLICK);
        } else if (id == R.id.tv_confirm) {
            // Without a loaded image there is nothing to crop, so no dialog is shown.
            if (sourceImage == null) {
                return;
            }
            showSaveConfirmDialog();
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_PHOTO_USE_CLICK);
        }

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_postcard_crop);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_PHOTO_USE_SHOW);
        // Order matters: initData needs sourceImage, and setupTitleAndButtons needs the views
        // found by initView.
        loadImageFromIntent();
        initView();
        setupTitleAndButtons();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the crop view and cancels any compression started from this screen when it is
        // destroyed.
        if (cropView != null) {
            cropView.release();
        }
        if (compressTask != null) {
            compressTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is consumed here and always shows the exit dialog. Other keys go to the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitConfirmDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        long endTime = System.currentTimeMillis();
        long timeLenth = endTime - startTime;
        // The duration is logged only after an onResume has set startTime and some time has
        // passed.
        if (startTime != 0 && timeLenth != 0) {
            EventManager.getInstance().logEventWithDuration(EVENT_TAG.NEWLIVEVIEW_POSTCARD_DURATION, "1", timeLenth);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }
}
