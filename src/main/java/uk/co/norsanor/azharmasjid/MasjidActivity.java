/*
 * Shows the mosque menu, where each of five buttons opens one page of the mosque website through a
 * view intent. The toolbar's back arrow closes the screen.
 */
package uk.co.norsanor.azharmasjid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class MasjidActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masjid);
        // Setting the toolbar as the support action bar makes its navigation icon report through
        // onOptionsItemSelected and lets the title be set right after.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Masjid");

        Button home = findViewById(R.id.home);
        home.setOnClickListener(this);

        Button timetable = findViewById(R.id.timetable);
        timetable.setOnClickListener(this);

        Button events = findViewById(R.id.events);
        events.setOnClickListener(this);

        Button services = findViewById(R.id.services);
        services.setOnClickListener(this);

        Button live = findViewById(R.id.live);
        live.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // R.id.home is a layout button, which is distinct from the toolbar's android.R.id.home.
        // Each branch opens its page in another app, this activity stays beneath it, and an id
        // that matches no branch does nothing.
        int button_id = v.getId();
        if(button_id == R.id.home){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example"));
            startActivity(browserIntent);
        }else if (button_id == R.id.timetable) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/prayer-timetable"));
            startActivity(browserIntent);
        } else if (button_id == R.id.events) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/events"));
            startActivity(browserIntent);
        } else if (button_id == R.id.services) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/services"));
            startActivity(browserIntent);
        } else if (button_id == R.id.live) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/live"));
            startActivity(browserIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's back arrow closes the screen; every item, this one included, is still
        // passed on to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
