// Stand-in for Baidu's map SDK v2: the listener BMapManager reports network and key-check state to.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
