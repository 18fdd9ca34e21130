/*
 * Checks ControlActivity's own screen behaviour: the bound click listeners, the map hidden at
 * start, the first distance report, the life cycle up to destroy, the showing and hiding of
 * control rows and follow buttons, and the two-press exit. Each test builds a new screen with
 * Robolectric's setup() and drives it with clicks, back presses and AircraftPeer reports.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.AircraftPeer;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FlightScreenTest {

    /**
     * The screen opens with its views bound and listening, and takes the
     * aircraft's reports until it is destroyed.
     */
    @Test
    public void opensListeningToViewsAndAircraft() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class).setup();
            ControlActivity activity = screen.get();
            for (int id : new int[]{R.id.back_btn, R.id.to_fly_btn, R.id.map_show_btn, R.id.gps_status_iv, R.id.show_log_btn}) {
                assertTrue(activity.findViewById(id).hasOnClickListeners());
            }
            // The map starts hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.map_layout).getVisibility());

            aircraft.send(2017, 0, 10, 0, 20, 0, 5, 0, 2, 0);
            // Report 2017 carries four big-endian 16-bit values in tenths: 10 gives D:1.0, 20
            // gives H:2.0, 5 gives DS:0.5 and 2 gives VS:0.2.
            assertEquals("D:1.0 H:2.0 DS:0.5 VS:0.2", ((TextView) activity.findViewById(R.id.plane_distance_info_tv)).getText().toString());

            screen.pause().stop().destroy();
            // A report sent after destroy must not throw; nothing is asserted after it.
            aircraft.send(2022, 0xB0, 0x7D, 0xE8, 0x43, 0xD0, 0x7B, 0x6F, 0x0D);
        }
    }

    /**
     * The control rows and the follow buttons show and hide.
     */
    @Test
    public void showsAndHidesControlRowsAndFollowButtons() {
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        activity.findViewById(R.id.show_control_btn).performClick();
        for (int id : new int[]{R.id.control_layout, R.id.control_layout1, R.id.control_layout2}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        activity.findViewById(R.id.show_follow_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_follow_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.track_btn).getVisibility());

        // Tapping each toggle a second time hides its group again; one view from each group is
        // checked.
        activity.findViewById(R.id.show_follow_btn).performClick();
        activity.findViewById(R.id.show_control_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.track_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.control_layout2).getVisibility());
    }

    /**
     * A first back only warns; a second within 2 s closes the screen.
     */
    @Test
    public void backTwiceExits() {
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The first back press only shows this warning and leaves the screen open.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
