package com.landatia.hbd.modul.base.activity;

import static com.landatia.hbd.TestSupport.count;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.rows;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.R;
import com.landatia.hbd.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 附近店铺：首页“餐饮”打开的列表按设备位置由近到远列出替身服务器的餐厅 */
@RunWith(RobolectricTestRunner.class)
public class NearbyShopsTest {

    @Rule
    public final TestSupport s = new TestSupport();

    @Test
    public void listsRestaurantsNearestFirst() throws Exception {
        s.placeDevice(31.2360, 121.4650, "九江路", "上海市黄浦区九江路 200 号");
        // 与 HomePageFragment 点“餐饮”时的 Bundle 相同
        FindShopList activity = open(FindShopList.class, new Intent(s.app, FindShopList.class)
                .putExtra("category_id", 1).putExtra("category_name", "餐饮"));
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> count(list) > 0);

        assertEquals("九江路", ((TextView) activity.findViewById(R.id.location_tv)).getText().toString());
        assertEquals("[川味小厨 131m, 老街面馆 1.3km, 海港酒楼 3.0km]",
                rows(list, R.id.home_recomm_name_tx, R.id.home_recomm_distance_tx).toString());
    }
}
