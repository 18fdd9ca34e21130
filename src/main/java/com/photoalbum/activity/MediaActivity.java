package com.photoalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * Album: the photos and videos in a folder, newest first; back opens the screen it came from.
 */
public class MediaActivity extends Activity {

    public static Intent intent(Context context, Class<?> backClass, String path) {
        return new Intent(context, MediaActivity.class).putExtra("back", backClass).putExtra("path", path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The files are named by their time.
        String[] names = new File(getIntent().getStringExtra("path")).list();
        Arrays.sort(names, Collections.reverseOrder());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, (Class<?>) getIntent().getSerializableExtra("back")));
        finish();
    }
}
