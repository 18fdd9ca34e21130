package com.photoalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Album: the photos and videos in a folder.
 */
public class MediaActivity extends Activity {

    public static Intent intent(Context context, Class<?> backClass, String path) {
        return new Intent(context, MediaActivity.class);
    }
}
