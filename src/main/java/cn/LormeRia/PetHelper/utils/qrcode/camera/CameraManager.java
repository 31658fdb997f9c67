/*
 * Owns the scanner's single Camera. Every public method except buildLuminanceSource is
 * synchronized on this object, so the UI thread and the decode thread see one consistent camera
 * state. The working order is openDriver, startPreview, then one requestPreviewFrame per frame
 * wanted, each delivering at most one frame as a message. stopPreview and closeDriver undo these
 * steps. When only one-shot auto focus is available, focusTask refocuses every two seconds while
 * previewing. getFramingRect gives the on-screen square, and buildLuminanceSource crops the
 * matching square from each frame.
 */
package cn.LormeRia.PetHelper.utils.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import cn.LormeRia.PetHelper.utils.qrcode.camera.open.OpenCameraManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫的相机管理：打开/关闭相机、竖屏预览、自动对焦、闪光灯，
 * 按需取一帧预览数据交给解码线程，并给出取景框的位置
 */
public final class CameraManager {

    /**
     * 自动对焦模式下两次对焦的间隔
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Context context;
    /**
     * Bound to the Looper of the thread that constructs the manager. focusTask and the focus
     * callbacks run there, so that thread must have a Looper or construction throws.
     */
    private final Handler focusHandler = new Handler();
    private Camera camera;
    /**
     * The preview size in the camera's landscape orientation, read back after setParameters.
     * requestPreviewFrame reports it as the frame's width and height.
     */
    private Point previewSize;
    /**
     * Computed on first use and never reset.
     */
    private Rect framingRect;
    private boolean previewing;
    /**
     * True only when FOCUS_MODE_AUTO was chosen. Continuous mode focuses by itself and needs no
     * timer.
     */
    private boolean autoFocus;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 打开相机并把预览画到holder上
     *
     * @throws IOException 没有后置摄像头或预览设置失败
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, so calling again with a new holder only rebinds the
        // preview and reapplies the parameters.
        if (camera == null) {
            Camera theCamera = new OpenCameraManager().build().open();
            if (theCamera == null) {
                throw new IOException("没有可用的后置摄像头");
            }
            camera = theCamera;
        }
        camera.setPreviewDisplay(holder);
        // 界面是竖屏，预览转90度
        camera.setDisplayOrientation(90);

        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Reset on each open, so a camera with neither focus mode keeps its default mode and runs
        // no focus loop.
        autoFocus = false;
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                autoFocus = true;
            }
        }
        camera.setParameters(parameters);
        // Read back from the camera rather than chosen here, so this is the device's default
        // preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * 关闭相机（同时关掉闪光灯）
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            // Call stopPreview before this. It is the only place previewing is cleared, and
            // startPreview does nothing while previewing is still true.
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            if (autoFocus) {
                // The first focus runs right away, and its callback schedules the next.
                focusHandler.post(focusTask);
            }
        }
    }

    public synchronized void stopPreview() {
        // Pending focus runs are cancelled even if the camera is already closed.
        focusHandler.removeCallbacks(focusTask);
        if (camera != null && previewing) {
            // Clearing the one-shot callback keeps a frame that was already requested from
            // arriving after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 对焦一次，结束后隔一段时间再对焦
     */
    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            synchronized (CameraManager.this) {
                // Stops runs that were queued before stopPreview or closeDriver.
                if (camera == null || !previewing) {
                    return;
                }
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera theCamera) {
                            // Rescheduled whether or not focus succeeded, so a new attempt starts
                            // two seconds after each one finishes.
                            focusHandler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
                        }
                    });
                } catch (RuntimeException e) {
                    // 对焦失败时稍后再试
                    focusHandler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
                }
            }
        }
    };

    /**
     * 打开/关闭闪光灯（相机支持手电筒模式时）
     *
     * @return 设置是否生效
     */
    public synchronized boolean setTorch(boolean on) {
        if (camera == null) {
            return false;
        }
        // Returns false with nothing changed when the camera is closed or lacks torch mode, so the
        // caller can leave its toggle as it was.
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false;
        }
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return true;
    }

    /**
     * 取下一帧预览数据，作为消息 message 发给 handler：obj 为数据，arg1/arg2 为宽高
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // The one-shot callback fires for a single frame only, so the receiver must call this
            // again after each decode attempt to keep scanning.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera theCamera) {
                    // Width and height are the landscape preview size, for example 1280 and 720,
                    // not the screen size.
                    handler.obtainMessage(message, previewSize.x, previewSize.y, data)
                            .sendToTarget();
                }
            });
        }
    }

    /**
     * 屏幕上取景框的位置：居中的正方形，边长为屏幕短边的5/8
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen gives side 1080 * 5 / 8 = 675, left (1080 - 675) / 2 =
            // 202 and top (1920 - 675) / 2 = 622, so the rect runs from 202,622 to 877,1297.
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 只取预览帧中间的正方形（对应取景框）参与解码。
     * 预览帧是横的，屏幕是竖的，二者绕中心转了90度，中间的正方形仍对应中间；二维码转了方向也能识别。
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Example: a 1280x720 frame gives side 450, left 415 and top 135, and the source covers
        // that 450x450 square. The final false means no horizontal mirroring.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, side, side, false);
    }
}
