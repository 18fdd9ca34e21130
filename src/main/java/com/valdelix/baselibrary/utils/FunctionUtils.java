/*
 * Takes photos, starts and stops recordings, toggles VR and flips the image through the camera
 * module, and reports each step to the caller's listener. Photo and recording files get a
 * time-based name from newFile. Where the video view is needed, the activity passed in must be a
 * BaseOpenGlShowActivity.
 */
package com.valdelix.baselibrary.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.fh.lib.CameraModule;
import com.valdelix.baselibrary.base.BaseOpenGlShowActivity;
import com.valdelix.baselibrary.listeners.OnHandleListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.PhotographHandle;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo (SYNC_4K: the module's last frame, else the shown one), recording, VR and flip through the
 * camera module. Files go to savePath (set by the application), named by the time.
 */
public class FunctionUtils {

    /**
     * Folder for photos and the default folder for recordings; it must be set before the first
     * capture.
     */
    public static String savePath;

    public interface OnRecordListener {
        void onStart();

        void onStop();
    }

    public interface OnSwitchRvModeListener {
        void onOpen();

        void onClose();
    }

    public static void photograph(PhotographHandle handle, OnHandleListener listener) {
        // onStart comes before the snapshot call, then exactly one of onComplete or onFall, chosen
        // by its boolean result.
        listener.onStart();
        if (CameraModule.snapshot(newFile(savePath, ".jpg"))) {
            listener.onComplete();
        } else {
            listener.onFall();
        }
    }

    public static void photograph(Activity activity, OnPhotographListener listener) {
        // The cast throws ClassCastException for any other activity; if no frame is shown yet or
        // the save fails, the listener is not told.
        Bitmap frame = ((BaseOpenGlShowActivity) activity).getCameraSurfaceView().getFrame();
        if (frame != null && CameraModule.savePhoto(frame, newFile(savePath, ".jpg"))) {
            listener.onSuccess();
        }
    }

    public static void record(Activity activity, boolean audio, boolean start, String path, OnRecordListener listener) {
        try {
            if (start) {
                // A non-null path replaces savePath; onStart runs only if startRecord did not
                // throw.
                CameraModule.startRecord(newFile(path != null ? path : savePath, ".avi"), audio);
                listener.onStart();
            } else {
                CameraModule.stopRecord();
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
        // onStop is sent for every stop request, even when stopRecord threw.
        if (!start) {
            listener.onStop();
        }
    }

    public static void switchRvMode(Activity activity, OnSwitchRvModeListener listener) {
        if (((BaseOpenGlShowActivity) activity).getCameraSurfaceView().switchVrMode()) {
            listener.onOpen();
        } else {
            listener.onClose();
        }
    }

    public static void switchRev(final OnRevListener listener, int time) {
        CameraModule.flip();
        listener.onStart();
        // onEnd follows on the main thread after time milliseconds, whatever thread called this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onEnd();
            }
        }, time);
    }

    private static File newFile(String folder, String type) {
        // The millisecond part keeps apart two files made within the same second; Locale.US keeps
        // the digits ASCII.
        return new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + type);
    }
}
