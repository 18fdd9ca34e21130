/*
 * Track and thumb are sized by the view's height: the thumb is a circle of that diameter, so it
 * can travel the width minus the height. Touches move the thumb only when the press started on it;
 * release or cancel snaps it back to 0.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: the listener is told only when the thumb is taken and slid to the end;
 * let go sooner and the thumb returns.
 */
public class SlideUnLockView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbX;
    private boolean taken;
    private OnUnLockListener onUnLockListener;

    public interface OnUnLockListener {
        void onSuccess();
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float max = getWidth() - getHeight();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a press within the first height pixels, where the resting thumb sits, takes the
            // thumb; the next press sets the flag again.
            taken = event.getX() < getHeight();
        }
        if (taken) {
            // Centres the thumb under the finger and clamps it. Example: width 500 and height 100
            // give max 400; a finger at x 460 gives 410, clamped to 400, which unlocks on release,
            // while a release at 440 leaves 390 and fails.
            thumbX = Math.max(0, Math.min(event.getX() - getHeight() / 2f, max));
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (event.getAction() == MotionEvent.ACTION_UP && thumbX >= max && onUnLockListener != null) {
                onUnLockListener.onSuccess();
            }
            thumbX = 0;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 0.8f);
        canvas.drawText("slide >>", getHeight() * 1.2f, r * 1.3f, paint);
        paint.setColor(Color.rgb(46, 125, 50));
        canvas.drawCircle(thumbX + r, r, r, paint);
    }
}
