/*
 * Process-wide singleton around the device camera, used by the scanner. init creates it once and
 * get returns it, or null before init. openDriver opens the camera and binds the preview surface,
 * and startPreview/stopPreview toggle the preview. requestPreviewFrame and requestAutoFocus each
 * register a handler for one callback, which is cleared after delivery. The on-screen scan
 * rectangle and the crop of the preview data are both a centered square three quarters of the
 * shorter side.
 */
package com.landatia.hbd.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 相机管理：打开/关闭相机、预览、取一帧、自动对焦，扫描框位置
 */
public final class CameraManager {
    private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

    /**
     * Set only by init; later init calls keep the first instance and its context.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point previewSize;
    private Rect framingRect;
    private boolean previewing;
    /**
     * Read by the viewfinder to tell "still opening" apart from "could not open".
     */
    private boolean openFailed;
    private Handler previewHandler, autoFocusHandler;
    private int previewMessage, autoFocusMessage;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Does nothing if a camera is already open. openFailed is raised before Camera.open, so an
     * exception from open or from setPreviewDisplay leaves it true; it is cleared only once setup
     * completes.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            openFailed = true;
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            // Every frame sent by previewCallback is reported with the preview size read here.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewSize = new Point(size.width, size.height);
            // Rotates only the on-screen preview for portrait; frames still arrive in the camera's
            // native orientation.
            camera.setDisplayOrientation(90); // 竖屏
            openFailed = false;
        }
    }

    /** 相机是否打开失败(无权限等) */
    public boolean isOpenFailed() {
        return openFailed;
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Releasing the camera also ends the preview, so the flag is reset to keep
            // startPreview usable after reopening.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Dropping the handlers keeps callbacks still in flight from posting to a scan that
            // has stopped.
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /** 取一帧预览数据，以 message(arg1=宽, arg2=高, obj=数据) 发给handler */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            // One-shot: the camera delivers a single frame, so the decode loop has to ask again
            // for each frame.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 自动对焦，完成后隔一会儿把 message 发给handler */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            camera.autoFocus(autoFocusCallback);
        }
    }

    /** 屏幕上扫描框的位置：居中的正方形 */
    public Rect getFramingRect() {
        // Returns null until the camera is open; the viewfinder uses that null to wait or to
        // report failure.
        if (camera == null) {
            return null;
        }
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen gives side 810, left 135 and top 555. The result is
            // cached for later calls.
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** 预览帧中间对应扫描框的正方形区域 */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Crops the same fraction from the frame's own size, not from the screen rectangle. For
        // example, a 1280x720 frame gives side 540, starting at (370, 90).
        int side = Math.min(width, height) * 3 / 4;
        return new PlanarYUVLuminanceSource(data, width, height,
                (width - side) / 2, (height - side) / 2, side, side, false);
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                // Width and height go in arg1 and arg2 and the raw bytes in obj, which is what
                // DecodeHandler reads. The handler is cleared so one request yields one message.
                previewHandler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                // Paces focusing: the auto_focus message arrives 1.5 seconds after each focus
                // completes, whether or not focusing succeeded.
                autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage),
                        AUTOFOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };
}
