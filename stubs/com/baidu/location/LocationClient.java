// Stand-in for Baidu's location SDK: the device's position read from Android's LocationManager (newest last known
// fix of any provider), its address from android.location.Geocoder where it answers, handed to the registered
// listeners on the main thread after start() and each requestLocation(), then every scanSpan ms (when the option's
// scanSpan is 1000 or more) until stop(), as the SDK does. A test may hand in the
// Geocoder to ask (setGeocoder), since Robolectric's Geocoder answers per instance.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static volatile Geocoder testGeocoder;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Runnable deliver = new Runnable() {
        public void run() {
            handler.removeCallbacks(this);
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    // 仅供测试调用：null 时用 new Geocoder(context)
    public static void setGeocoder(Geocoder geocoder) {
        testGeocoder = geocoder;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    // 0: 已发起定位, 1: 未start
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(deliver);
        return 0;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限：与SDK一样回调定位失败
        }
        if (best == null) {
            return result;
        }
        // These are Android's WGS-84 coordinates, copied as they are; Baidu's SDK converts to the
        // option's coorType (gcj02 by default), but this stub never does.
        result.setLatitude(best.getLatitude());
        result.setLongitude(best.getLongitude());
        result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation
                : BDLocation.TypeNetWorkLocation);
        if (Geocoder.isPresent()) {
            try {
                Geocoder geocoder = testGeocoder != null ? testGeocoder : new Geocoder(context);
                List<Address> list = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    result.setCity(a.getLocality());
                    result.setStreet(a.getThoroughfare());
                    result.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : join(a));
                }
            } catch (IOException e) {
                // 地址解析失败：地址字段留空
            }
        }
        return result;
    }

    // 国家+省+市+区+街道+门牌，SDK的addrStr格式
    private static String join(Address a) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{a.getCountryName(), a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                a.getThoroughfare(), a.getSubThoroughfare()}) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
