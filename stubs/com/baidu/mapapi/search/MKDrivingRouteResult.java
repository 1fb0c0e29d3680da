// Stand-in for Baidu's map SDK v2 search: a driving route result (see MKRouteResult).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult extends MKRouteResult {
    MKDrivingRouteResult(MKPlanNode start, MKPlanNode end) {
        super(start, end);
    }
}
