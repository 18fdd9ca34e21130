package com.valdelix.macrochip.sj.gps.pro.flightRecord.ui;

import android.app.Activity;

/**
 * Lists the saved flights.
 */
public class MainActivity extends Activity {
}
