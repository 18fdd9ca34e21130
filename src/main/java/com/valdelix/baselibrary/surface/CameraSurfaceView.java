package com.valdelix.baselibrary.surface;

import android.content.Context;
import android.view.View;

/**
 * Shows the camera's video frames.
 */
public class CameraSurfaceView extends View {

    private int mScreenWidth;
    private int mScreenHeigh;
    private float mScaleFactor = 3;
    private OnYuvUpdateListener onYuvUpdateListener;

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
     * Takes each decoded I420 frame from the camera module and hands it to the frame listener.
     */
    public void showFrame(byte[] data, int w, int h) {
        if (onYuvUpdateListener != null) {
            onYuvUpdateListener.onUpdate(data, w, h);
        }
    }
}
