/*
 * Runs on the decode thread's looper. A decode message carries one preview frame as bytes, width
 * and height; the frame is cropped to the scan square, binarized and read by zxing. The outcome
 * goes to the activity's handler as decode_succeeded with the Result, or as decode_failed. A quit
 * message stops the looper, which ends the thread.
 */
package com.landatia.hbd.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.landatia.hbd.R;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.hbd.zxing.camera.CameraManager;

import java.util.Map;

/**
 * 在解码线程里把一帧预览数据交给zxing解码，结果发回CaptureActivityHandler
 */
final class DecodeHandler extends Handler {
    private final ZxingActivity activity;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    DecodeHandler(ZxingActivity activity, Map<DecodeHintType, Object> hints) {
        multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // Ending the loop lets Looper.loop in DecodeThread.run return, so the join in
            // quitSynchronously can finish.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height)));
            // decodeWithState reuses the hints set in the constructor rather than setting them
            // again for each frame.
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // 这一帧没有二维码
        } finally {
            // Clears reader state between frames, after success and after failure alike.
            multiFormatReader.reset();
        }
        // One reply per decoded frame keeps the loop going: a failure makes the main handler
        // request another frame.
        if (rawResult != null) {
            Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
        }
    }
}
