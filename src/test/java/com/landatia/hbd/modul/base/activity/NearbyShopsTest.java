package com.landatia.hbd.modul.base.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.ShopTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 附近店铺：首页“餐饮”打开的列表按设备位置由近到远列出替身服务器的餐厅 */
@RunWith(RobolectricTestRunner.class)
public class NearbyShopsTest {

    private final ShopTestSupport s = new ShopTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void listsRestaurantsNearestFirst() throws Exception {
        s.placeDevice(31.2360, 121.4650, "九江路", "上海市黄浦区九江路 200 号");
        // 与 HomePageFragment 点“餐饮”时的 Bundle 相同
        Intent intent = new Intent(s.app, FindShopList.class)
                .putExtra("category_id", 1).putExtra("category_name", "餐饮");
        FindShopList activity = Robolectric.buildActivity(FindShopList.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.listView);
        ShopTestSupport.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        assertEquals("九江路", ((TextView) activity.findViewById(R.id.location_tv)).getText().toString());
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.home_recomm_name_tx)).getText() + " "
                    + ((TextView) row.findViewById(R.id.home_recomm_distance_tx)).getText());
        }
        assertEquals("[川味小厨 131m, 老街面馆 1.3km, 海港酒楼 3.0km]", rows.toString());
    }
}
