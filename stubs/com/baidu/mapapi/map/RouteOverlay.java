// Stand-in for Baidu's map SDK v2: an overlay showing a searched route by its start and end markers.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
    public RouteOverlay(Activity activity, MapView mapView) {
        super(null, mapView);
    }

    public void setData(MKRoute route) {
        removeAll();
        addItem(new OverlayItem(route.getStart(), "起点", ""));
        addItem(new OverlayItem(route.getEnd(), "终点", ""));
    }

    public int getLatSpanE6() {
        return Math.abs(getItem(0).getPoint().getLatitudeE6() - getItem(1).getPoint().getLatitudeE6());
    }

    public int getLonSpanE6() {
        return Math.abs(getItem(0).getPoint().getLongitudeE6() - getItem(1).getPoint().getLongitudeE6());
    }
}
