package com.ws.maplibrary.utils;

import android.content.Context;

/**
 * Rough checks for whether the phone is in China or set to Chinese.
 */
public class RegionUtils {

    private RegionUtils() {
    }

    /**
     * Returns true when the point lies inside China's bounding box (latitude 3.86 to 53.55,
     * longitude 73.66 to 135.05). The box also covers parts of neighbouring countries.
     */
    public static boolean isCh(Context context, double latitude, double longitude) {
        return latitude >= 3.86 && latitude <= 53.55 && longitude >= 73.66 && longitude <= 135.05;
    }

    /**
     * Returns true when the phone's language is Chinese.
     */
    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
