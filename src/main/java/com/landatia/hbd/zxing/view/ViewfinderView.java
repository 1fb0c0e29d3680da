/*
 * Draws the scanner overlay: a translucent mask around the scan square, red corner marks, and a
 * bar that moves down the square and wraps back to the top. It fetches the square from
 * CameraManager on each draw. While there is no rectangle it keeps redrawing until one appears,
 * unless opening failed, in which case it calls BackError. onDraw schedules the next redraw itself
 * every 20 ms, limited to the square once drawing starts.
 */
package com.landatia.hbd.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.landatia.hbd.zxing.camera.CameraManager;

/**
 * 扫描框：框外半透明遮罩，四个角和上下移动的扫描线。相机打开失败时回调BackError
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xffe84e40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float corner, thick;
    private int laserTop;
    private BackError backError;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Corner arms are 20dp long and 4dp thick; at density 3 that is 60 and 12 pixels.
        corner = 20 * density;
        thick = 4 * density;
    }

    public void setBackError(BackError backError) {
        this.backError = backError;
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        Rect frame = manager == null ? null : manager.getFramingRect();
        if (frame == null) {
            // This branch posts no further redraw, so the wait loop ends here after back() is
            // called.
            if (manager != null && manager.isOpenFailed()) {
                if (backError != null) {
                    backError.back();
                }
            } else {
                postInvalidateDelayed(ANIMATION_DELAY); // 等相机打开
            }
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // Four rectangles cover the whole view except the frame: a top strip, the areas left and
        // right of the frame, and a bottom strip.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        float l = frame.left, t = frame.top, r = frame.right, b = frame.bottom;
        canvas.drawRect(l, t, l + corner, t + thick, paint);
        canvas.drawRect(l, t, l + thick, t + corner, paint);
        canvas.drawRect(r - corner, t, r, t + thick, paint);
        canvas.drawRect(r - thick, t, r, t + corner, paint);
        canvas.drawRect(l, b - thick, l + corner, b, paint);
        canvas.drawRect(l, b - corner, l + thick, b, paint);
        canvas.drawRect(r - corner, b - thick, r, b, paint);
        canvas.drawRect(r - thick, b - corner, r, b, paint);

        // Moves 5 pixels per frame, about 250 pixels per second at 20 ms per frame, and restarts
        // at the top once it would reach the bottom edge. laserTop starts at 0, so the first frame
        // snaps it to frame.top.
        laserTop += 5;
        if (laserTop < frame.top || laserTop >= frame.bottom - thick) {
            laserTop = frame.top;
        }
        canvas.drawRect(l + thick, laserTop, r - thick, laserTop + thick / 2, paint);
        // Only the frame area is invalidated, because the moving bar is the only part that changes
        // and it stays inside the frame.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * CaptureActivityHandler calls this at the start of each scan round to force a full redraw.
     */
    public void drawViewfinder() {
        invalidate();
    }

    public interface BackError {
        void back();
    }
}
