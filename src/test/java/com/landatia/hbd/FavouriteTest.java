package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.count;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.model.ShopResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 收藏：商家详情点收藏 -> 我的收藏列出它；再点一次取消 -> 收藏列表随广播刷新后不再有它。
 * 餐厅的两个详情页（RestaurantDetailActivity、ToShopDetailActivity）里没有接上收藏按钮，故用超市详情页 ShopDetailActivity。 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000011");

    @Test
    public void favouriteShowsInMyCollectAndUnfavouriteRemovesIt() throws Exception {
        ShopDetailActivity detail = open(ShopDetailActivity.class, s.withShop(ShopDetailActivity.class, 4));
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        waitFor(() -> "便民超市".equals(title.getText().toString()));
        detail.findViewById(R.id.ib_collect).performClick();

        MyCollectActivity collect = open(MyCollectActivity.class);
        ListView list = (ListView) collect.findViewById(R.id.listView);
        waitFor(() -> count(list) == 1);
        ShopResponse fav = (ShopResponse) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("便民超市", fav.getName());
        assertEquals(4, fav.getCollect_type());

        detail.findViewById(R.id.ib_collect).performClick();
        waitFor(() -> count(list) == 0);
    }
}
