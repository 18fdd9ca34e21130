/*
 * Wraps the private preferences file "setting": each getter returns a fixed default when its key
 * was never written, and each setter saves one key with apply.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings: the distance sent to the aircraft, the auto-send switch and the aircraft's
 * address.
 */
public class SettingSPUtils {

    private static final String NAME = "setting";
    private static final String DISTANCE = "distance";
    private static final String AUTO_SEND = "auto_send";
    private static final String HOST = "host";

    private final SharedPreferences sp;

    public SettingSPUtils(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public int getDistance() {
        // 50 when no distance was saved yet.
        return sp.getInt(DISTANCE, 50);
    }

    public void setDistance(int distance) {
        // apply writes to disk in the background; a get right after already sees the new value.
        sp.edit().putInt(DISTANCE, distance).apply();
    }

    public boolean isAutoSend() {
        return sp.getBoolean(AUTO_SEND, false);
    }

    public void setAutoSend(boolean autoSend) {
        sp.edit().putBoolean(AUTO_SEND, autoSend).apply();
    }

    public String getHost() {
        // There is no setter here; the host is read from the "host" key of this file, which must
        // hold a string.
        return sp.getString(HOST, "192.168.0.1");
    }
}
