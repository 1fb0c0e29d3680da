// Stand-in for Baidu's map SDK v2 MapView: a FrameLayout holding its overlays and controller (there is no map
// renderer here); PopupOverlay bubbles are shown as its child views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    MKMapViewListener listener;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Empty here because nothing is drawn; in the SDK these pause and resume the map's rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        overlays.clear();
        removeAllViews();
        listener = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("map_zoom", controller.zoom);
        if (controller.center != null) {
            outState.putInt("map_lat", controller.center.getLatitudeE6());
            outState.putInt("map_lon", controller.center.getLongitudeE6());
        }
    }

    public void onRestoreInstanceState(Bundle state) {
        controller.zoom = state.getFloat("map_zoom", controller.zoom);
        if (state.containsKey("map_lat")) {
            controller.center = new GeoPoint(state.getInt("map_lat"), state.getInt("map_lon"));
        }
    }
}
