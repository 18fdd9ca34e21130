package com.valdelix.baselibrary.listeners;

/**
 * Receives each report frame from the aircraft, on the main thread: type is the frame's TYPE and
 * data its payload.
 */
public interface AnalysisListener {

    void data(int type, byte[] data);
}
