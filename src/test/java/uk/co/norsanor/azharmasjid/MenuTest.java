/*
 * assertMenu sets up the given screen and compares its toolbar title. It clicks each button and
 * expects a view intent for the page at the same index, then taps the up arrow and expects the
 * activity to finish. The two tests only supply the button ids and the page addresses in matching
 * order.
 */
package uk.co.norsanor.azharmasjid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * buttons and pages are parallel arrays. pages must be at least as long as buttons, or the
     * loop throws ArrayIndexOutOfBoundsException.
     */
    private static void assertMenu(Class<? extends AppCompatActivity> screen, String title, int[] buttons, String[] pages) {
        AppCompatActivity activity = Robolectric.setupActivity(screen);
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click must start an activity. A button that starts none leaves this null, and
            // getAction then throws NullPointerException.
            Intent opened = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(pages[i], opened.getDataString());
        }
        // clickMenuItem with android.R.id.home acts like the up arrow in the action bar.
        shadow.clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void masjidButtonsOpenTheirPagesAndTheArrowCloses() {
        assertMenu(MasjidActivity.class, "Masjid",
                new int[]{R.id.home, R.id.timetable, R.id.events, R.id.services, R.id.live},
                new String[]{"http://mosque.example", "http://mosque.example/prayer-timetable",
                        "http://mosque.example/events", "http://mosque.example/services", "http://mosque.example/live"});
    }

    @Test
    public void educationButtonsOpenTheirPagesAndTheArrowCloses() {
        assertMenu(EduActivity.class, "Education",
                new int[]{R.id.home, R.id.importance, R.id.madrasah, R.id.sisters, R.id.weekly, R.id.weekend,
                        R.id.courses, R.id.aims, R.id.aalimiyyah_application},
                new String[]{"http://mosque.example/madrasah", "http://mosque.example/importance-of-education",
                        "http://mosque.example/weekday-madrasah", "http://mosque.example/sister",
                        "http://mosque.example/weekly-programme", "http://mosque.example/weekend-madrasah-1",
                        "http://mosque.example/educational-courses", "http://mosque.example/aalimiyyah",
                        "http://mosque.example/aalimiyyah-application-form"});
    }
}
