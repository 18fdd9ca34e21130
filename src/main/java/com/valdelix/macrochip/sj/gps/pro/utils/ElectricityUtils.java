package com.valdelix.macrochip.sj.gps.pro.utils;

/**
 * Battery levels 1 (empty) to 6 (full) from the voltages the aircraft reports. A level changes
 * only when the voltage is past a step by more than BAND, so a reading at a step does not flicker.
 */
public class ElectricityUtils {

    private static final float BAND = 0.05f;
    // 1-cell LiPo of the aircraft
    private static final float[] PLANE_STEPS = {3.4f, 3.6f, 3.7f, 3.8f, 3.9f};
    // 2 x AA of the remote
    private static final float[] CONTROL_STEPS = {2.2f, 2.4f, 2.6f, 2.8f, 3.0f};

    public static float toFloat(byte value) {
        return (value & 0xFF) / 10f;
    }

    public static int control(float v, int lastIndex) {
        return level(CONTROL_STEPS, v, lastIndex);
    }

    public static int newPlane(float v, int lastIndex) {
        return level(PLANE_STEPS, v, lastIndex);
    }

    private static int level(float[] steps, float v, int lastIndex) {
        return Math.max(level(steps, v - BAND), Math.min(level(steps, v + BAND), lastIndex));
    }

    private static int level(float[] steps, float v) {
        int level = 1;
        for (float step : steps) {
            if (v >= step) {
                level++;
            }
        }
        return level;
    }
}
