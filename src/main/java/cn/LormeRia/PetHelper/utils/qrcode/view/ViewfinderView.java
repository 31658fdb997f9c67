/*
 * Draws a scanning viewfinder over the camera preview from the framing rectangle of the
 * CameraManager given through setCameraManager. Each draw dims everything outside that rectangle
 * and marks its four corners. While the camera is open, it also draws a horizontal bar that moves
 * down LASER_STEP pixels per frame. The animation drives itself: each draw that shows the bar
 * schedules a delayed redraw of only the frame area, so the motion stops once the camera is closed
 * or no manager is set.
 */
package cn.LormeRia.PetHelper.utils.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.qrcode.camera.CameraManager;

/**
 * 扫一扫的取景框：框外半透明遮罩、四角、相机打开时上下移动的扫描线
 */
public final class ViewfinderView extends View {

    /**
     * Milliseconds between laser frames, which gives about 50 redraws per second while the camera
     * is open.
     */
    private static final long ANIMATION_DELAY = 20L;
    private static final int LASER_STEP = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int laserColor;
    private final float density;
    private CameraManager cameraManager;
    /**
     * Top edge of the laser bar in canvas pixels. -1 means it has not been placed yet; any value
     * outside the frame is reset to frame.top on the next draw.
     */
    private int laserTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        laserColor = getResources().getColor(R.color.viewfinder_laser);
        density = getResources().getDisplayMetrics().density;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 框外遮罩
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The side strips run down to frame.bottom + 1 and the right strip starts at frame.right +
        // 1, so the mask begins one pixel beyond the frame's right and bottom edges.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // 四角
        paint.setColor(laserColor);
        // Corner marks are 20dp long and 4dp thick, which is 60 by 12 pixels at density 3. Each
        // corner is one horizontal and one vertical rectangle that share the corner point.
        int len = (int) (20 * density);
        int thick = (int) (4 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        // 相机打开后扫描线从上往下移动，到底后回到顶部
        if (!cameraManager.isOpen()) {
            return;
        }
        // This wraps the bar, and also handles the initial -1. For example, with a frame from 100
        // to 400 and thick 12, the tops run 100, 105, ..., 385; the next value, 390, is past 388
        // and resets to 100.
        if (laserTop < frame.top || laserTop > frame.bottom - thick) {
            laserTop = frame.top;
        }
        // The bar is inset by thick on each side so it runs between the vertical corner marks, and
        // it is thick/2 + 1 pixels tall.
        canvas.drawRect(frame.left + thick, laserTop, frame.right - thick, laserTop + thick / 2 + 1, paint);
        laserTop += LASER_STEP;

        // This invalidates only the frame area after ANIMATION_DELAY, which runs onDraw again and
        // advances the bar. Because it comes after the isOpen check, a closed camera ends the
        // loop.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
