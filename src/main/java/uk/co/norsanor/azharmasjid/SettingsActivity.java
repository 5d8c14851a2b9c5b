/*
 * Inflates R.xml.preferences into a PreferenceActivity, which stores each check box change in the
 * default shared preferences itself, so no listeners are needed here.
 */
package uk.co.norsanor.azharmasjid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Azan choices. The check boxes write the key_auto_azan_* and key_daylight_saving flags to the
 * default preferences, which AzanSetupActivity sends to the server.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
