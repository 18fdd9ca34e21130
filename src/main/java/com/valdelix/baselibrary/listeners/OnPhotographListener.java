package com.valdelix.baselibrary.listeners;

/**
 * Told once the shown frame is saved as a photo.
 */
public interface OnPhotographListener {

    void onSuccess();
}
