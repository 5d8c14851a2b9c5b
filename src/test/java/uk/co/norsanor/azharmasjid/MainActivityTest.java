/*
 * After setup, the toolbar must show the app name and the first started intent must be for
 * AzanSetupActivity. Then the four buttons are clicked in turn, and each next started intent must
 * name the screen at the same index of screens.
 */
package uk.co.norsanor.azharmasjid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void openingStartsTheAzanSetupAndEachButtonItsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("Azhar Masjid", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // getNextStartedActivity hands out started intents in order. The setup intent must
        // therefore be taken here, or the first button check would read it instead.
        assertEquals(AzanSetupActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        int[] buttons = {R.id.masjid, R.id.education, R.id.ramadan, R.id.azan_settings};
        Class<?>[] screens = {MasjidActivity.class, EduActivity.class, RamadanTimesActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }
}
