/*
 * Places the device at a fixed spot through the TestSupport rule and opens FindShopList with the
 * same bundle the home page's category button uses. It waits for the rows, then checks the street
 * label and that restaurants are listed nearest first. It then goes through the guide screen,
 * location search and search results twice, picking a different result each time. Each pick is
 * handed back to the list, which re-sorts around that place. TestSupport's `open`, `next`,
 * `nextAfterReply` and `returnResult` carry each activity hand-off.
 */
package com.landatia.hbd.modul.base.activity;

import static com.landatia.hbd.TestSupport.count;
import static com.landatia.hbd.TestSupport.next;
import static com.landatia.hbd.TestSupport.nextAfterReply;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.returnResult;
import static com.landatia.hbd.TestSupport.rows;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landatia.hbd.GuideHelpActivity;
import com.landatia.hbd.LocationSearchActivity;
import com.landatia.hbd.LocationSearchResultActivity;
import com.landatia.hbd.R;
import com.landatia.hbd.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 附近店铺：首页“餐饮”打开的列表按设备位置由近到远列出替身服务器的餐厅；检索地址选一处后按该处排 */
@RunWith(RobolectricTestRunner.class)
public class NearbyShopsTest {

    /**
     * The rule supplies the application, the stub server and the device position for each test.
     */
    @Rule
    public final TestSupport s = new TestSupport();

    @Test
    public void listsRestaurantsNearestFirst() throws Exception {
        // Latitude comes before longitude here; the street "九江路" is what the location label must
        // show.
        s.placeDevice(31.2360, 121.4650, "九江路", "上海市黄浦区九江路 200 号");
        // 与 HomePageFragment 点“餐饮”时的 Bundle 相同
        FindShopList activity = open(FindShopList.class, new Intent(s.app, FindShopList.class)
                .putExtra("category_id", 1).putExtra("category_name", "餐饮"));
        ListView list = activity.findViewById(R.id.listView);
        // Rows arrive after the server replies, so the test waits for at least one.
        waitFor(() -> count(list) > 0);

        assertEquals("九江路", ((TextView) activity.findViewById(R.id.location_tv)).getText().toString());
        // The expected strings show the distance formats: meters below 1 km, kilometers with one
        // decimal above, and "<100m" for very close shops.
        assertEquals("[川味小厨 131m, 惠选茶餐厅 957m, 老街面馆 1.3km, 海港酒楼 3.0km]",
                rows(list, R.id.home_recomm_name_tx, R.id.home_recomm_distance_tx).toString());

        // 检索“人民广场”，先后选同一商圈的两处：列表按后选的一处排（首次打开时先弹出操作引导）
        next(activity, GuideHelpActivity.class);
        // Both picks come from the same "人民广场" search, index 0 and then index 1.
        choosePlace(activity, 0);
        waitFor(() -> shows(activity, "福州路", "[老街面馆 <100m, 惠选茶餐厅 572m, 川味小厨 1.4km, 海港酒楼 1.9km]"));
        choosePlace(activity, 1);
        waitFor(() -> shows(activity, "西藏中路", "[老街面馆 588m, 惠选茶餐厅 1.1km, 川味小厨 1.5km, 海港酒楼 1.6km]"));
    }

    /** 列表的位置是 street，各行是 rows */
    private static boolean shows(FindShopList a, String street, String rows) {
        // `getText` returns a CharSequence, so the street is compared with `contentEquals`.
        return street.contentEquals(((TextView) a.findViewById(R.id.location_tv)).getText())
                && rows.equals(rows(a.findViewById(R.id.listView), R.id.home_recomm_name_tx, R.id.home_recomm_distance_tx).toString());
    }

    /** 隔一秒（本地记下的地点按秒记时间）点当前位置，检索“人民广场”，选第 index 个结果，结果交回列表 */
    private static void choosePlace(FindShopList list, int index) throws Exception {
        // The one-second gap gives the second pick a later stored time than the first.
        Thread.sleep(1000);
        list.findViewById(R.id.lllayout).performClick();
        Intent toSearch = next(list, LocationSearchActivity.class);
        LocationSearchActivity search = open(LocationSearchActivity.class, toSearch);
        ((EditText) search.findViewById(R.id.search_bar_search_et)).setText("人民广场");
        search.findViewById(R.id.submit_btn).performClick();
        // Waits for the search request to be answered before taking the started result screen.
        Intent toResult = nextAfterReply(search, LocationSearchResultActivity.class);
        LocationSearchResultActivity result = open(LocationSearchResultActivity.class, toResult);
        ((ListView) result.findViewById(R.id.list_view)).performItemClick(null, index, index);
        // Results are handed back innermost first: the result screen to search, then search to the
        // list, so each caller receives what its child produced.
        returnResult(search, toResult, result);
        returnResult(list, toSearch, search);
    }
}
