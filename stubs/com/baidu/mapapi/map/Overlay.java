// Stand-in for Baidu's map SDK v2: the base of everything a MapView holds in getOverlays().
package com.baidu.mapapi.map;

public class Overlay {
}
