package com.landatia.hbd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.landatia.hbd.server.HbdServer;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** 附近/地图/扫码测试共用：服务器替身，设备位置（定位替身读 LocationManager，地址由 Geocoder 给出），等主线程回调 */
public final class ShopTestSupport {

    public final HbdServer server = new HbdServer();
    public final Context app = RuntimeEnvironment.getApplication();

    public void start() throws Exception {
        System.setProperty("hbd.server", server.start());
    }

    public void stop() {
        server.stop();
        System.clearProperty("hbd.server");
        LocationClient.setGeocoder(null);
    }

    /** 设备的 GPS 位置与该处的街道地址 */
    public void placeDevice(double latitude, double longitude, String street, String addressLine) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Address address = new Address(Locale.CHINA);
        address.setLocality("上海市");
        address.setThoroughfare(street);
        address.setAddressLine(0, addressLine);
        Geocoder geocoder = new Geocoder(app);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        LocationClient.setGeocoder(geocoder);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
