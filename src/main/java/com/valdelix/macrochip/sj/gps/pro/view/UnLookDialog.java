/*
 * A dialog with its own title, message and slide control: callers set the texts and hand the
 * unlock listener straight to the slide view.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * Asks the user to slide to confirm a flight command.
 */
public class UnLookDialog extends Dialog {

    private final TextView titleTv;
    private final TextView messageTv;
    private final SlideUnLockView slideUnLockView;

    public UnLookDialog(Context context) {
        super(context);
        // The layout must be set before the lookups below, or they find nothing.
        setContentView(R.layout.dialog_un_look);
        titleTv = findViewById(R.id.dialog_title_tv);
        messageTv = findViewById(R.id.dialog_message_tv);
        slideUnLockView = findViewById(R.id.slide_un_lock_view);
    }

    @Override
    public void setTitle(int titleId) {
        titleTv.setText(titleId);
    }

    public void setTitle(CharSequence title, int textSize) {
        titleTv.setText(title);
        // Size in scaled pixels, so it follows the user's font size setting.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setTitle(int titleId, int textSize) {
        // getText keeps any styling in the string resource.
        setTitle(getContext().getText(titleId), textSize);
    }

    public void setMessage(int messageId) {
        messageTv.setText(messageId);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }
}
