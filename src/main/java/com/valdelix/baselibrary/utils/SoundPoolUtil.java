/*
 * Creates one SoundPool on first use and remembers the sample ID each resource loaded as, so later
 * plays skip loading.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the short sounds of the flight screen, loading each once.
 */
public class SoundPoolUtil {

    private static SoundPool soundPool;
    private static final SparseIntArray SOUNDS = new SparseIntArray();

    public static void play(Context context, int resId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Each sample plays as soon as it finishes loading, so the first call for a
                    // resource is heard once it is ready: full volume on both sides, no loop,
                    // normal rate.
                    pool.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
        }
        int id = SOUNDS.get(resId);
        if (id == 0) {
            SOUNDS.put(resId, soundPool.load(context, resId, 1));
        } else {
            soundPool.play(id, 1, 1, 0, 0, 1);
        }
    }
}
