package com.valdelix.macrochip.sj.gps.pro.activity;

import android.app.Activity;

/**
 * Shows the last saved location of each plane.
 */
public class SeekPlaneActivity extends Activity {
}
