package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;

import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * Asks the user to slide to confirm a flight command.
 */
public class UnLookDialog extends Dialog {

    public UnLookDialog(Context context) {
        super(context);
    }

    public void setTitle(CharSequence title, int textSize) {
    }

    public void setTitle(int titleId, int textSize) {
    }

    public void setMessage(int messageId) {
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
    }
}
