/*
 * Shows the whole recorded log as plain text in a scrolling view, built in code without a layout
 * file.
 */
package com.valdelix.baselibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdelix.baselibrary.utils.LogRecordUtils;

/**
 * Shows the recorded log.
 */
public class LogListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // The whole file is read on the main thread; if it cannot be read, the view shows empty
        // text.
        textView.setText(LogRecordUtils.read());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
