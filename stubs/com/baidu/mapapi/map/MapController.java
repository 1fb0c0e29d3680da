// Stand-in for Baidu's map SDK v2: keeps the MapView's centre and zoom level (no map is drawn).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView mapView;
    GeoPoint center;
    float zoom = 12;
    boolean clickable = true;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void enableClick(boolean enable) {
        clickable = enable;
    }

    public boolean setZoom(float zoomLevel) {
        zoom = Math.max(3, Math.min(19, zoomLevel));
        return true;
    }

    public void setCenter(GeoPoint point) {
        center = point;
        if (mapView.listener != null) {
            mapView.listener.onMapMoveFinish();
        }
    }

    public void animateTo(GeoPoint point) {
        center = point;
        if (mapView.listener != null) {
            mapView.listener.onMapAnimationFinish();
        }
    }

    // 缩放到能显示给定经纬度跨度（微度）的级别
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int span = Math.max(Math.max(latSpanE6, lonSpanE6), 1);
        setZoom((float) Math.floor(Math.log(360e6 / span) / Math.log(2)));
    }
}
