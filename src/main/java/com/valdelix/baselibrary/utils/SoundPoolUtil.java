package com.valdelix.baselibrary.utils;

import android.content.Context;

/**
 * Plays the short sounds of the flight screen.
 */
public class SoundPoolUtil {

    public static void play(Context context, int resId) {
    }
}
