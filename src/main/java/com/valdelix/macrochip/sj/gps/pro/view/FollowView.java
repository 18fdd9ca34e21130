package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the tracking box over the video.
 */
public class FollowView extends View {

    private OnFollowListener onFollowListener;

    public interface OnFollowListener {
        void follow(int left, int top, int right, int bottom);

        void onError();
    }

    public FollowView(Context context) {
        super(context);
    }

    public void setOnFollowListener(OnFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    public void setTouch(boolean touch) {
    }

    public void setFollowRect(Rect rect) {
    }

    public void cleanView() {
    }
}
