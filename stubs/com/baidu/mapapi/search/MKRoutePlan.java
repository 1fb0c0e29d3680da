// Stand-in for Baidu's map SDK v2 search: one plan of a route result, holding its routes.
package com.baidu.mapapi.search;

public class MKRoutePlan {
    private final MKRoute route;

    MKRoutePlan(MKRoute route) {
        this.route = route;
    }

    public MKRoute getRoute(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("route " + index);
        }
        return route;
    }
}
