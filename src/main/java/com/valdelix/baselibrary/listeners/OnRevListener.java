package com.valdelix.baselibrary.listeners;

/**
 * Start and end of an image flip.
 */
public interface OnRevListener {

    void onStart();

    void onEnd();
}
