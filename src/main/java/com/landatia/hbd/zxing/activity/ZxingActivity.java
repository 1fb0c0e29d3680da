/*
 * Scans QR codes with the camera and turns each decoded text into navigation or a server lookup,
 * depending on which screen opened the scanner. The surface callbacks and the lifecycle methods
 * together decide when the camera opens: it opens only once a preview surface exists, and it
 * closes on pause. handleDecode parses the text after the first "?" as JSON and then branches on
 * the code's type and on mFromSign. It either starts another screen directly or fires one of four
 * tagged requests. All request results come back to onResponse and onFailure, where the tag picks
 * the follow-up screen or the result handed back.
 */
package com.landatia.hbd.zxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.landatia.hbd.PaybillPayActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.ToShopDetailActivity;
import com.landatia.hbd.biz.NoShopUrlBiz;
import com.landatia.hbd.biz.PayBillBiz;
import com.landatia.hbd.biz.ShopBiz;
import com.landatia.hbd.model.DeskResponse;
import com.landatia.hbd.model.PayBillRecord;
import com.landatia.hbd.model.QrcodeShopResponse;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.hbd.zxing.camera.CameraManager;
import com.landatia.hbd.zxing.decoding.CaptureActivityHandler;
import com.landatia.hbd.zxing.decoding.InactivityTimer;
import com.landatia.hbd.zxing.view.ViewfinderView;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.ToastUtil;

import java.io.IOException;
import java.util.Vector;

public final class ZxingActivity extends BaseActivity implements SurfaceHolder.Callback, OnHttpListener{

    private static final String TO_PAYWAITER = "pay_waiter";
    private static final String TO_PAYBILL = "pay_bill";
    /**
     * Bundle key under which the opening screen passes one of the FROM_* values below; it is read
     * into mFromSign in initialize.
     */
    public static final String TO_ZXING = "to_zxing";
    public static final int FROM_COMMON_ACT = 1;
    public static final int FROM_PAYBILL_SHOPS = 2;
    public static final int FROM_SEL_TABLE = 3;

    /**
     * Request tags passed to the business objects, which report back with the same number so
     * onResponse can tell the replies apart; the order lookup uses the literal 111.
     */
    private static final int REQUEST_GET_BASE_SHOPINFO = 3;
    private static final int REQUEST_GET_QCODE_SHOPINFO = 5;
    private static final int REQUEST_GET_TABLE_INFO = 6;

    /**
     * Applied to both left and right channels of the beep player, so the beep plays at a tenth of
     * full volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;


    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;	//扫描框所在视图
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
     * camera can open at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private ShopBiz mShopBiz;
    private ShopResponse mShopResponse;
    /**
     * Table and order ids from the most recent scan; table_id is later copied onto the shop
     * fetched in onResponse.
     */
    private String table_id;
    private QrcodeShopResponse mqrshopResp;
    private PayBillBiz mPaybillBiz;
    private String order_id;
    private String type;
    /**
     * Stays 0 when the TO_ZXING extra is missing, and then no branch of the switch in handleDecode
     * matches, so a scan with no waiter-pay order does nothing further.
     */
    private int mFromSign;
    private PayBillRecord mPaybillResp;

    /**
     * Kept as a field so the camera-failure dialog is built and shown only the first time back()
     * fires on this instance.
     */
    private AlertDialog.Builder alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState, String name) {
        setContentView(R.layout.activity_zxing);
        //初始化相机类
        CameraManager.init(getApplication());
    }

    @Override
    protected void findView() {
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // The viewfinder reports camera trouble through this callback; the non-cancelable dialog
        // leaves the user only the button, which closes the scanner.
        viewfinderView.setBackError(new ViewfinderView.BackError() {

            @Override
            public void back() {
                if (alertDialog == null) {
                    alertDialog = new AlertDialog.Builder(ZxingActivity.this);
                    alertDialog.setTitle("温馨提示");
                    alertDialog.setMessage("开启相机失败,请到系统设置或者360安全卫士等管理软件开启相机权限。");
                    alertDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            finish();
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.create().show();
                }
            }
        });
    }

    @Override
    protected void initialize() {
        mPaybillBiz = new PayBillBiz(this);
        mPaybillBiz.setHttpListener(this);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        mShopBiz = new ShopBiz(this);
        mShopBiz.setHttpListener(this);
        Bundle bundle = getIntent().getExtras();

        // The optional "data" extra carries the shop the user came from; FROM_COMMON_ACT scans
        // compare their shop id with it.
        if (bundle!=null && bundle.containsKey(("data"))) {
            mShopResponse = (ShopResponse) bundle.getSerializable("data");
        }

        if (bundle != null && bundle.containsKey(TO_ZXING)) {
            mFromSign = bundle.getInt(TO_ZXING);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera reopens right away; otherwise registering
        // the callback defers initCamera to surfaceCreated.
        if (hasSurface)
        {
            initCamera(surfaceHolder);
        }
        else
        {
            surfaceHolder.addCallback(this); //设置回调
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Reset on every resume before any new CaptureActivityHandler is built, so each handler
        // starts from null formats and charset.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off; vibration stays on in all modes.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is quit and dropped before the camera closes, so that initCamera builds a
        // fresh one after the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();

        super.onDestroy();
    }

    /**
     * 处理扫描结果
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Tells the inactivity timer a scan happened, then gives beep and vibration feedback
        // before parsing.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        if (TextUtils.isEmpty(resultString)) {
        } else {
            try {
                Gson gson = new GsonBuilder().create();
                // Only the text after the first "?" is parsed; for "x?{...}" Gson gets "{...}",
                // and with no "?" indexOf gives -1, so the whole text is parsed. Any exception in
                // this block, including bad JSON, lands in the catch below.
                Object obj = gson.fromJson(
                        resultString.substring(resultString.indexOf("?") + 1, resultString.length()),
                        QrcodeShopResponse.class);
                if (obj instanceof QrcodeShopResponse) {
                    QrcodeShopResponse qrshopResp = (QrcodeShopResponse) obj;
                    mqrshopResp = qrshopResp;
                    Bundle bundle = new Bundle();
                    table_id = qrshopResp.getTable_id();
                    order_id = qrshopResp.getOrder_id();

                    if (order_id != null && TO_PAYWAITER.equals(qrshopResp.getType())) {
                        //按订单号后6位查询订单
                        String order_sn = order_id.substring(order_id.length() - 6, order_id.length());
                        mPaybillBiz.addRequestCode(111);
                        mPaybillBiz.getOrderByNumber(order_sn);
                    } else {
                        //跳到其他页面
                        switch (mFromSign) {
                            case FROM_COMMON_ACT:
                                // A scan for the same point-of-sale shop the user came from, when
                                // it is not a bill-pay code, skips the network and opens the shop
                                // page with the scanned table set.
                                if (mShopResponse != null && mShopResponse.isPos_state()
                                        && mShopResponse.getId() == qrshopResp.getShop_id()
                                        && !TO_PAYBILL.equals(qrshopResp.getType())) {

                                    if (!TextUtils.isEmpty(qrshopResp.getTable_id())) {
                                        mShopResponse.setTable_id(Integer.valueOf(qrshopResp.getTable_id()));
                                    }
                                    bundle.putString("is_qcode_toshop", "is_qcode_toshop");
                                    bundle.putSerializable("data", mShopResponse);
                                    startIntent(ToShopDetailActivity.class, bundle);
                                    finish();
                                } else if (mShopResponse != null && mShopResponse.getId() != qrshopResp.getShop_id()) {
                                    mShopBiz.addRequestCode(REQUEST_GET_BASE_SHOPINFO);
                                    mShopBiz.getBaseShopInfo(qrshopResp.getShop_id());
                                } else {
                                    mShopBiz.addRequestCode(REQUEST_GET_BASE_SHOPINFO);
                                    mShopBiz.getBaseShopInfo(qrshopResp.getShop_id());
                                }
                                break;
                            case FROM_PAYBILL_SHOPS:
                                if (qrshopResp != null) {
                                    // A fresh PayBillBiz is used here, still reporting to this
                                    // activity with the REQUEST_GET_QCODE_SHOPINFO tag.
                                    PayBillBiz mPayBiz = new PayBillBiz(this);
                                    mPayBiz.setHttpListener(this);
                                    mPayBiz.addRequestCode(REQUEST_GET_QCODE_SHOPINFO);
                                    mPayBiz.getQcodeShopInfo(qrshopResp.getShop_id());
                                }
                                break;
                            case FROM_SEL_TABLE:
                                if (qrshopResp != null) {
                                    // When picking a table, bill-pay codes are rejected; other
                                    // codes fetch the table, which onResponse returns as this
                                    // activity's result.
                                    if (qrshopResp.getType() != null && TO_PAYBILL.equals(qrshopResp.getType())) {
                                        ToastUtil.show(this, "请扫码正确二维码");
                                    } else {
                                        NoShopUrlBiz noShopUrlBiz = new NoShopUrlBiz(this);
                                        noShopUrlBiz.setHttpListener(this);
                                        noShopUrlBiz.addRequestCode(REQUEST_GET_TABLE_INFO);
                                        noShopUrlBiz.getTableInfo(mqrshopResp.getTable_id());
                                    }
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Reached when the text is not a parsable shop code; the two fixed strings get
                // their own message and everything else gets a generic one.
                if(resultString.equals("http://admin.app.example/app/version/upload") ||
                        resultString.equals("https://itunes.apple.com/us/app/example-app/id000000000?l=zh&ls=1&mt=8")) {
                    ToastUtil.show(this, "您已下载红板凳，请分享给其他好友去下载吧");
                } else {
                    ToastUtil.show(this, "您的二维码不属于红板凳哦");
                }

            }

        }
    }

    /**
     * Errors opening the driver are swallowed, leaving the preview blank and handler null; the
     * handler is created only after the driver opened.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if the callback arrives while a surface is
        // already recorded.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        // Builds the player at most once; if preparing it fails, mediaPlayer goes back to null and
        // playBeepSoundAndVibrate simply skips the sound.
        if (playBeep && mediaPlayer == null) {

            // 指定声音从扬声器广播出来
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed once the player has its data source; the player does
                // not need it after that.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each beep so the next start() plays the sound from its beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onResponse(Object response, int requestCode) {
        switch (requestCode) {
            // Whatever the reply holds, the scanner finishes after this branch. Toasts cover a
            // closed shop or a shop with no network; otherwise a bill-pay scan opens the payment
            // page and any other scan opens the shop page.
            case REQUEST_GET_BASE_SHOPINFO:
                if (response instanceof ShopResponse) {
                    ShopResponse bean = (ShopResponse) response;
                    if (!bean.isOpen()) {
                        ToastUtil.show(this, R.string.closing_prompt);
                    } else {
                        if (!bean.isPos_state()) {
                            ToastUtil.show(this, R.string.hint_no_network);
                        } else {
                            if (!TextUtils.isEmpty(table_id)) {
                                // Carries the scanned table onto the fetched shop so the shop page
                                // knows which table was scanned.
                                bean.setTable_id(Integer.valueOf(table_id));
                            }
                            if (mqrshopResp!=null && TO_PAYBILL.equals(mqrshopResp.getType())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("is_qcode_topaybill", "is_qcode_topaybill");
                                bundle.putSerializable("data", mqrshopResp);
                                bundle.putInt("id", bean.getId());
                                bundle.putString("shopName", bean.getName());
                                bundle.putString("shopLogo", bean.getLogo());
                                bundle.putString("shopAddress", bean.getAddress());
                                startIntent(PaybillPayActivity.class, bundle);

                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", bean);
                                bundle.putString("is_qcode_toshop", "is_qcode_toshop");
                                startIntent(ToShopDetailActivity.class, bundle);
                            }
                        }
                    }
                }
                finish();
                break;
            // Only a bill-pay scan goes to payment and closes the scanner; other types get a toast
            // and the scanner stays open.
            case REQUEST_GET_QCODE_SHOPINFO:
                if (response instanceof QrcodeShopResponse) {
                    QrcodeShopResponse bean = (QrcodeShopResponse) response;
                    if (mqrshopResp!=null && TO_PAYBILL.equals(mqrshopResp.getType())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("is_qcode_topaybill", "is_qcode_topaybill");
                        bundle.putSerializable("data", mqrshopResp);
                        bundle.putInt("id", bean.getShop_id());
                        bundle.putString("shopName", bean.getShop_name());
                        bundle.putString("shopLogo", bean.getLogo());
                        bundle.putString("shopAddress", bean.getAddress());
                        startIntent(PaybillPayActivity.class, bundle);
                        finish();
                    } else {
                        ToastUtil.show(this, "请扫码正确二维码");
                    }
                }
                break;
            // The table reply is returned with RESULT_OK in a "data" extra; the scanner finishes
            // even when mqrshopResp is null and nothing was set.
            case REQUEST_GET_TABLE_INFO:
                if (mqrshopResp != null) {
                    DeskResponse deskRes = (DeskResponse) response;
                    Bundle bundleToSelTable = new Bundle();
                    bundleToSelTable.putSerializable("data", deskRes);
                    Intent intent = new Intent();
                    intent.putExtras(bundleToSelTable);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            // Reply to the six-character order lookup from handleDecode; the found order's full id
            // opens the order detail page.
            case 111:
                if (response instanceof PayBillRecord) {
                    mPaybillResp = (PayBillRecord) response;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", mPaybillResp.getOrder_id());
                    startIntent(ToShopFirstAfterDetailActivity.class, bundle);
                }
                finish();
                break;
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Every failure shows the server message, but only a failed order lookup closes the
        // scanner; the other request types leave it open.
        ToastUtil.show(this, msg);
        switch (requestCode) {
            case 111:
                finish();
                break;
        }
    }
}
