// Stand-in for Baidu's map SDK v2 search: a result type the app's MKSearchListener takes but never reads.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
