// Stand-in for Baidu's map SDK v2 search: a walking route result (see MKRouteResult).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult extends MKRouteResult {
    MKWalkingRouteResult(MKPlanNode start, MKPlanNode end) {
        super(start, end);
    }
}
