package com.landatia.hbd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.landatia.hbd.model.ShopResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 搜索：输入关键字 -> 服务器给出联想词 -> 点一条 -> 列出匹配的商家 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final OrderTestSupport s = new OrderTestSupport();

    @Before
    public void setUp() throws Exception {
        s.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void keywordSuggestsAndListsMatchingShops() throws Exception {
        // 同 HomePageFragment：带上当前经纬度
        Intent start = new Intent(s.app, KeywordsSearchActivity.class)
                .putExtra("mLongitude", 121.4757).putExtra("mLatitude", 31.2274);
        KeywordsSearchActivity a = Robolectric.buildActivity(KeywordsSearchActivity.class, start).setup().get();
        ((EditText) a.findViewById(R.id.search_bar_search_et)).setText("牛肉");
        ListView suggest = (ListView) a.findViewById(R.id.keyword_search_lv);
        OrderTestSupport.waitFor(() -> suggest.getVisibility() == View.VISIBLE && suggest.getAdapter().getCount() > 0);
        assertEquals("红烧牛肉面", suggest.getAdapter().getItem(0));

        suggest.performItemClick(null, 0, 0);
        ListView shops = (ListView) a.findViewById(R.id.listView);
        OrderTestSupport.waitFor(() -> shops.getAdapter().getCount() > 1);
        // 列表带一个头部（下拉刷新），只有老街面馆卖红烧牛肉面
        assertEquals(1, shops.getAdapter().getCount() - shops.getHeaderViewsCount() - shops.getFooterViewsCount());
        assertEquals("老街面馆", ((ShopResponse) shops.getItemAtPosition(shops.getHeaderViewsCount())).getName());
    }
}
