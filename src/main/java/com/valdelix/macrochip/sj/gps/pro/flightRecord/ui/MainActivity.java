/*
 * Reads every saved flight from FlightDao when the screen is created and shows each as one
 * formatted line in a plain list; the list is not refreshed while the screen stays open.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.dao.FlightDao;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the saved flights, newest first; back returns to the flight screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        for (FlightBean bean : new FlightDao(this).findAll()) {
            // flight_record_item is filled with the date as a Date, then distance, altitude and
            // speed as floats, in that order.
            rows.add(getString(R.string.flight_record_item, new Date(bean.getDate()), bean.getDistance(), bean.getAltitude(), bean.getSpeed()));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }

    @Override
    public void onBackPressed() {
        // Back opens ControlActivity anew and closes this screen instead of returning along the
        // back stack.
        startActivity(new Intent(this, ControlActivity.class));
        finish();
    }
}
