package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last location of each of the four plane indexes, and which index is the current one.
 */
public class SharedPreferencesUtils {

    private static final String INDEX = "index";
    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences("plane", Context.MODE_PRIVATE);
    }

    public void savePlaneLastLocation(double longitude, double latitude) {
        int index = sp.getInt(INDEX, 1);
        sp.edit().putString("lon" + index, String.valueOf(longitude))
                .putString("lat" + index, String.valueOf(latitude))
                .putLong("time" + index, System.currentTimeMillis()).apply();
    }

    /**
     * {longitude, latitude, time} saved for the plane index 1 to 4, or null when none was saved.
     */
    public double[] getPlaneLastLocation(int index) {
        if (!sp.contains("lon" + index)) {
            return null;
        }
        return new double[]{Double.parseDouble(sp.getString("lon" + index, null)),
                Double.parseDouble(sp.getString("lat" + index, null)), sp.getLong("time" + index, 0)};
    }

    public void nextPlaneIndex() {
        sp.edit().putInt(INDEX, sp.getInt(INDEX, 1) % 4 + 1).apply();
    }
}
