package com.valdelix.baselibrary.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.fh.lib.CameraModule;

/**
 * Shows the camera's I420 frames, zoomed by mScaleFactor / 3 around the centre, twice side by side
 * in VR mode, and hands them to the OnYuvUpdateListener.
 */
public class CameraSurfaceView extends View {

    private int mScreenWidth;
    private int mScreenHeigh;
    private float mScaleFactor = 3;
    private OnYuvUpdateListener onYuvUpdateListener;
    private Bitmap frame;
    private boolean vrMode;
    private final Rect dst = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public interface OnYuvUpdateListener {
        void onUpdate(byte[] data, int w, int h);
    }

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public void setmScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    public void setmScreenHeigh(int mScreenHeigh) {
        this.mScreenHeigh = mScreenHeigh;
    }

    public void setmScaleFactor(float mScaleFactor) {
        this.mScaleFactor = mScaleFactor;
        invalidate();
    }

    public void setOnYuvUpdateListener(OnYuvUpdateListener onYuvUpdateListener) {
        this.onYuvUpdateListener = onYuvUpdateListener;
    }

    /**
     * Shows each decoded I420 frame from the camera module and hands it to the frame listener.
     */
    public void showFrame(byte[] data, int w, int h) {
        frame = CameraModule.toBitmap(data, w, h);
        invalidate();
        if (onYuvUpdateListener != null) {
            onYuvUpdateListener.onUpdate(data, w, h);
        }
    }

    public Bitmap getFrame() {
        return frame;
    }

    public boolean switchVrMode() {
        vrMode = !vrMode;
        invalidate();
        return vrMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null) {
            return;
        }
        // drawn over the screen size it was given, the space the tracking box is mapped in
        int w = mScreenWidth > 0 ? mScreenWidth : getWidth();
        int h = mScreenHeigh > 0 ? mScreenHeigh : getHeight();
        int parts = vrMode ? 2 : 1;
        float zoom = mScaleFactor / 3;
        for (int i = 0; i < parts; i++) {
            dst.set(w * i / parts, 0, w * (i + 1) / parts, h);
            canvas.save();
            canvas.clipRect(dst);
            canvas.scale(zoom, zoom, dst.exactCenterX(), dst.exactCenterY());
            canvas.drawBitmap(frame, null, dst, paint);
            canvas.restore();
        }
    }
}
