package com.landatia.hbd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.model.ShopResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 收藏：商家详情点收藏 -> 我的收藏列出它；再点一次取消 -> 收藏列表随广播刷新后不再有它。
 * 餐厅的两个详情页（RestaurantDetailActivity、ToShopDetailActivity）里没有接上收藏按钮，故用超市详情页 ShopDetailActivity。 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    private final OrderTestSupport s = new OrderTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
        s.login("13800000011");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static int rows(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    @Test
    public void favouriteShowsInMyCollectAndUnfavouriteRemovesIt() throws Exception {
        Intent start = new Intent(s.app, ShopDetailActivity.class).putExtra("data", s.shop(4));
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, start).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        OrderTestSupport.waitFor(() -> "便民超市".equals(title.getText().toString()));
        detail.findViewById(R.id.ib_collect).performClick();

        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ListView list = (ListView) collect.findViewById(R.id.listView);
        OrderTestSupport.waitFor(() -> rows(list) == 1);
        ShopResponse fav = (ShopResponse) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("便民超市", fav.getName());
        assertEquals(4, fav.getCollect_type());

        detail.findViewById(R.id.ib_collect).performClick();
        OrderTestSupport.waitFor(() -> rows(list) == 0);
    }
}
