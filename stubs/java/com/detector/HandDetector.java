package com.detector;

/**
 * Stand-in for the camera module's hand-gesture detector: a small working
 * replacement that reports a large bright area (e.g. an open palm close to
 * the lens) in the left or right half of the picture.
 *
 * <p>Only the luma plane (the first {@code w * h} bytes of an I420 frame) is
 * read, sampling every 2nd pixel in both directions.
 */
public final class HandDetector {

    /** Luma at or above this value counts as bright. */
    private static final int BRIGHT = 200;
    /** Share of bright pixels a half needs to count as a "large bright area". */
    private static final float MIN_SHARE = 0.40f;

    private HandDetector() {
    }

    /**
     * @param yuv I420 frame (only the first {@code w * h} bytes are used)
     * @param w   frame width in pixels
     * @param h   frame height in pixels
     * @return 0 if the left half (x &lt; w/2) has a large bright area, 1 if the
     *         right half has, -1 if neither or both (or the input is invalid)
     */
    public static int detect(byte[] yuv, int w, int h) {
        if (yuv == null || w < 2 || h < 1 || yuv.length < w * h) {
            return -1;
        }
        int half = w / 2;
        int leftBright = 0, leftTotal = 0, rightBright = 0, rightTotal = 0;
        for (int y = 0; y < h; y += 2) {
            int row = y * w;
            for (int x = 0; x < w; x += 2) {
                boolean bright = (yuv[row + x] & 0xFF) >= BRIGHT;
                if (x < half) {
                    leftTotal++;
                    if (bright) leftBright++;
                } else {
                    rightTotal++;
                    if (bright) rightBright++;
                }
            }
        }
        boolean left = leftTotal > 0 && leftBright >= MIN_SHARE * leftTotal;
        boolean right = rightTotal > 0 && rightBright >= MIN_SHARE * rightTotal;
        if (left && !right) return 0;
        if (right && !left) return 1;
        return -1;
    }
}
