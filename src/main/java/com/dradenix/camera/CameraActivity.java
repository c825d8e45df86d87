/*
 * Full-screen camera screen that takes a photo, crops it to a square on-screen frame and saves it
 * as a shared file before handing off to CameraResultActivity. The action button shows a loading
 * dialog and calls takePicture. On an IO thread, onPictureTaken decodes the image, rotates it by
 * its EXIF orientation and trims it to the screen's aspect ratio. saveCroppedPhoto then shows the
 * result in previewImage, cuts the clipRect region from that view's drawing cache and writes it to
 * CAMERA_CROP_PATH on another IO thread. The result screen's answer is mapped to this activity's
 * own result; touches drive tap-to-focus and pinch zoom.
 */
package com.dradenix.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.camera.model.Exif;
import com.dradenix.camera.model.Param;
import com.dradenix.cameraview.CameraView;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @package: com.dradenix.camera
 * @File CameraActivity.java
 */
public class CameraActivity extends MJActivity implements View.OnClickListener {

    /**
     * Intent extra key for the Param passed by start; onCreate uses its focus_list to pick a tip
     * text.
     */
    public static final String PARAMS = "params";

    private View cancelButton;
    private View actionButton;

    private MJDialog loadingDialog;

    private CameraView cameraView;

    /**
     * Assigned on a background thread in the picture callback and read on the main thread in
     * saveCroppedPhoto, which runs only from onPostExecute after the assignment.
     */
    private Bitmap fittedBitmap;
    private ImageView previewImage;

    private OrientationEventListener orientationListener;
    private int rotation = 0;
    private int screenWidth, screenHeight;

    /**
     * Single fixed path that CameraResultActivity also decodes; each capture overwrites the same
     * file.
     */
    public static final String CAMERA_CROP_PATH = FilePathUtil.getPhotoDirPath()
            + File.separator + "camera_crop.jpg";
    public static final int REQUEST_CODE = 233;

    /**
     * Square crop frame in screen pixels, built in onCreate from the clip_top and camera_margin
     * dimensions; captureClipBitmap cuts this region out of previewImage.
     */
    private Rect clipRect;

    private void initData() {
        cameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onCameraClosed(CameraView view) {
                MJLogger.debug("CameraActivity", "onCameraClosed");
            }

            @Override
            public void onCameraOpened(CameraView view) {
                MJLogger.debug("CameraActivity", "onCameraOpened");
            }

            @Override
            public void onPictureTaken(CameraView view, final byte[] byteArray) {
                new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.BACKGROUND) {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        cameraView.stop();
                        int rotationBack = Exif.getOrientation(byteArray);
                        MJLogger.info("lijf", "orientation: " + rotationBack);
                        // Decodes with a sample size near the screen size to limit memory, then
                        // applies the EXIF rotation so that width and height describe the upright
                        // image.
                        Bitmap bm = getFitSampleBitmap(byteArray, screenWidth, screenHeight);
                        // rotate
                        bm = rotateBitmap(bm, rotationBack);
                        try {
                            float w = bm.getWidth();
                            float h = bm.getHeight();
                            int newWidth;
                            int newHeight;
                            // Crops from the top-left corner to the screen's aspect ratio: a
                            // relatively wider image keeps its full height and trims its width,
                            // otherwise it keeps its full width and trims its height. Example: a
                            // 1000x1000 image on a 1080x1920 screen has 1.0 > 0.5625, so scale =
                            // 1000/1920 ≈ 0.52, giving 562x1000.
                            if (w / h > (float) screenWidth / screenHeight) {
                                float scale = h / screenHeight;
                                newWidth = (int) (screenWidth * scale);
                                newHeight = (int) (h);
                            } else {
                                float scale = w / screenWidth;
                                newWidth = (int) (w);
                                newHeight = (int) (screenHeight * scale);
                            }
                            MJLogger.info("CameraActivity", "final: " + w + "  " + h + "  " + newWidth + "   " + newHeight);
                            fittedBitmap = Bitmap.createBitmap(bm, 0, 0, newWidth, newHeight);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result) {
                            saveCroppedPhoto();
                        } else {
                            loadingDialog.dismiss();
                            setResult(PhotoCameraImpl.RESULT_FAIL);
                            finish();
                        }
                    }
                }.execute(ThreadType.IO_THREAD);
            }
        });
        actionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Must run on the main thread. It puts fittedBitmap into previewImage and then reads that
     * view's drawing cache, so the crop is taken from the image as displayed, which is why
     * clipRect can be given in screen coordinates.
     */
    private void saveCroppedPhoto() {

        previewImage.setImageBitmap(fittedBitmap);
        final Bitmap srcBitmap = captureClipBitmap();
        new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.BACKGROUND) {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The result is the save outcome alone: a media store failure is only logged, and
                // the scanner broadcast is sent in every case.
                Bitmap targetBitmap = rotateBitmap(srcBitmap, rotation);
                final boolean result = BitmapTool.saveBitmapAsPng(targetBitmap,
                        CAMERA_CROP_PATH);
                try {
                    MediaStore.Images.Media.insertImage(getContentResolver(),
                            CAMERA_CROP_PATH, "camera_crop.jpg", null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + CAMERA_CROP_PATH)));
                MJLogger.debug("CameraActivity", "saveOrigin");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                loadingDialog.dismiss();
                // On success the saved file is shown for confirmation, and its answer returns
                // through onActivityResult with REQ_CODE.
                if (result) {
                    CameraResultActivity.start(CameraActivity.this, CameraResultActivity.REQ_CODE);
                } else {
                    setResult(PhotoCameraImpl.RESULT_FAIL);
                    finish();
                }
            }

        }.execute(ThreadType.IO_THREAD);
    }

    /**
     * Distance between the first two pointers; callers must have at least two pointers down.
     */
    private static float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Moves one zoom level per call within 0..getMaxZoom, so a large pinch needs several move
     * events; at a limit the same value is simply set again.
     */
    private void adjustZoom(boolean isZoomIn, Camera camera) {
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom();
            int curZoom = params.getZoom();
            if (isZoomIn && curZoom < maxZoom) {
                curZoom++;
            } else if (!isZoomIn && curZoom > 0) {
                curZoom--;
            }
            params.setZoom(curZoom);
            camera.setParameters(params);
        } else {
            MJLogger.warn("CameraActivity", "zoom not supported");
        }
    }

    /**
     * Maps a touch point into the camera's -1000..1000 focus space and builds a square of
     * 300*ratio units around it, clamping each edge. Example: a tap at (540, 960) on a 1080x1920
     * screen gives centre (0, 0) and rect (-150, -150, 150, 150); a tap at x = 0 gives left -1000
     * and right -850, so the area shrinks at the edges.
     */
    private static Rect calculateFocusRect(float x, float y, float ratio,
                                           int screenWidth, int screenHeight) {

        final float weight = 300;
        int areaSize = Float.valueOf(weight * ratio).intValue();

        int centerX = (int) (x / screenWidth * 2000 - 1000);
        int centerY = (int) (y / screenHeight * 2000 - 1000);

        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int right = clamp(centerX + areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(centerY + areaSize / 2, -1000, 1000);
        RectF rect = new RectF(left, top, right, bottom);
        return new Rect(Math.round(rect.left), Math.round(rect.top),
                Math.round(rect.right), Math.round(rect.bottom));
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Cancels any running autofocus, focuses in macro mode (where supported) on the touched area,
     * then restores the previous focus mode once focusing completes.
     */
    private void focusAt(MotionEvent event, Camera camera) {
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        Rect focusRect = calculateFocusRect(event.getX(), event.getY(), 1,
                screenWidth, screenHeight);
        camera.cancelAutoFocus();
        Camera.Parameters params = camera.getParameters();
        // Focus areas are set only when the camera reports support for at least one; otherwise
        // autofocus runs with its own default area.
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // The weight is on the 1..1000 scale; with a single area it has no relative effect.
            focusAreas.add(new Camera.Area(focusRect, 800));
            params.setFocusAreas(focusAreas);
        } else {
            MJLogger.warn("CameraActivity", "focus areas not supported");
        }
        // Captured before the switch to macro so the callback can restore it; it must be final so
        // the anonymous callback can read it.
        final String currentFocusMode = params.getFocusMode();
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes != null
                && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        }
        camera.setParameters(params);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Camera.Parameters params = camera.getParameters();
                params.setFocusMode(currentFocusMode);
                camera.setParameters(params);
            }
        });
    }

    /**
     * Builds a filtered copy rotated by the given degrees; for 90 or 270 the width and height
     * swap.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        matrix.setRotate(rotation);
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                bitmapHeight, matrix, true);
        return croppedBitmap;
    }


    /**
     * Reads previewImage as currently drawn, so clipRect refers to the view's pixels. If clipRect
     * does not fit inside the cache, the whole uncropped cache is returned and left alive;
     * otherwise a new bitmap is copied out before the cache is destroyed.
     */
    private Bitmap captureClipBitmap() {
        previewImage.setDrawingCacheEnabled(true);
        previewImage.buildDrawingCache();
        Bitmap originBitmap = previewImage.getDrawingCache();
        Bitmap clipBitmap = originBitmap;
        if ((clipRect.left + clipRect.width()) <= originBitmap.getWidth()
                && (clipRect.top + clipRect.height()) <= originBitmap
                .getHeight()) {
            clipBitmap = Bitmap.createBitmap(originBitmap, clipRect.left,
                    clipRect.top, clipRect.width(),
                    clipRect.height());
            previewImage.destroyDrawingCache();
        }
        return clipBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The full-screen flag is set before super.onCreate and setContentView, so the window
        // starts without a status bar.
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        cameraView = (CameraView) findViewById(R.id.surface);
        actionButton = findViewById(R.id.action);
        cancelButton = findViewById(R.id.camera_cancel);
        screenWidth = DeviceTool.getScreenWidth();
        screenHeight = DeviceTool.getScreenHeight();
        previewImage = (ImageView) findViewById(R.id.holder);

        cameraView.getCamera();
        // The frame is square: width is the screen width minus twice the side padding
        // (camera_margin plus 4dp), and height equals width. Example: a 1080 px screen with 40 px
        // padding gives a 1000x1000 frame starting at (40, clip_top).
        float top = (int) DeviceTool.getDimension(R.dimen.clip_top);
        float sidePadding = DeviceTool.getDimension(R.dimen.camera_margin)
                + DeviceTool.dpToPx(4.0F);
        float width = (screenWidth - 2.0F * sidePadding);
        float height = width;
        clipRect = new Rect();
        clipRect.set((int) sidePadding, (int) top,
                (int) (sidePadding + width), (int) (top + height));
        initData();

        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra(PARAMS) != null) {
            Serializable serializable = intent.getSerializableExtra(PARAMS);
            if (serializable != null) {
                Param param = (Param) serializable;
                List<String> list = param.focus_list;
                if (list != null && !list.isEmpty()) {
                    TextView textView = (TextView) findViewById(R.id.tips);
                    // Picks a tip by the current time modulo the list size; for example, with 3
                    // tips a time of 1000 ms selects index 1.
                    int select = (int) (System.currentTimeMillis() % list.size());
                    textView.setText(list.get(select));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera starts on every resume and stops on every pause, so it is not held while
        // CameraResultActivity is in front.
        cameraView.start();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result screen's answer is handled. RESULT_OK passes through, and anything else,
        // including leaving with back, becomes PhotoCameraImpl.RESULT_CANCEL; this activity
        // finishes either way.
        if (requestCode == CameraResultActivity.REQ_CODE) {
            final int resultCode2 = resultCode == RESULT_OK ? RESULT_OK : PhotoCameraImpl.RESULT_CANCEL;
            setResult(resultCode2);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_cancel) {
            finish();
        } else if (id == R.id.action) {
            MJDialogLoadingControl.Builder loadingBuilder = new MJDialogLoadingControl.Builder(
                    CameraActivity.this);
            loadingBuilder.setLoadingMessage("图片处理中...");
            // The dialog can be dismissed with back but not by touching outside it; dismissing it
            // does not stop the background processing.
            loadingBuilder.setCancelable(true);
            loadingBuilder.setCanceledOnTouchOutside(false);
            loadingDialog = loadingBuilder.build();
            loadingDialog.show();
            cameraView.takePicture();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an open camera, touches go to the default handler; otherwise every event is
        // consumed.
        final Camera camera = cameraView.getCamera();
        if (camera == null) {
            return super.onTouchEvent(event);
        }
        // With one finger, focusing runs on every event of the gesture, including moves and lifts,
        // not only on the first press.
        if (event.getPointerCount() == 1) {
            focusAt(event, camera);
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    pinchDistance = getPinchDistance(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float pinchNewDistance = getPinchDistance(event);
                    // Changes under 10 px are ignored to avoid jitter. pinchDistance is updated
                    // only when a zoom step is taken, so slow drift accumulates until it crosses
                    // the threshold.
                    if (Math.abs(pinchNewDistance - pinchDistance) < 10) {
                    } else if (pinchNewDistance > pinchDistance) {
                        adjustZoom(true, camera);
                        pinchDistance = pinchNewDistance;
                    } else if (pinchNewDistance < pinchDistance) {
                        adjustZoom(false, camera);
                        pinchDistance = pinchNewDistance;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Last pinch span in pixels; it is reset each time a second finger goes down.
     */
    private float pinchDistance = 1;


    /**
     * Chooses the decode sample size. For a landscape image the requested size is swapped, and the
     * rounded smaller of the two ratios is used, so the decoded size stays close to the target.
     * Example: 4000x3000 with a 1080x1920 target swaps to 1920x1080; the ratios 2.08 and 2.78 give
     * 2, decoding to 2000x1500.
     */
    public int getFitInSampleSize(int reqWidth, int reqHeight,
                                  BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (width > height) {
            int temp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = temp;
        }
        if (width > reqWidth || height > reqHeight) {
            float hRatio = (float) width / reqWidth;
            float vRatio = (float) height / reqHeight;

            inSampleSize = Math.round(Math.min(hRatio, vRatio));
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, fills only the dimensions, and
     * the second decodes the pixels at the chosen sample size. Returns null if the bytes cannot be
     * decoded.
     */
    public Bitmap getFitSampleBitmap(byte[] data, int dstWidth, int dstHeight) {
        Bitmap drawable = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = getFitInSampleSize(dstWidth, dstHeight, options);
        options.inJustDecodeBounds = false;
        drawable = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return drawable;
    }

    /**
     * Opens the camera for a result. The caller gets RESULT_OK, PhotoCameraImpl.RESULT_CANCEL or
     * PhotoCameraImpl.RESULT_FAIL, and the cancel button finishes without setting any result.
     */
    public static void start(Activity activity, int requestCode, Param param) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(PARAMS, param);
        activity.startActivityForResult(intent, requestCode);
    }
}
