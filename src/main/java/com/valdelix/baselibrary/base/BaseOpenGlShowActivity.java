package com.valdelix.baselibrary.base;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fh.lib.CameraModule;
import com.valdelix.baselibrary.surface.CameraSurfaceView;

/**
 * Base of the screens that show the camera's video: mLayout holds the video view at index 0 and
 * the screen's own layout above it; it takes the camera module's video while started.
 */
public class BaseOpenGlShowActivity extends Activity implements CameraModule.Callback {

    protected FrameLayout mLayout;
    protected CameraSurfaceView cameraSurfaceView;
    private boolean showPhotoAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        cameraSurfaceView = new CameraSurfaceView(this);
        mLayout.addView(cameraSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(mLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CameraModule.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CameraModule.stop();
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mLayout, true);
    }

    public Context getContext() {
        return this;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToast(int strId) {
        Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void setShowPhotoAnimation(boolean showPhotoAnimation) {
        this.showPhotoAnimation = showPhotoAnimation;
    }

    public CameraSurfaceView getCameraSurfaceView() {
        return cameraSurfaceView;
    }

    @Override
    public void onFrame(byte[] data, int w, int h) {
        cameraSurfaceView.showFrame(data, w, h);
    }

    /**
     * Called by the camera module: 5 on the first decoded frame, 2 with the stream info text, 3
     * when a photo is saved, which the screen marks with a short white flash unless turned off.
     */
    @Override
    public void onCbData(int what, byte[] data, int size) {
        if (what == CameraModule.PHOTO_SAVED && showPhotoAnimation) {
            ColorDrawable flash = new ColorDrawable(Color.WHITE);
            mLayout.setForeground(flash);
            ObjectAnimator.ofInt(flash, "alpha", 255, 0).setDuration(300).start();
        }
    }
}
