/*
 * Covers marking a shop as a favourite from two entry points and watching the my-favourites list
 * follow each click. The first test starts from a supermarket detail page and also filters the
 * list by type. The second starts from the home screen's food entry and also checks the collect
 * icon and the success toast. Both keep the originating page open, so a second click on its
 * collect button unfavourites the shop. The favourites list, still on screen, must then drop to
 * zero by itself.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.count;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.profile;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.model.ShopResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 收藏：超市详情页、或从首页“美食”进的商家简介点收藏 -> 我的收藏列出它；再点一次取消 -> 收藏列表随广播刷新后不再有它 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    /**
     * Tests run as this account, whose favourites list is the one opened below.
     */
    @Rule
    public final TestSupport s = new TestSupport().as("13800000011");

    @Test
    public void favouriteShowsInMyCollectAndUnfavouriteRemovesIt() throws Exception {
        ShopDetailActivity detail = open(ShopDetailActivity.class, s.withShop(ShopDetailActivity.class, 4));
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        // Waits for the shop name before clicking collect, so the click acts on the loaded shop 4.
        waitFor(() -> "便民超市".equals(title.getText().toString()));
        detail.findViewById(R.id.ib_collect).performClick();

        MyCollectActivity collect = open(MyCollectActivity.class);
        ListView list = (ListView) collect.findViewById(R.id.listView);
        waitFor(() -> count(list) == 1);
        // Data items come after any header rows, so index getHeaderViewsCount() is the first real
        // favourite.
        ShopResponse fav = (ShopResponse) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("便民超市", fav.getName());
        assertEquals(4, fav.getCollect_type());
        // 按类型看：餐厅里没有这家超市，商超里有
        chooseType(collect, 1);
        waitFor(() -> count(list) == 0);
        // Type 1 shows the label 餐厅 and hides the supermarket; choosing type 4, the supermarket's
        // collect type, brings it back.
        assertEquals("餐厅", ((TextView) collect.findViewById(R.id.tvFrom)).getText().toString());
        chooseType(collect, 4);
        waitFor(() -> count(list) == 1);

        // A second click on the still-open detail page unfavourites the shop, and the list already
        // on screen must empty without being reopened.
        detail.findViewById(R.id.ib_collect).performClick();
        waitFor(() -> count(list) == 0);
    }

    @Test
    public void favouriteFromShopProfileShowsInMyCollectAndUnfavouriteRemovesIt() throws Exception {
        s.placeDevice(31.2325, 121.4778, "福州路", "上海市黄浦区福州路 100 号");
        MainActivity main = open(MainActivity.class);
        ShopProfileActivity profile = profile(main, R.id.tv_main_test_food, "老街面馆");
        ImageView fav = (ImageView) profile.findViewById(R.id.ib_collect);
        // The drawable's source resource shows the state: collect_ic before the click,
        // collect_ic_selected after it succeeds.
        assertEquals(R.drawable.collect_ic, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        waitFor(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.collect_ic_selected);
        assertEquals(profile.getString(R.string.successful_operation), ShadowToast.getTextOfLatestToast());

        // 首页的“收藏”
        main.findViewById(R.id.ll_item_main_test_collection).performClick();
        MyCollectActivity collect = openNext(main, MyCollectActivity.class);
        ListView list = (ListView) collect.findViewById(R.id.listView);
        waitFor(() -> count(list) == 1);
        ShopResponse shown = (ShopResponse) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("老街面馆", shown.getName());
        // A shop reached from the food entry is stored with collect type 1, unlike the
        // supermarket's 4.
        assertEquals(1, shown.getCollect_type());

        fav.performClick();
        waitFor(() -> count(list) == 0);
        // Unfavouriting puts the icon back to collect_ic.
        assertEquals(R.drawable.collect_ic, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    /** 收藏页“全部”一栏选第 position 种类型 */
    private void chooseType(MyCollectActivity collect, int position) throws InterruptedException {
        // Opens the type popup from the 全部 label, then clicks the row at position in its list;
        // position is also passed as the item id.
        collect.findViewById(R.id.tvFrom).performClick();
        ((ListView) s.popup().findViewById(R.id.shop_detail_choose_list)).performItemClick(null, position, position);
    }
}
