package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last location of each plane index.
 */
public class SharedPreferencesUtils {

    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences("plane", Context.MODE_PRIVATE);
    }

    public void savePlaneLastLocation(double longitude, double latitude) {
    }

    public void nextPlaneIndex() {
    }
}
