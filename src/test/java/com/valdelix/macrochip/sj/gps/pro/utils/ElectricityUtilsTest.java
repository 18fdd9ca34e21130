package com.valdelix.macrochip.sj.gps.pro.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ElectricityUtilsTest {

    /**
     * A voltage sets the level of its step; at a step the last level stays.
     */
    @Test
    public void levelsFollowStepsAndKeepTheLastAtAStep() {
        assertEquals(3.7f, ElectricityUtils.toFloat((byte) 0x25), 0);
        assertEquals(6, ElectricityUtils.newPlane(4.2f, 1));
        assertEquals(4, ElectricityUtils.newPlane(3.8f, 4));
        assertEquals(2, ElectricityUtils.newPlane(3.4f, 3));
        assertEquals(1, ElectricityUtils.newPlane(3.4f, 1));
        assertEquals(1, ElectricityUtils.newPlane(3.3f, 6));

        assertEquals(3, ElectricityUtils.control(2.5f, 6));
        assertEquals(1, ElectricityUtils.control(2.0f, 6));
    }
}
