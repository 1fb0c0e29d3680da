/*
 * Checks that the entertainment and life-services screens, with the device placed on 云南中路, list
 * nearby shops as name-and-distance rows, nearest first. Both screens are measured from the same
 * placed position.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.list;
import static com.landatia.hbd.TestSupport.openNearby;
import static com.landatia.hbd.TestSupport.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 休闲娱乐与生活服务：按设备位置由近到远列出 3km 内的娱乐商家、生活服务商家 */
@RunWith(RobolectricTestRunner.class)
public class EntertainmentListTest {

    @Rule
    public final TestSupport s = new TestSupport();

    /**
     * Opens the screen and asserts its location label shows the placed street. It then joins each
     * row's name and distance cells into one list string, so a single comparison covers order and
     * values.
     */
    private static String nearby(Class<? extends Activity> screen) throws InterruptedException {
        Activity a = openNearby(screen);
        assertEquals("云南中路", ((TextView) a.findViewById(R.id.location_tv)).getText().toString());
        return rows(list(a), R.id.shopName_tv, R.id.distance_tv).toString();
    }

    @Test
    public void listsShopsNearestFirst() throws Exception {
        s.placeDevice(31.2300, 121.4750, "云南中路", "上海市黄浦区云南中路 1 号");
        assertEquals("[星光 KTV 985m, 绿茵高尔夫练习场 2.7km]", nearby(EntertainmentActivity.class));
        assertEquals("[洁净洗衣 473m, 到家家政 1.4km]", nearby(LifeServicesActivity.class));
    }
}
