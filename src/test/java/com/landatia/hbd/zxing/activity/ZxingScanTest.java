/*
 * Feeds a made-up camera preview frame containing a QR code to ZxingActivity and checks which
 * screen it opens next. `scan` builds the activity and fires `surfaceCreated` so the camera
 * starts. It then reads the camera from the CameraManager singleton to get the preview size,
 * pushes the frame through the shadow camera's preview callback, and waits for the activity to
 * finish. Finally it pauses the activity and returns the intent it started. `frame` draws the code
 * into the luminance part of an NV21 buffer. The tests cover four codes: a table code, a pay-bill
 * code scanned from the pay-bill screen, a pay-bill code scanned under a shop's WiFi, and a
 * waiter's code whose order is first created on the stub server.
 */
package com.landatia.hbd.zxing.activity;

import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.landatia.hbd.PayBillActivity;
import com.landatia.hbd.PaybillPayActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.TestSupport;
import com.landatia.hbd.ToShopDetailActivity;
import com.landatia.hbd.model.ShopResponse;
import com.landatia.hbd.modul.toshop.activity.ToShopFirstAfterDetailActivity;
import com.landatia.hbd.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** 扫码：相机预览的一帧里是桌上/收银台/服务员的二维码，扫码页解出后向服务器取商家或订单并打开点餐页、买单页或订单 */
@RunWith(RobolectricTestRunner.class)
public class ZxingScanTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000061");

    @Before
    public void setUp() {
        // 设备能播放扫码成功的提示音
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @Test
    public void tableCodeOpensShopMenuAtThatTable() throws Exception {
        // 首页扫码按钮（不在商家 WiFi 下）打开扫码页时的 Bundle
        Intent scan = new Intent(s.app, ZxingActivity.class).putExtra(ZxingActivity.TO_ZXING, ZxingActivity.FROM_COMMON_ACT);
        // The QR text is a URL whose query part is JSON carrying the shop id and the table id.
        Intent next = scan(scan, "http://x.example/t?{\"shop_id\":2,\"table_id\":\"201\"}", ToShopDetailActivity.class);
        ShopResponse shop = (ShopResponse) next.getSerializableExtra("data");
        assertEquals("川味小厨", shop.getName());
        // The table id is a string "201" in the code and arrives in the shop as the int 201.
        assertEquals(201, shop.getTable_id());
        assertEquals("is_qcode_toshop", next.getStringExtra("is_qcode_toshop"));
    }

    @Test
    public void payBillCodeOpensShopPayment() throws Exception {
        // Entering from the pay-bill screen: clicking its QR entry starts the scan activity, and
        // `next` returns that intent.
        Activity payBill = open(PayBillActivity.class);
        payBill.findViewById(R.id.rl_paybill_qcode).performClick();
        Intent next = scan(next(payBill, ZxingActivity.class),
                "http://x.example/p?{\"shop_id\":1,\"type\":\"pay_bill\"}", PaybillPayActivity.class);
        assertEquals(1, next.getIntExtra("id", 0));
        assertEquals("老街面馆", next.getStringExtra("shopName"));
    }

    @Test
    public void payBillCodeOfTheShopOfThisWifiOpensShopPayment() throws Exception {
        // 在老街面馆的 WiFi 下，首页扫码页带着这家店；扫的是它的买单码
        Intent scan = new Intent(s.app, ZxingActivity.class).putExtra(ZxingActivity.TO_ZXING, ZxingActivity.FROM_COMMON_ACT)
                .putExtra("data", new Gson().fromJson(s.call("/v_4_app/catering/getShopInfoDetail", "shop_id", "1"), ShopResponse.class));
        Intent next = scan(scan, "http://x.example/p?{\"shop_id\":1,\"type\":\"pay_bill\"}", PaybillPayActivity.class);
        assertEquals(1, next.getIntExtra("id", 0));
    }

    @Test
    public void payWaiterCodeOpensThatOrder() throws Exception {
        // 服务员出示的付款码带订单号，扫码页按订单号后六位向服务器找本人的这张单
        String orderId = s.call("/v_4_app/catering/addShopOrder", "shop_id", "2", "order_content",
                "[{\"food_id\":2002,\"food_price\":32,\"food_num\":1}]").getAsJsonObject().get("order_id").getAsString();
        Intent scan = new Intent(s.app, ZxingActivity.class).putExtra(ZxingActivity.TO_ZXING, ZxingActivity.FROM_COMMON_ACT);
        Intent next = scan(scan, "http://x.example/w?{\"shop_id\":2,\"order_id\":\"" + orderId + "\",\"type\":\"pay_waiter\"}",
                ToShopFirstAfterDetailActivity.class);
        assertEquals(orderId, next.getStringExtra("data"));
    }

    /** 打开扫码页，预览 Surface 建好（系统回调）后相机开始取帧，送入一帧 text 的二维码，返回扫码页接着打开的画面 */
    private Intent scan(Intent intent, String text, Class<?> expected) throws Exception {
        // `setup` moves the activity through create, start and resume.
        ActivityController<ZxingActivity> controller = Robolectric.buildActivity(ZxingActivity.class, intent).setup();
        final ZxingActivity zxing = controller.get();
        SurfaceView preview = zxing.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not create a surface on its own, so each registered callback is
        // told directly. Without this the camera never starts previewing.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // The camera is read from CameraManager's private field to learn the preview size actually
        // chosen.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the preview size so the decoder reads it with the right
        // dimensions.
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        // Finishing marks that the scan page has decoded the code and started the next screen.
        waitFor(zxing::isFinishing);
        controller.pause(); // 关相机、停解码线程
        return next(zxing, expected);
    }

    /** 预览帧（NV21，亮度在前）：白底，正中是 text 的二维码 */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code takes two thirds of the shorter edge; for a 640×480 preview that is a 320-pixel
        // square.
        int side = Math.min(width, height) * 2 / 3;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.MARGIN, 2));
        // NV21 holds width×height luminance bytes followed by half as many chroma bytes; 640×480
        // gives 460800.
        byte[] data = new byte[width * height * 3 / 2];
        // Filling with 0xff makes the whole luminance plane white before the code is drawn.
        Arrays.fill(data, (byte) 0xff);
        // Offsets that centre the square; for 640×480 with side 320, left is 160 and top is 80.
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) {
                    // Dark modules become luminance 0, addressed row by row as (row × width) +
                    // column.
                    data[(top + y) * width + left + x] = 0;
                }
            }
        }
        return data;
    }
}
