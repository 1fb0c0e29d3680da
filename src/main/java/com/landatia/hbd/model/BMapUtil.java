/*
 * Draws a View, measured at its natural size, into a new ARGB bitmap for use as a map marker.
 */
package com.landatia.hbd.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BMapUtil {

	// 把布局画成图片，用作地图上的标注
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED specs let the view pick its own size. layout must run before draw, or the
		// view has no bounds. A view that measures to 0 width or height makes createBitmap throw.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
