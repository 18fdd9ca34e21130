package com.valdelix.macrochip.sj.gps.pro.flightRecord.dao;

import android.content.Context;

import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

/**
 * Saved flights.
 */
public class FlightDao {

    public FlightDao(Context context) {
    }

    public void save(FlightBean flightBean) {
    }
}
