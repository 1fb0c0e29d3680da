/*
 * Background thread with its own looper for decoding. The constructor builds the zxing hints: the
 * requested formats, or QR codes alone when none are given, plus a character set if one is passed.
 * run creates the DecodeHandler on this thread and then opens a latch. getHandler blocks on that
 * latch, so callers on other threads do not get the handler before it exists.
 */
package com.landatia.hbd.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.landatia.hbd.zxing.activity.ZxingActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程，带自己的Looper和DecodeHandler
 */
final class DecodeThread extends Thread {
    private final ZxingActivity activity;
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(ZxingActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    Handler getHandler() {
        try {
            // Returns before the handler exists only if the waiting thread is interrupted.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // 继续
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Creating the handler after Looper.prepare binds it to this thread's looper, so decoding
        // runs off the main thread.
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
