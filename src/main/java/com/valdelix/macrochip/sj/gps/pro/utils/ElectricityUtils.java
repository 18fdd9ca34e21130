package com.valdelix.macrochip.sj.gps.pro.utils;

/**
 * Battery levels from the voltages the aircraft reports.
 */
public class ElectricityUtils {

    public static float toFloat(byte value) {
        return (value & 0xFF) / 10f;
    }

    public static int control(float v, int lastIndex) {
        return lastIndex;
    }

    public static int newPlane(float v, int lastIndex) {
        return lastIndex;
    }
}
