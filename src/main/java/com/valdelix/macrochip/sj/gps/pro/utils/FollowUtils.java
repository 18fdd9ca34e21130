package com.valdelix.macrochip.sj.gps.pro.utils;

/**
 * PID for follow mode: turns the tracked box centre's x (in a 1280-wide space)
 * into a rotate (yaw) stick value 0..127, where 64 is neutral, above 64 turns
 * right and below 64 turns left.
 *
 * <p>State is static; use from the main thread only.
 */
public class FollowUtils {

    private static final int CENTER_X = 640;
    private static final int NEUTRAL = 64;
    private static final int MIN_OUT = 0;
    private static final int MAX_OUT = 127;

    private static final double KP = 0.08;
    private static final double KI = 0.002;
    private static final double KD = 0.05;
    /** Limit of the error integral (KI * limit = 10 stick steps at most). */
    private static final double MAX_SUM = 5000;

    private static double sum;
    private static int lastE;

    /**
     * @param x tracked box centre x in a 1280-wide space
     * @return rotate value 0..127 (64 = straight)
     */
    public static int getPidRotate(int x) {
        int e = x - CENTER_X;
        sum = Math.max(-MAX_SUM, Math.min(MAX_SUM, sum + e));
        double out = KP * e + KI * sum + KD * (e - lastE);
        lastE = e;
        int value = NEUTRAL + (int) Math.round(out);
        return Math.max(MIN_OUT, Math.min(MAX_OUT, value));
    }

    /** Resets the integral and the last error. */
    public static void cancelPid() {
        sum = 0;
        lastE = 0;
    }
}
