/*
 * Turns a text into a black-and-white bitmap, either a CODE_128 barcode or a QR code, using ZXing
 * to build the bit matrix. creatBarcode picks the format and calls encodeAsBitmap. When asked, it
 * stacks the text under the code on a taller white bitmap. Encoding failures are printed and
 * turned into a null return.
 */
package com.landatia.hbd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 生成取餐码、验证码的条形码/二维码图片
 */
public class BarcodeCreater {

    /** 一维条形码 */
    private static final int TYPE_BARCODE = 1;
    /** 二维码 */
    private static final int TYPE_QRCODE = 2;

    /**
     * @param contents    编码内容
     * @param displayCode 是否在条形码下方显示内容文字
     * @param type        1 条形码(CODE_128)，2 二维码
     * @return 生成失败时为null
     */
    public static Bitmap creatBarcode(Context context, String contents, int desiredWidth, int desiredHeight,
                                      boolean displayCode, int type) {
        // Any type other than 2 falls back to CODE_128; for example, type 0 or 5 gives a barcode,
        // not a QR code.
        BarcodeFormat format = type == TYPE_QRCODE ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128;
        Bitmap barcode;
        try {
            barcode = encodeAsBitmap(contents, format, desiredWidth, desiredHeight);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        if (!displayCode) {
            return barcode;
        }
        // 条码下方加上文字
        float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        // textSize is 14 sp converted to pixels with scaledDensity; for example, 14 × 2.0 gives 28
        // px, and the strip added below the code is 1.5 times that, 42 px.
        int textHeight = (int) (textSize * 1.5f);
        // The result is desiredWidth wide, but the encoded bitmap keeps the size of ZXing's
        // matrix, which can differ from the request, and it is drawn at the top-left without
        // scaling.
        Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first, so the text strip and any area the code does not cover are
        // not transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(barcode, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centred horizontally, with its baseline one textSize below the code (28 px
        // in the example above), which leaves the rest of the 42 px strip for descenders.
        canvas.drawText(contents, desiredWidth / 2f, desiredHeight + textSize, paint);
        return bitmap;
    }

    private static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        // encode throws WriterException when the contents cannot be encoded in the chosen format,
        // and creatBarcode turns that into null. The matrix size is read back afterwards because
        // it can differ from the requested width and height.
        BitMatrix result = new MultiFormatWriter().encode(contents, format, width, height);
        int w = result.getWidth();
        int h = result.getHeight();
        // Pixels are filled row by row, and y * w is the start of row y; for example, row 3 of a
        // 200-wide matrix starts at index 600.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w matches the row layout used to fill the array.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
