/*
 * Fades a view by running an alpha animation from transparent to opaque, or back, over the given
 * milliseconds.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades a view in or out.
 */
public class AnimationUtil {

    public static void setShowAnimation(View view, int duration) {
        fade(view, 0f, 1f, duration);
    }

    public static void setHideAnimation(View view, int duration) {
        fade(view, 1f, 0f, duration);
    }

    /**
     * The animation only changes how the view is drawn while it runs; it does not change the
     * view's own alpha or visibility.
     */
    private static void fade(View view, float from, float to, int duration) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
