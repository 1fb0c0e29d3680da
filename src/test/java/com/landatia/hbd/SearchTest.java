/*
 * Opens keyword search with a longitude and latitude as extras and types 牛肉. It waits for the
 * suggestion list to show at least one entry and checks that the first is 红烧牛肉面. Clicking that
 * suggestion must list exactly one shop, 老街面馆.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.count;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.landatia.hbd.model.ShopResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 搜索：输入关键字 -> 服务器给出联想词 -> 点一条 -> 列出匹配的商家 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final TestSupport s = new TestSupport();

    @Test
    public void keywordSuggestsAndListsMatchingShops() throws Exception {
        // 同 HomePageFragment：带上当前经纬度
        KeywordsSearchActivity a = open(KeywordsSearchActivity.class, new Intent(s.app, KeywordsSearchActivity.class)
                .putExtra("mLongitude", 121.4757).putExtra("mLatitude", 31.2274));
        type(a, R.id.search_bar_search_et, "牛肉");
        ListView suggest = (ListView) a.findViewById(R.id.keyword_search_lv);
        // Suggestions arrive after typing, so item 0 is read only once the list is visible and
        // non-empty.
        waitFor(() -> suggest.getVisibility() == View.VISIBLE && suggest.getAdapter().getCount() > 0);
        assertEquals("红烧牛肉面", suggest.getAdapter().getItem(0));

        suggest.performItemClick(null, 0, 0);
        ListView shops = (ListView) a.findViewById(R.id.listView);
        // Waits for any result first, then asserts the exact count.
        waitFor(() -> count(shops) > 0);
        // 只有老街面馆卖红烧牛肉面
        assertEquals(1, count(shops));
        assertEquals("老街面馆", ((ShopResponse) shops.getItemAtPosition(shops.getHeaderViewsCount())).getName());
    }
}
