/*
 * Shows the education menu, where each of nine buttons opens one page of the mosque website
 * through a view intent. The toolbar's back arrow closes the screen.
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

public class EduActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);
        // The toolbar stands in for the action bar, so a tap on its navigation icon arrives in
        // onOptionsItemSelected.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only after setSupportActionBar, so the title
        // must be set after that call.
        getSupportActionBar().setTitle("Education");

        Button home = findViewById(R.id.home);
        home.setOnClickListener(this);

        Button importance = findViewById(R.id.importance);
        importance.setOnClickListener(this);

        Button madrasah = findViewById(R.id.madrasah);
        madrasah.setOnClickListener(this);

        Button sisters = findViewById(R.id.sisters);
        sisters.setOnClickListener(this);

        Button weekly = findViewById(R.id.weekly);
        weekly.setOnClickListener(this);

        Button weekend = findViewById(R.id.weekend);
        weekend.setOnClickListener(this);

        Button courses = findViewById(R.id.courses);
        courses.setOnClickListener(this);

        Button aims = findViewById(R.id.aims);
        aims.setOnClickListener(this);

        Button aalimiyyah_application = findViewById(R.id.aalimiyyah_application);
        aalimiyyah_application.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // These ids come from the layout. R.id.home here is a layout button, not the toolbar's
        // android.R.id.home, and a view whose id matches no branch does nothing.
        int button_id = v.getId();
        if (button_id == R.id.home) {
            // ACTION_VIEW hands the address to an app that can show it; this activity stays
            // underneath, so pressing back returns here.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/madrasah"));
            startActivity(browserIntent);
        } else if (button_id == R.id.importance) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/importance-of-education"));
            startActivity(browserIntent);
        } else if (button_id == R.id.madrasah) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/weekday-madrasah"));
            startActivity(browserIntent);
        } else if (button_id == R.id.sisters) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/sister"));
            startActivity(browserIntent);
        } else if (button_id == R.id.weekly) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/weekly-programme"));
            startActivity(browserIntent);
        } else if (button_id == R.id.weekend) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/weekend-madrasah-1"));
            startActivity(browserIntent);
        } else if (button_id == R.id.courses) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/educational-courses"));
            startActivity(browserIntent);
        } else if (button_id == R.id.aims) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/aalimiyyah"));
            startActivity(browserIntent);
        } else if (button_id == R.id.aalimiyyah_application) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mosque.example/aalimiyyah-application-form"));
            startActivity(browserIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow reports android.R.id.home; finish closes the screen, and the
        // item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
