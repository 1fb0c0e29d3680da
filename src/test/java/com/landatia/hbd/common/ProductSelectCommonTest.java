/*
 * Exercises the shared ProductSelectCommon cart the way the shop screens use it. `click` copies
 * the add/minus buttons: it reads the saved count, adds the delta and writes the result back.
 * `total` sums item count and amount for one shop and order type. The tests check four things:
 * items at zero drop out, server price updates change the total, each clearing method removes only
 * its own entries, and other shops and order types are left intact. `clearMemoryCache` runs before
 * each test, as the detail screen does when it opens.
 */
package com.landatia.hbd.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.landatia.hbd.db.DBProductInfo;
import com.landatia.hbd.db.SPreferenceConfig;
import com.landatia.hbd.model.CaterExInfo;
import com.landatia.hbd.model.CommodityResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** 购物车：各商家、各点单类型分开保存 */
@RunWith(RobolectricTestRunner.class)
public class ProductSelectCommonTest {

    /**
     * Taken from `getInstance`, so the same object is used across tests; setUp clears its memory
     * cache each time.
     */
    private ProductSelectCommon cart;

    @Before
    public void setUp() {
        cart = ProductSelectCommon.getInstance(RuntimeEnvironment.getApplication());
        cart.clearMemoryCache(); // 像 RestaurantDetailActivity.findView
    }

    /**
     * Entries are kept per shop id and operate type and keyed by item id; name and price are what
     * `total` and `getCommodityList` read back.
     */
    private static CommodityResponse food(String shopId, int type, String id, float price) {
        CommodityResponse bean = new CommodityResponse();
        bean.setShop_id(shopId);
        bean.setOperate_type(type);
        bean.setId(id);
        bean.setFood_name("菜" + id);
        bean.setPrice(price);
        return bean;
    }

    /** ShopFoodAdapter 的加/减按钮 */
    private void click(CommodityResponse bean, int delta) {
        // `getBuyNum` gives the saved entries for the bean's shop and type, keyed by item id; a
        // missing entry counts as 0.
        CommodityResponse saved = cart.getBuyNum(bean).get(bean.getId());
        bean.setBuyNumber((saved == null ? 0 : saved.getBuyNumber()) + delta);
        cart.updateBuyNum(bean);
    }

    /** RestaurantDetailActivity.getTotal：{件数, 金额} */
    private float[] total(String shopId, int type) {
        float number = 0, price = 0;
        // A probe bean with an empty id and price 0 only selects the shop and type to sum.
        for (Map.Entry<String, CommodityResponse> e : cart.getBuyNum(food(shopId, type, "", 0)).entrySet()) {
            number += e.getValue().getBuyNumber();
            // For example, rice 2 × 2.5 + soup 1 × 8 gives 13 for 3 items.
            price += e.getValue().getPrice() * e.getValue().getBuyNumber();
        }
        return new float[]{number, price};
    }

    @Test
    public void addRemoveCountAndTotal() {
        CommodityResponse rice = food("901", 1, "11", 2.5f), soup = food("901", 1, "12", 8f);
        click(rice, 1);
        click(rice, 1);
        click(soup, 1);
        assertEquals(3f, total("901", 1)[0], 0);
        assertEquals(13f, total("901", 1)[1], 0.001);
        // Soup goes from 1 to 0, leaving only the 2 rice: 2 items, 2 × 2.5 = 5.
        click(soup, -1); // 减到0：不再算在已点里
        assertEquals(2f, total("901", 1)[0], 0);
        assertEquals(5f, total("901", 1)[1], 0.001);
        assertEquals(1, cart.getCommodityList(rice).size());
        assertEquals("菜11", cart.getCommodityList(rice).get(0).getFood_name());
        // 下单时服务器返回新价格（result_list 以 food_id 标明商品）
        CommodityResponse changed = new Gson().fromJson("{\"food_id\":\"11\",\"shop_id\":\"901\",\"price\":3}", CommodityResponse.class);
        // Passes 1, the same operate type the rice was added under; the new price of 3 × 2 rice
        // gives 6.
        cart.batchUpdatePrice(Arrays.asList(changed), 1);
        assertEquals(6f, total("901", 1)[1], 0.001);
    }

    @Test
    public void clearingKeepsOtherShopsAndTypes() {
        // `a` and `toShop` share shop 902 and item id 21 but differ in operate type; `other` is in
        // a different shop.
        CommodityResponse a = food("902", 1, "21", 5f), toShop = food("902", 2, "21", 5f), other = food("903", 1, "31", 7f);
        click(a, 1);
        click(toShop, 2);
        click(other, 1);
        CaterExInfo info = new CaterExInfo();
        info.setTableName("A3");
        // The table extension info is attached to shop 902 under type 2 only.
        cart.updateCaterEx(toShop, info);

        // Clearing shop 902, type 1 with CLEAR_ALL leaves type 2 (2 items) and shop 903 (1 item)
        // untouched.
        cart.clearUserSelect("902", 1, DBProductInfo.CLEAR_ALL_CATER_FLAG); // RestaurantDetailActivity 清空购物车
        assertTrue(cart.getBuyNum(a).isEmpty());
        assertEquals(2f, total("902", 2)[0], 0);
        assertEquals(1f, total("903", 1)[0], 0);

        // CLEAR_ONLY_CATEREX drops the table info but keeps the two type-2 items.
        cart.clearUserSelect("902", 2, DBProductInfo.CLEAR_ONLY_CATEREX_FLAG); // 只清扩展信息
        assertNull(cart.getCaterExtraInfo(toShop));
        assertEquals(2f, total("902", 2)[0], 0);

        cart.clearBuyNum(other); // 删除一个商品
        assertTrue(cart.getBuyNum(other).isEmpty());

        // 退出登录：清空该用户的全部点单
        new SPreferenceConfig(RuntimeEnvironment.getApplication()).setUserId("77");
        CommodityResponse mine = food("904", 1, "41", 1f);
        click(mine, 1);
        assertEquals(1f, total("904", 1)[0], 0);
        cart.clearUserSelect("77");
        assertTrue(cart.getBuyNum(mine).isEmpty());
    }
}
