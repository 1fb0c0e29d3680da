/*
 * Places the device on 福州路, opens the takeout list and waits for its location label before
 * pressing the map button. It then collects every marker of every overlay on the opened map. Each
 * marker becomes title@latitudeE6,longitudeE6, and the joined list must match the expected shops
 * in order.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 地图：外卖列表的地图按钮打开的地图页，把附近外卖商家作为覆盖物标在 MapView 上 */
@RunWith(RobolectricTestRunner.class)
public class ShopMapTest {

    @Rule
    public final TestSupport s = new TestSupport();

    @Test
    public void marksNearbyTakeoutShopsOnMap() throws Exception {
        s.placeDevice(31.2330, 121.4760, "福州路", "上海市黄浦区福州路 88 号");
        RestaurantsActivity list = open(RestaurantsActivity.class);
        TextView location = list.findViewById(R.id.location_tv);
        // The map button is pressed only after the list shows the placed location.
        waitFor(() -> "福州路".contentEquals(location.getText()));
        list.findViewById(R.id.startMap_ib).performClick();

        RestaurantMapActivity map = openNext(list, RestaurantMapActivity.class);
        MapView mapView = map.findViewById(R.id.bmapView);
        // Markers appear after the shops load, so an empty overlay list means not yet.
        waitFor(() -> !mapView.getOverlays().isEmpty());
        List<String> marks = new ArrayList<>();
        for (Overlay o : mapView.getOverlays()) {
            // Every overlay is cast to ItemizedOverlay, so any other overlay type fails the cast.
            ItemizedOverlay<?> items = (ItemizedOverlay<?>) o;
            for (int i = 0; i < items.size(); i++) {
                OverlayItem item = items.getItem(i);
                // Coordinates are in E6 units, degrees times 1,000,000: 31.2324 becomes 31232400.
                marks.add(item.getTitle() + "@" + item.getPoint().getLatitudeE6() + "," + item.getPoint().getLongitudeE6());
            }
        }
        // 送外卖（service_type 含 1）且在 3 km 内的商家，近的在前
        assertEquals("[老街面馆@31232400,121477700, 川味小厨@31236400,121463700]", marks.toString());
    }
}
