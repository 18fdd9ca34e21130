/*
 * Lets the user drag a tracking box over the video and shows the tracker's box. While touch is on,
 * a drag draws a red box in view pixels; on release the box goes to the listener's follow, or to
 * onError when a side is under MIN_SIDE, and the red box disappears. setFollowRect draws the green
 * box, and cleanView or a new drag clears it.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the tracking box over the video: while touch is on, a drag draws a red box that is given
 * to the listener on release; the tracker's box is drawn green.
 */
public class FollowView extends View {

    private static final int MIN_SIDE = 20;

    private final Paint paint = new Paint();
    private OnFollowListener onFollowListener;
    /**
     * While false, touches are not consumed and go to the views beneath.
     */
    private boolean touch;
    private float downX;
    private float downY;
    private Rect drawRect;
    private Rect followRect;

    public interface OnFollowListener {
        void follow(int left, int top, int right, int bottom);

        void onError();
    }

    public FollowView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setOnFollowListener(OnFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void setFollowRect(Rect rect) {
        followRect = rect;
        invalidate();
    }

    public void cleanView() {
        followRect = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // A new drag clears the previous green box.
            followRect = null;
        }
        // Min and max order the corners, so a drag in any direction gives positive sides: down at
        // (300, 200) and up at (100, 50) gives Rect(100, 50, 300, 200).
        drawRect = new Rect((int) Math.min(downX, event.getX()), (int) Math.min(downY, event.getY()),
                (int) Math.max(downX, event.getX()), (int) Math.max(downY, event.getY()));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A box under 20 px in width or height, such as a tap, goes to onError; the listener
            // must be set before touch is turned on.
            if (drawRect.width() < MIN_SIDE || drawRect.height() < MIN_SIDE) {
                onFollowListener.onError();
            } else {
                onFollowListener.follow(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom);
            }
            // Clearing it removes the red box on the next draw.
            drawRect = null;
        }
        invalidate();
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawRect != null) {
            paint.setColor(Color.RED);
            canvas.drawRect(drawRect, paint);
        }
        if (followRect != null) {
            // Drawn after the red box, so it lies on top where both overlap.
            paint.setColor(Color.GREEN);
            canvas.drawRect(followRect, paint);
        }
    }
}
