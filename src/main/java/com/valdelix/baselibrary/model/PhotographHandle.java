package com.valdelix.baselibrary.model;

/**
 * How a photo is taken: SYNC_4K lets the camera module capture the frame itself.
 */
public enum PhotographHandle {
    SYNC_4K
}
