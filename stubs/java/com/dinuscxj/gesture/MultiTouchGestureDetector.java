// Stand-in for dinuscxj's MultiTouchGestureDetector (not served here): hands on to Android's
// ScaleGestureDetector; getScale() is the factor of the last step.
package com.dinuscxj.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class MultiTouchGestureDetector {

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1;

    public MultiTouchGestureDetector(Context context, final SimpleOnMultiTouchGestureListener listener) {
        // Only pinch scaling is detected here. onRotate and onMove are never called, unlike the
        // library's detector, which also reports rotation and movement.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = detector.getScaleFactor();
                listener.onScale(MultiTouchGestureDetector.this);
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    public float getScale() {
        return scale;
    }

    public static class SimpleOnMultiTouchGestureListener {
        public void onScale(MultiTouchGestureDetector detector) {
        }

        public void onRotate(MultiTouchGestureDetector detector) {
        }

        public void onMove(MultiTouchGestureDetector detector) {
        }
    }
}
