// Stand-in for Baidu's map SDK v2: a bubble over the map, shown as views in the MapView; clicking bitmap i
// calls the listener's onClickedPopup(i), as the SDK does.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
    private final MapView mapView;
    private final PopupClickListener listener;
    private LinearLayout popup;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }

    public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
        hidePop();
        popup = new LinearLayout(mapView.getContext());
        for (int i = 0; i < bitmaps.length; i++) {
            final int index = i;
            ImageView view = new ImageView(mapView.getContext());
            view.setImageBitmap(bitmaps[i]);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onClickedPopup(index);
                }
            });
            popup.addView(view);
        }
        mapView.addView(popup);
    }

    public void hidePop() {
        if (popup != null) {
            mapView.removeView(popup);
            popup = null;
        }
    }
}
