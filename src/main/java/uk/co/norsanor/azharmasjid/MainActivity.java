/*
 * onCreate inflates the layout, installs the toolbar as the action bar titled with the app name,
 * and registers this activity as the one click listener of four buttons. It then starts
 * AzanSetupActivity straight away. onClick routes each click by view id to the screen for that
 * button.
 */
package uk.co.norsanor.azharmasjid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

/**
 * Home screen. Each button opens one of the app's screens, and every start of the screen runs the
 * azan setup.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        Button masjid = findViewById(R.id.masjid);
        masjid.setOnClickListener(this);

        Button education = findViewById(R.id.education);
        education.setOnClickListener(this);

        Button ramadan = findViewById(R.id.ramadan);
        ramadan.setOnClickListener(this);

        Button azan_settings = findViewById(R.id.azan_settings);
        azan_settings.setOnClickListener(this);

        // This sits in onCreate with no check of savedInstanceState, so the setup screen opens
        // again whenever Android recreates this activity, for example after a rotation.
        startActivity(new Intent(this, AzanSetupActivity.class));
    }

    @Override
    public void onClick(View v) {
        // An id that matches no branch is ignored, so a new button needs both a setOnClickListener
        // in onCreate and a branch here.
        int button_id = v.getId();
        if (button_id == R.id.masjid) {
            startActivity(new Intent(this, MasjidActivity.class));
        } else if (button_id == R.id.education) {
            startActivity(new Intent(this, EduActivity.class));
        } else if (button_id == R.id.ramadan) {
            startActivity(new Intent(this, RamadanTimesActivity.class));
        } else if (button_id == R.id.azan_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }
}
