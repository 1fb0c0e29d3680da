/*
 * Main-thread side of the scan loop. Constructing it starts the decode thread and the preview and
 * requests the first frame. decode_failed asks for the next frame, decode_succeeded hands the
 * result to the activity and stops requesting, and restart_preview begins a new round. The state
 * field decides which messages act: autofocus repeats only in PREVIEW, a restart only runs from
 * SUCCESS, and DONE ends both.
 */
package com.landatia.hbd.zxing.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.landatia.hbd.R;
import com.landatia.hbd.zxing.activity.ZxingActivity;
import com.landatia.hbd.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * 扫码主线程的消息处理：预览 -> 解码线程解码 -> 成功交给ZxingActivity.handleDecode，失败再取下一帧
 */
public final class CaptureActivityHandler extends Handler {
    private final ZxingActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureActivityHandler(ZxingActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode pass its check and begin the first
        // round.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // 预览时一直对焦
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            // In SUCCESS no new frames are requested, so scanning halts until a restart_preview
            // message arrives.
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            // 没解出来，取下一帧
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * Shuts down in order: mark DONE so late autofocus messages do nothing, stop the preview, tell
     * the decode looper to quit, wait for the thread to end, then drop any results it posted
     * before quitting.
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // 继续
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Only runs after a success, so repeated restart messages during an active scan do not stack
     * extra frame or focus requests.
     */
    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }
}
