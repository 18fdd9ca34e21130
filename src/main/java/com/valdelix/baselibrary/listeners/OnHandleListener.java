package com.valdelix.baselibrary.listeners;

/**
 * Steps of a capture done by the camera module.
 */
public interface OnHandleListener {

    void onStart();

    void onFall();

    void onComplete();
}
