// Stand-in for Baidu's map SDK v2 search service: a walking or driving search answers its listener on the main
// thread with a result of the given start and end nodes (one straight route) and error 0, as the SDK does when
// it finds a route; it returns -1 (nothing sent) when a node has no point.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
        return answer(start, end, () -> listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start, end), 0));
    }

    public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
        return answer(start, end, () -> listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, end), 0));
    }

    private int answer(MKPlanNode start, MKPlanNode end, Runnable reply) {
        if (start == null || end == null || start.pt == null || end.pt == null) {
            return -1;
        }
        handler.post(reply);
        return 0;
    }
}
