/*
 * Checks what the control screen does with telemetry: the stored position, the battery levels and
 * the low-battery block, the per-flight records, and the voltage log. Reports arrive either from
 * an AircraftPeer or by a direct call to ControlActivity.data(type, payload). The results are read
 * back from preferences, view tags and toasts, and from the records and log activities that the
 * screen starts.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.macrochip.sj.gps.pro.AircraftPeer;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.flightRecord.ui.MainActivity;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FlightDataTest {

    /**
     * The position is saved to the degree's 10^-7, the voltages set the battery levels and
     * a low plane voltage blocks tracking.
     */
    @Test
    public void telemetrySavesPositionAndSetsBatteryLevels() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
            aircraft.send(2022, 0xBF, 0x22, 0xF1, 0x43, 0x80, 0x1C, 0x6B, 0x0D);
            double[] saved = new SharedPreferencesUtils(activity).getPlaneLastLocation(1);
            // The position is read back through SharedPreferencesUtils and must match to within
            // 1e-9 degrees.
            assertArrayEquals(new double[]{113.9876543, 22.5123456}, new double[]{saved[0], saved[1]}, 1e-9);

            // Voltages are in tenths of a volt: 0x25 = 37 is 3.7 V for the plane and 0x14 = 20 is
            // 2.0 V for the remote, as the log lines in logPanelAndLogList show.
            aircraft.send(215, 0x25);
            aircraft.send(216, 0x14);
            assertEquals(4, activity.findViewById(R.id.plane_v_iv).getTag());
            assertEquals(1, activity.findViewById(R.id.remote_control_v_iv).getTag());

            // 0x21 = 33, or 3.3 V, drops the plane to level 1, and at that level tracking is
            // refused.
            aircraft.send(215, 0x21);
            assertEquals(1, activity.findViewById(R.id.plane_v_iv).getTag());
            activity.findViewById(R.id.track_btn).performClick();
            assertEquals("Low battery, function not available", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Each take-off to stop leaves a record of its largest figures, listed newest first.
     */
    @Test
    public void flightRecordsListNewestFirst() throws Exception {
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        for (int flight = 1; flight <= 2; flight++) {
            // Each flight is bracketed by report 4030 with 3 and report 4030 with 2.
            activity.data(4030, new byte[]{3});
            // Report 2017 holds big-endian pairs in tenths: {0,100} is a distance of 10.0, {0,50}
            // an altitude of 5.0 and {0,30} a speed of 3.0. In flight 2 the byte 200 is stored as
            // -56 but must still read 20.0, so it is taken as unsigned.
            activity.data(2017, new byte[]{0, (byte) (100 * flight), 0, 50, 0, 30, 0, 0, 0});
            // This second frame is smaller on every figure, so the record must keep the larger
            // values from the first.
            activity.data(2017, new byte[]{0, 20, 0, 10, 0, 5, 0, 0, 0});
            activity.data(4030, new byte[]{2});
            // The few milliseconds keep the two flights' times apart, so the newest-first order
            // between them is defined.
            Thread.sleep(5);
        }
        activity.findViewById(R.id.flight_record_btn).performClick();
        MainActivity records = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) records.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        // Flight 2, with its distance of 20.0, is the newest and comes first.
        assertTrue(list.getItemAtPosition(0).toString().endsWith("distance 20.0, altitude 5.0, speed 3.0"));
        assertTrue(list.getItemAtPosition(1).toString().endsWith("distance 10.0, altitude 5.0, speed 3.0"));

        records.onBackPressed();
        // Back from the records list starts ControlActivity again and finishes the records screen.
        assertEquals(ControlActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
        assertTrue(records.isFinishing());
    }

    /**
     * Seven quick taps show the log panel with the new lines; the log list shows what was
     * recorded.
     */
    @Test
    public void logPanelAndLogList() {
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        activity.data(215, new byte[]{0x25});
        activity.data(216, new byte[]{0x14});
        // Six taps are not enough to open the panel.
        for (int tap = 0; tap < 6; tap++) {
            activity.findViewById(R.id.remote_control_v_iv).performClick();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.log_sv).getVisibility());
        activity.findViewById(R.id.remote_control_v_iv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.log_sv).getVisibility());
        activity.data(216, new byte[]{0x1E});
        String panel = ((TextView) activity.findViewById(R.id.log_tv)).getText().toString();
        // The panel holds only the line logged after it opened: a newline, the time as hh:mm:ss,
        // and then the two voltages.
        assertTrue(panel.matches("\\n\\d\\d:\\d\\d:\\d\\d : 飞机电压=3.7    遥控电压=3.0"));

        activity.findViewById(R.id.show_log_btn).performClick();
        LogListActivity logList = Robolectric.buildActivity(LogListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        String log = ((TextView) ((ViewGroup) ((ViewGroup) logList.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
        // The log list keeps both lines in order: the 2.0 line logged before the panel opened and
        // the 3.0 line logged after.
        assertTrue(log.matches("(?s).* : 飞机电压=3.7    遥控电压=2.0\n.* : 飞机电压=3.7    遥控电压=3.0\n"));
    }
}
