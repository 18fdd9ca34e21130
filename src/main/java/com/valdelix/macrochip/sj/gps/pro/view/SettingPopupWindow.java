/*
 * Shows the settings in a popup and saves each change at once through SettingSPUtils. The seek
 * bar's progress is the distance minus MIN_DISTANCE. The send button, or a caller, sends the saved
 * distance to the aircraft and clears the state text; sendSuccess then shows that it was taken.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;

/**
 * The settings popup: the distance (10 to 150 m) and the auto-send switch, saved as they change,
 * and a button that sends them to the aircraft (5A 55 81 08 [distance(2)] XOR).
 */
public class SettingPopupWindow extends PopupWindow {

    /**
     * Progress p stands for p + 10 m, so the default 50 m shows as progress 40.
     */
    private static final int MIN_DISTANCE = 10;

    private final SettingSPUtils settings;
    private final TextView distanceTv;
    private final TextView stateTv;

    public SettingPopupWindow(Context context) {
        // The last argument makes the popup focusable, so it takes input focus while shown.
        super(LayoutInflater.from(context).inflate(R.layout.popup_setting, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        settings = new SettingSPUtils(context);
        View view = getContentView();
        distanceTv = view.findViewById(R.id.distance_tv);
        stateTv = view.findViewById(R.id.setting_state_tv);
        distanceTv.setText(context.getString(R.string.setting_distance, settings.getDistance()));
        SeekBar seekBar = view.findViewById(R.id.distance_seek_bar);
        // The progress is set before the listener is attached, so this does not save the distance
        // again.
        seekBar.setProgress(settings.getDistance() - MIN_DISTANCE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every change, also while the thumb is being dragged and for changes
                // made in code.
                settings.setDistance(progress + MIN_DISTANCE);
                distanceTv.setText(context.getString(R.string.setting_distance, progress + MIN_DISTANCE));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CheckBox autoSendCb = view.findViewById(R.id.auto_send_cb);
        // Checked before its listener is attached, so loading the value does not write it back.
        autoSendCb.setChecked(settings.isAutoSend());
        autoSendCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setAutoSend(isChecked);
            }
        });
        view.findViewById(R.id.send_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSettingData();
            }
        });
    }

    /**
     * Opens the popup, or closes it when it is open.
     */
    public void show(View anchor) {
        // A second call while the popup is shown closes it.
        if (isShowing()) {
            dismiss();
        } else {
            // Centred in the anchor's window, with no offset.
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void sendSettingData() {
        int distance = settings.getDistance();
        // Clears the earlier state, so the text shows only after sendSuccess for this send.
        stateTv.setText("");
        // The distance goes out as two bytes, high first: 150 becomes 00 96.
        MyApplication.getInstance().sendCmd(new byte[]{0x5A, 0x55, -127, 0x08, (byte) (distance >> 8), (byte) distance, 0});
    }

    /**
     * The aircraft took the settings (its 4030 [0] answer).
     */
    public void sendSuccess() {
        stateTv.setText(R.string.setting_sent);
    }
}
