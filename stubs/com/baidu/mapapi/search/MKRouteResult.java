// Stand-in for Baidu's map SDK v2 search: what the walking and driving route results share, their start and end
// nodes with one plan of one route.
package com.baidu.mapapi.search;

class MKRouteResult {
    private final MKPlanNode start;
    private final MKPlanNode end;
    private final MKRoutePlan plan;

    MKRouteResult(MKPlanNode start, MKPlanNode end) {
        this.start = start;
        this.end = end;
        this.plan = new MKRoutePlan(new MKRoute(start.pt, end.pt));
    }

    public MKPlanNode getStart() {
        return start;
    }

    public MKPlanNode getEnd() {
        return end;
    }

    public MKRoutePlan getPlan(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("plan " + index);
        }
        return plan;
    }
}
