/*
 * Drives a PullToRefreshListView set to ptrMode "both" with synthetic drags under Robolectric and
 * checks when its refresh listeners fire. setUp builds the view inside a started activity and
 * gives it a fixed 480×800 layout, then drag replays one gesture as a down, ten evenly spaced
 * moves and an up. Each test records the listener calls it sees in the shared calls list and
 * compares them with the expected order and count.
 */
package com.landatia.library.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.landatia.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// library tests run on a plain Application, not the app's MainApplication
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView listView;
    /**
     * Listeners append to this in call order; JUnit makes a fresh test instance for each test, so
     * every test starts with it empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set gives ptrMode "both", so a pull at either end of the list can start a
        // refresh; the pull-up test depends on this.
        listView = new PullToRefreshListView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ptrMode, "both").build());
        activity.setContentView(listView);
        // Measuring and laying out by hand sizes the view at once, so drag's x of 240 and y values
        // up to 700 land inside it.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
    }

    /**
     * Moves are evenly spaced: for 100→700 the i-th move is at 100 + 60·i (160, 220 … 700), 10 ms
     * apart, and the up comes at 200 ms.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 240, toY, 0));
    }

    @Test
    public void pullingDownFarEnoughCallsOnRefreshUntilComplete() {
        // as the list screens do: implement OnRefreshListener<ListView> and set the loading label
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the label as the app's list screens do; the test checks only that the call
                // happened, not the label.
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载商家");
                calls.add("refresh");
            }
        });
        // A 30-pixel pull is expected to stay short of the trigger distance, so no refresh starts.
        drag(100, 130);
        assertTrue(calls.isEmpty());
        assertFalse(listView.isRefreshing());

        drag(100, 700);
        assertEquals(List.of("refresh"), calls);
        assertTrue(listView.isRefreshing());
        // While a refresh is still running, a further full pull must not call the listener again.
        drag(100, 700);
        assertEquals(1, calls.size());

        // Once onRefreshComplete has run, the same pull starts a new refresh, which brings the
        // count to two.
        listView.onRefreshComplete();
        assertFalse(listView.isRefreshing());
        drag(100, 700);
        assertEquals(2, calls.size());
    }

    @Test
    public void pullingUpCallsOnPullUpToRefresh() {
        // as ShopDetailActivity does with OnRefreshListener2
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
                // Completing inside the callback ends the refresh, so the next drag can start the
                // pull-down; the first test shows that a pull made while refreshing adds no call.
                refreshView.onRefreshComplete();
            }
        });
        // Dragging upward from 700 to 100 pulls from the end of the list, which under ptrMode
        // "both" goes to onPullUpToRefresh.
        drag(700, 100);
        drag(100, 700);
        assertEquals(List.of("up", "down"), calls);
    }
}
