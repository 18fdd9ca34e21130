/*
 * Keeps one row per flight in flight.db, schema version 1, and opens and closes the database
 * inside each call rather than holding it open. Rows are written by save and read back by findAll
 * in the table's column order.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved flights, in the SQLite table "flight".
 */
public class FlightDao extends SQLiteOpenHelper {

    public FlightDao(Context context) {
        super(context, "flight.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The list screen passes date to new Date, so it holds milliseconds since the epoch; the
        // other three columns are REAL.
        db.execSQL("CREATE TABLE flight (date INTEGER, distance REAL, altitude REAL, speed REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(FlightBean flightBean) {
        ContentValues values = new ContentValues();
        values.put("date", flightBean.getDate());
        values.put("distance", flightBean.getDistance());
        values.put("altitude", flightBean.getAltitude());
        values.put("speed", flightBean.getSpeed());
        // The database is closed right after the single insert.
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert("flight", null, values);
        }
    }

    /**
     * All saved flights, newest first.
     */
    public List<FlightBean> findAll() {
        List<FlightBean> list = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("flight", new String[]{"date", "distance", "altitude", "speed"}, null, null, null, null, "date DESC")) {
            while (cursor.moveToNext()) {
                FlightBean bean = new FlightBean();
                // Column indexes follow the projection order date, distance, altitude, speed; REAL
                // values are read back as float.
                bean.setDate(cursor.getLong(0));
                bean.setDistance(cursor.getFloat(1));
                bean.setAltitude(cursor.getFloat(2));
                bean.setSpeed(cursor.getFloat(3));
                list.add(bean);
            }
        }
        return list;
    }
}
