/*
 * Ties the lifetime of a Camera to the preview surface. The camera may be opened before or after
 * the surface exists, and whichever comes second starts the preview: start when the surface is
 * ready, or surfaceCreated when the camera is open. surfaceReady tracks the surface, camera tracks
 * the open device, and the callbacks hear of opening, closing and each picture. A camera opened
 * lazily stays open until stop, so each use must end with stop to release the device.
 */
package com.dradenix.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dradenix.tool.log.MJLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the back camera. The camera is opened by getCamera or start and released by stop;
 * takePicture hands the JPEG bytes to the callbacks.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Called in the order added; there is no removal, so listeners stay for the life of the view.
     */
    private final List<Callback> callbacks = new ArrayList<>();
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; setPreviewDisplay needs a live surface.
     */
    private boolean surfaceReady;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * The open camera, opened here if needed; null when no camera can be opened.
     */
    public Camera getCamera() {
        if (camera == null) {
            try {
                // Camera.open with no id opens the first back-facing camera and returns null when
                // there is none; it throws when the camera is in use or access is denied.
                camera = Camera.open();
            } catch (RuntimeException e) {
                MJLogger.e("CameraView", e);
                return null;
            }
            if (camera == null) {
                return null;
            }
            // Listeners hear onCameraOpened only when a new camera is opened, not on every call.
            for (Callback callback : callbacks) {
                callback.onCameraOpened(this);
            }
        }
        return camera;
    }

    public void start() {
        // Without a surface the camera is only opened; surfaceCreated starts the preview later.
        if (getCamera() != null && surfaceReady) {
            startPreview();
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        // The preview is stopped before release; camera is then null, so the next getCamera opens
        // a fresh device.
        camera.stopPreview();
        camera.release();
        camera = null;
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    public void takePicture() {
        Camera current = getCamera();
        if (current == null) {
            return;
        }
        // Only the JPEG callback is given. Android's Camera stops the preview after a picture, and
        // this class does not restart it.
        current.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                for (Callback callback : callbacks) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    private void startPreview() {
        try {
            // An IOException from the surface is only logged, leaving the preview off.
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            MJLogger.e("CameraView", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open when the surface goes; surfaceCreated restarts the preview if the
        // camera is still open.
        surfaceReady = false;
    }

    /**
     * Empty default methods let a listener override only the events it needs.
     */
    public abstract static class Callback {
        public void onCameraOpened(CameraView view) {
        }

        public void onCameraClosed(CameraView view) {
        }

        public void onPictureTaken(CameraView view, byte[] data) {
        }
    }
}
