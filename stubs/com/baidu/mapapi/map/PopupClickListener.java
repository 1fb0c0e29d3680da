// Stand-in for Baidu's map SDK v2: told which bitmap of a PopupOverlay was clicked.
package com.baidu.mapapi.map;

public interface PopupClickListener {
    void onClickedPopup(int index);
}
