/*
 * Checks that the menu screen's News, TV and Radio buttons start MainActivity, TvActivity and
 * RadioActivity, reading the intent started after each click.
 */
package com.brineren.athavannews.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.activity.radio.RadioActivity;
import com.brineren.athavannews.activity.tv.TvActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void newsTvAndRadioButtonsOpenTheirScreens() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        activity.findViewById(R.id.buttonNews).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each check sees only
        // the one started by the click just before it.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.buttonTV).performClick();
        assertEquals(TvActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.buttonRadio).performClick();
        assertEquals(RadioActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
