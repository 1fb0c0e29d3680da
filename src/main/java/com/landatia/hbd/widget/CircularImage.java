/*
 * ImageView that renders its normal content into an offscreen bitmap on each draw, then paints
 * that bitmap through a shader inside a circle centred in the view. The circle's diameter is the
 * smaller of width and height, so a 200 by 120 view shows a circle of radius 60.
 */
package com.landatia.hbd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片画在一个圆里
 */
public class CircularImage extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth(), h = getHeight();
        // Nothing is drawn without a drawable or before the view has a size, which also keeps
        // createBitmap from being asked for a zero dimension.
        if (drawable == null || w == 0 || h == 0) {
            return;
        }
        // 先按ImageView的方式画到位图上，再用圆形着色器画出来
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Passing the offscreen canvas to super.onDraw applies the ImageView's scale type and
        // matrix, so the circle crops the image as it is laid out.
        super.onDraw(new Canvas(bitmap));
        // CLAMP only matters outside the bitmap; since the bitmap is the size of the view, the
        // circle always lies within it.
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
    }
}
