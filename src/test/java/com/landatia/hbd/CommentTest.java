/*
 * Covers order feedback from the user's side: a starred comment on a dine-in order appears in the
 * shop's comment list, reached from the shop profile opened through the main screen's food entry,
 * and the profile's photo row opens the shop's photos with a count in the title. A second test
 * likes and unlikes a dish of the same order and polls the server until each dish's state matches.
 * setUp creates the order that both tests use.
 */
package com.landatia.hbd;

import static com.landatia.hbd.TestSupport.count;
import static com.landatia.hbd.TestSupport.open;
import static com.landatia.hbd.TestSupport.openNext;
import static com.landatia.hbd.TestSupport.profile;
import static com.landatia.hbd.TestSupport.type;
import static com.landatia.hbd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.landatia.hbd.model.ShopBigImageResponse;
import com.landatia.library.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 订单评价：写评价打星 -> 从首页“美食”进的商家简介，其评价行打开的评价列表里显示，照片行打开店铺照片；订单里的菜点赞 -> 服务器记下 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Rule
    public final TestSupport s = new TestSupport().as("13800000021");
    /**
     * Set in setUp and passed to each screen, and to the server query in upnotes.
     */
    private String orderId;

    @Before
    public void setUp() throws Exception {
        // 川味小厨到店点餐：水煮鱼 1 份、米饭 2 份
        orderId = s.call("/v_4_app/catering/addShopOrder", "shop_id", "2", "order_content",
                "[{\"food_id\":2001,\"food_price\":58,\"food_num\":1},{\"food_id\":2003,\"food_price\":2,\"food_num\":2}]")
                .getAsJsonObject().get("order_id").getAsString();
    }

    @Test
    public void commentWithStarsShowsInShopCommentList() throws Exception {
        // 还没有评价时，照片行打开的也是“店铺照片(n)”
        s.placeDevice(31.2325, 121.4778, "福州路", "上海市黄浦区福州路 100 号");
        ShopProfileActivity before = profile(open(MainActivity.class), R.id.tv_main_test_food, "川味小厨");
        before.findViewById(R.id.shopPictures_tv).performClick();
        // The photo row gives the count with or without comments, so it is checked before any
        // comment exists.
        assertEquals("店铺照片(1)", ((TextView) openNext(before, LargeGridActivity.class).findViewById(R.id.tvTitle)).getText().toString());

        // 订单详情的“评价”按钮放进 order_ids
        Activity add = open(AddCommentActivity.class, new Intent(s.app, AddCommentActivity.class).putExtra("order_ids", orderId));
        type(add, R.id.add_comment_content_et, "鱼很新鲜，下次再来");
        ((RatingBar) add.findViewById(R.id.add_comment_ratingbar)).setRating(4);
        add.findViewById(R.id.add_comment_submit_btn).performClick();
        waitFor(add::isFinishing);
        // The screen finishes with RESULT_OK once the server accepts the comment.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // A new main screen and profile are opened so the comment count is loaded after the
        // comment exists.
        ShopProfileActivity profile = profile(open(MainActivity.class), R.id.tv_main_test_food, "川味小厨");
        TextView commentsRow = (TextView) profile.findViewById(R.id.shopComments_tv);
        assertEquals("评价(1)", commentsRow.getText().toString());
        profile.findViewById(R.id.shopPictures_tv).performClick();
        Activity pictures = openNext(profile, LargeGridActivity.class);
        assertEquals("店铺照片(1)", ((TextView) pictures.findViewById(R.id.tvTitle)).getText().toString());
        ListView images = (ListView) pictures.findViewById(R.id.listView);
        waitFor(() -> count(images) == 1);
        // getItemAtPosition counts header views, so the first data item is at
        // getHeaderViewsCount(), not at 0.
        assertEquals("img/shop2-a.png", ((ShopBigImageResponse) images.getItemAtPosition(images.getHeaderViewsCount())).getImg());

        commentsRow.performClick();
        Activity comments = openNext(profile, CommentListActivity.class);
        assertEquals("评价(1)", ((TextView) comments.findViewById(R.id.tvTitle)).getText().toString());
        ListView lv = (ListView) comments.findViewById(R.id.listView);
        waitFor(() -> count(lv) > 0);
        // The list's adapter includes the headers, so the first comment row is asked for at the
        // header count; a null convertView builds a fresh row.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertEquals("鱼很新鲜，下次再来", ((TextView) row.findViewById(R.id.comment_list_item_content_tx)).getText().toString());
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.comment_list_item_ratingbar)).getRating(), 0.01);
        // The commenter's mobile is shown masked, only the first three and last four digits
        // visible.
        assertEquals("138****0021", ((TextView) row.findViewById(R.id.comment_list_item_phone_tx)).getText().toString());
    }

    @Test
    public void praiseAndUnpraiseOfADishReachServer() throws Exception {
        Activity praise = open(PraiseActivity.class, new Intent(s.app, PraiseActivity.class).putExtra("order_ids", orderId));
        ListView lv = ((PullToRefreshListView) praise.findViewById(R.id.priase_listView)).getRefreshableView();
        int first = lv.getHeaderViewsCount();
        // At least two rows after the headers means both dishes of the order have loaded.
        waitFor(() -> lv.getAdapter().getCount() >= first + 2);
        View row = lv.getAdapter().getView(first, null, lv);
        assertEquals("水煮鱼", ((TextView) row.findViewById(R.id.praise_item_shopName_tv)).getText().toString());
        row.findViewById(R.id.praise_item_empty_imageview).performClick();
        // "1,0" means the first dish is liked on the server and the second is not; the like is
        // sent asynchronously, so poll.
        waitFor(() -> "1,0".equals(upnotes()));
        // 再点一次取消点赞
        lv.getAdapter().getView(first, row, lv).findViewById(R.id.praise_item_empty_imageview).performClick();
        waitFor(() -> "0,0".equals(upnotes()));
    }

    /** 服务器上这张单每道菜的点赞状态 isupnote，逗号分隔 */
    private String upnotes() {
        try {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : s.call("/v_4_app/order/getOrderStoreList", "order_id", orderId).getAsJsonArray()) {
                b.append(b.length() == 0 ? "" : ",").append(e.getAsJsonObject().get("isupnote").getAsInt());
            }
            return b.toString();
        } catch (Exception e) {
            // A failed server call becomes an AssertionError, so the caller can use upnotes in a
            // wait condition and the failure still fails the test.
            throw new AssertionError(e);
        }
    }
}
