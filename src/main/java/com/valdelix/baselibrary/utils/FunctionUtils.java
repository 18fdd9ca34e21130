package com.valdelix.baselibrary.utils;

import android.app.Activity;

import com.valdelix.baselibrary.listeners.OnHandleListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.PhotographHandle;

/**
 * Photo, recording, VR and flip through the camera module.
 */
public class FunctionUtils {

    public interface OnRecordListener {
        void onStart();

        void onStop();
    }

    public interface OnSwitchRvModeListener {
        void onOpen();

        void onClose();
    }

    public static void photograph(PhotographHandle handle, OnHandleListener listener) {
    }

    public static void photograph(Activity activity, OnPhotographListener listener) {
    }

    public static void record(Activity activity, boolean audio, boolean start, String path, OnRecordListener listener) {
    }

    public static void switchRvMode(Activity activity, OnSwitchRvModeListener listener) {
    }

    public static void switchRev(OnRevListener listener, int time) {
    }
}
