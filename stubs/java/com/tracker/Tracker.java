package com.tracker;

/**
 * Stand-in for the camera module's object tracker: a small working
 * replacement by template matching on the luma plane of I420 frames.
 *
 * <p>{@link #init} copies the luma of the selected box as a template;
 * {@link #update} searches a window around the last position for the place
 * with the lowest mean absolute difference to that template. The template is
 * never refreshed. A box with almost no contrast (e.g. drawn on flat empty
 * sky) cannot be followed and is reported lost at the first update.
 * All coordinates are in frame pixels.
 */
public class Tracker {

    /** Best mean absolute difference above this means the target is lost. */
    private static final int MAX_MAD = 25;
    /** Template luma standard deviation below this means nothing to follow. */
    private static final double MIN_STD_DEV = 8.0;
    /** In the coarse search template pixels are compared every 2nd pixel. */
    private static final int SAMPLE = 2;

    private byte[] template;
    private int tw, th;
    private int lastX, lastY;
    private boolean lowContrast;

    /**
     * Starts tracking the box (x, y, rw, rh), clamped to the frame.
     */
    public void init(byte[] yuv, int w, int h, int x, int y, int rw, int rh) {
        template = null;
        int x0 = Math.max(0, x), y0 = Math.max(0, y);
        int x1 = Math.min(w, x + rw), y1 = Math.min(h, y + rh);
        if (yuv == null || yuv.length < w * h || x1 <= x0 || y1 <= y0) {
            return;
        }
        tw = x1 - x0;
        th = y1 - y0;
        lastX = x0;
        lastY = y0;
        template = new byte[tw * th];
        double sum = 0, sumSq = 0;
        for (int j = 0; j < th; j++) {
            System.arraycopy(yuv, (y0 + j) * w + x0, template, j * tw, tw);
            for (int i = 0; i < tw; i++) {
                int v = template[j * tw + i] & 0xFF;
                sum += v;
                sumSq += v * v;
            }
        }
        int n = tw * th;
        double mean = sum / n;
        double variance = Math.max(0, sumSq / n - mean * mean);
        lowContrast = Math.sqrt(variance) < MIN_STD_DEV;
    }

    /**
     * Finds the target in a new frame.
     *
     * @return {x, y, rw, rh} of the best match (also the new last position),
     *         or null if the target is lost
     */
    public int[] update(byte[] yuv, int w, int h) {
        if (template == null || lowContrast || yuv == null
                || yuv.length < w * h || tw > w || th > h) {
            return null;
        }
        int mx = Math.max(8, tw / 2), my = Math.max(8, th / 2);
        int minX = Math.max(0, lastX - mx), maxX = Math.min(w - tw, lastX + mx);
        int minY = Math.max(0, lastY - my), maxY = Math.min(h - th, lastY + my);

        // Coarse search every 2 px on a subsampled template, then refine
        // 1 px around the best spot on the full template.
        long[] best = {Long.MAX_VALUE, lastX, lastY};
        search(yuv, w, minX, maxX, minY, maxY, 2, SAMPLE, best);
        if (best[0] == Long.MAX_VALUE) {
            return null;
        }
        int cx = (int) best[1], cy = (int) best[2];
        best[0] = Long.MAX_VALUE;
        search(yuv, w, Math.max(minX, cx - 1), Math.min(maxX, cx + 1),
                Math.max(minY, cy - 1), Math.min(maxY, cy + 1), 1, 1, best);

        if (best[0] > (long) MAX_MAD * tw * th) {
            return null;
        }
        lastX = (int) best[1];
        lastY = (int) best[2];
        return new int[]{lastX, lastY, tw, th};
    }

    /** Updates best = {sum, x, y} with the lowest sum of absolute differences. */
    private void search(byte[] yuv, int w, int minX, int maxX, int minY, int maxY,
                        int step, int sample, long[] best) {
        for (int y = minY; y <= maxY; y += step) {
            for (int x = minX; x <= maxX; x += step) {
                long sad = sad(yuv, w, x, y, sample, best[0]);
                if (sad < best[0]) {
                    best[0] = sad;
                    best[1] = x;
                    best[2] = y;
                }
            }
        }
    }

    /** Sum of absolute differences at (x, y); stops early once above limit. */
    private long sad(byte[] yuv, int w, int x, int y, int sample, long limit) {
        long sum = 0;
        for (int j = 0; j < th; j += sample) {
            int row = (y + j) * w + x;
            int tRow = j * tw;
            for (int i = 0; i < tw; i += sample) {
                sum += Math.abs((yuv[row + i] & 0xFF) - (template[tRow + i] & 0xFF));
            }
            if (sum >= limit) {
                return sum;
            }
        }
        return sum;
    }
}
