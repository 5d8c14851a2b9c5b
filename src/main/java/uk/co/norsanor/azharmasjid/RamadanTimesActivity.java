/*
 * Shows a timetable list and three header texts built from a JSON download. onCreate sets up the
 * toolbar, list and empty view, then starts GetJsonData only if a network is connected; without
 * one no request is made and the list keeps showing its empty view. doInBackground fills the
 * shared timesList and posts the header texts to the UI thread, and onPostExecute then attaches an
 * adapter over whatever timesList holds.
 */
package uk.co.norsanor.azharmasjid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RamadanTimesActivity extends AppCompatActivity {

    ListView list;
    /**
     * Filled on the background thread in doInBackground and read on the UI thread in
     * onPostExecute, which runs only after doInBackground has returned.
     */
    ArrayList<HashMap<String, String>> timesList;
    /**
     * Raw response body, kept on the activity; null when makeServiceCall gave nothing.
     */
    String jsonStr;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ramadan_times);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Ramadhan Timetable");

        timesList = new ArrayList<>();
        list = findViewById(R.id.listView);

        // The empty view is shown while no adapter is set or the adapter has no rows, which covers
        // both the offline case and a failed download.
        View emptyView = findViewById(R.id.empty);
        list.setEmptyView(emptyView);

        if (isNetworkAvailable(this)) {
            new GetJsonData().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar navigation icon set above; tapping it closes the
        // activity, and the event is still passed to super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // Handles downloading json data and filling the list.
    private class GetJsonData extends AsyncTask<String, String, JSONObject> {

        private String url = "http://app.vendor.example/client/mosque/ramadan_times_json.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url);

            Log.e("ContentValues", "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    JSONArray times = jsonObj.getJSONArray("times");

                    for (int i = 0; i < times.length(); i++) {

                        String time = times.getString(i);

                        // Each entry must hold serial, date, day, sehri and iftar separated by
                        // "--", in that order; an entry with fewer fields is skipped.
                        String[] parts = time.split("--");
                        // split drops trailing empty strings, so "a--b--c--d--" gives 4 parts and
                        // is skipped, while "a--b--c--d--e--f" gives 6 and only the first five are
                        // used.
                        if (parts.length < 5) continue;

                        HashMap<String, String> timesMap = new HashMap<>();

                        timesMap.put("serial", parts[0]);
                        timesMap.put("date", parts[1]);
                        timesMap.put("day", parts[2]);
                        timesMap.put("sehri", parts[3]);
                        timesMap.put("iftar", parts[4]);

                        // adding HashList to ArrayList
                        timesList.add(timesMap);
                    }

                    // These keys are read after the loop, so if title, eid_salah or fitr is
                    // missing the exception comes after the rows are already in timesList: the
                    // list still fills but the header texts are not set.
                    final String title = jsonObj.getString("title");
                    final String eid_salah = jsonObj.getString("eid_salah");
                    final String fitr = jsonObj.getString("fitr");

                    // TextViews may only be changed on the UI thread, so the header update is
                    // posted there from the background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView ramadan_title = findViewById(R.id.ramadan_title);
                            TextView eid_salah_tv = findViewById(R.id.eid_salah);
                            TextView fitr_tv = findViewById(R.id.fitr);
                            ramadan_title.setText(title);
                            eid_salah_tv.setText(eid_salah);
                            fitr_tv.setText(fitr);
                        }
                    });

                } catch (final JSONException e) {
                    Log.e("ContentValues", "Json parsing error: " + e.getMessage());
                }

            } else {
                Log.e("ContentValues", "Couldn't get data from server.");
            }

            // The result is always null; success or failure shows only through what timesList
            // holds.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            super.onPostExecute(jObj);
            /*** Creates Custom List view ***/
            CustomAdapter adapter = new CustomAdapter(RamadanTimesActivity.this, timesList,
                    R.layout.row_listview_ramadan, new String[]{"serial", "date", "day", "sehri",
                    "iftar"}, new int[]{R.id.serial, R.id.date, R.id.day, R.id.sehri, R.id.iftar});
            // The adapter is attached even when the download or parse failed, in which case
            // timesList is empty and the empty view shows; the key array and view-id array are
            // given in matching order, serial with R.id.serial through iftar with R.id.iftar.
            list.setAdapter(adapter);
        /*** End Custom List View ***/
        }
    }
}
