package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.view.View;

/**
 * Slide-to-unlock bar.
 */
public class SlideUnLockView extends View {

    private OnUnLockListener onUnLockListener;

    public interface OnUnLockListener {
        void onSuccess();
    }

    public SlideUnLockView(Context context) {
        super(context);
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }
}
