// Stand-in for the AMap SDK's com.amap.mapapi.map.MapActivity (not on Maven Central): the Activity a map screen extends.
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
