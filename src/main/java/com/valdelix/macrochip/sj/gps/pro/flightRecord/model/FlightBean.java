/*
 * Plain holder for one row of the flight table, filled field by field by FlightDao and read by the
 * flight list; date is used as milliseconds since the epoch.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.model;

/**
 * One flight: its date and the largest distance, altitude and speed seen.
 */
public class FlightBean {

    private long date;
    private float distance;
    private float altitude;
    private float speed;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        // Gives all four fields in one line of text.
        return "FlightBean{date=" + date + ", distance=" + distance + ", altitude=" + altitude + ", speed=" + speed + "}";
    }
}
