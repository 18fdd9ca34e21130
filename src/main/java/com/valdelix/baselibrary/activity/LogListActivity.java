package com.valdelix.baselibrary.activity;

import android.app.Activity;

/**
 * Shows the recorded log.
 */
public class LogListActivity extends Activity {
}
