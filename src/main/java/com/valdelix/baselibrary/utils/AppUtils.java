package com.valdelix.baselibrary.utils;

import java.util.Locale;

/**
 * Screen size in pixels, set by the screen that shows the video, and the phone's language.
 */
public class AppUtils {

    public static int WIDTH_PIXELS;
    public static int HEIGHT_PIXELS;

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
