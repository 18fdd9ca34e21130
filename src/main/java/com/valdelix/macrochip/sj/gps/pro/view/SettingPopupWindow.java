package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The settings popup.
 */
public class SettingPopupWindow extends PopupWindow {

    private final Context context;

    public SettingPopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void show(View anchor) {
    }

    public void sendSettingData() {
    }

    public void sendSuccess() {
    }
}
