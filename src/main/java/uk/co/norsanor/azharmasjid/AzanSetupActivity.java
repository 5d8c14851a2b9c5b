/*
 * Fetches call-to-prayer alarm data from a web service and schedules one exact wake-up alarm for
 * each returned time. onCreate wires the views and calls getAlarmJsonFromServer. That method
 * either shows a network error or starts GetAlarmJsonData. The task reads the user's per-prayer
 * and daylight-saving switches on the UI thread, downloads and parses the JSON in the background,
 * then walks the five prayer lists on the UI thread and calls setupAlarm for each entry.
 * setupAlarm registers a broadcast to OnAlarmReceive and stores the paired value in the "options"
 * preferences under the alarm's id. Success and failure both end with the ok button shown, which
 * is the only way out because back is ignored.
 */
package uk.co.norsanor.azharmasjid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AzanSetupActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = AzanSetupActivity.class.getSimpleName();
    Button ok;
    TextView status_text;
    ProgressBar progress;
    ImageView tick, cross;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Filled from the default preferences in onPreExecute and read in doInBackground to build the
     * request query, where each Boolean prints as true or false.
     */
    Boolean enable_fajr_azan, enable_zuhr_azan, enable_asr_azan, enable_magrib_azan, enable_isha_azan;
    Boolean enable_daylight_saving;

    /**
     * Set by onPostExecute from the parsed reply; the azan_* arrays hold the time lists, and each
     * *_bj array holds the matching values read at the same index.
     */
    JSONArray azanData = null;
    JSONArray azan_fajr = null;
    JSONArray azan_zuhr = null;
    JSONArray azan_asr = null;
    JSONArray azan_magrib = null;
    JSONArray azan_isha = null;
    JSONArray fajr_bj = null;
    JSONArray zuhr_bj = null;
    JSONArray asr_bj = null;
    JSONArray magrib_bj = null;
    JSONArray isha_bj = null;

    /**
     * True only when there is an active network and it reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_azan);
        // The "options" file is where setupAlarm stores each alarm's value; it is separate from
        // the default preferences that the task reads.
        sharedPreferences = getSharedPreferences("options", MODE_PRIVATE);

        progress = findViewById(R.id.progress);
        tick = findViewById(R.id.tick);
        cross = findViewById(R.id.cross);
        status_text = findViewById(R.id.status_text);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);
        // Setup starts on every creation of this activity, so each time it is created all alarms
        // are scheduled again.
        getAlarmJsonFromServer();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) finish();
    }

    public void getAlarmJsonFromServer() {
        if (isNetworkAvailable(this)) {
            new GetAlarmJsonData().execute();
        } else {
            // No task is started on this path, so nothing is scheduled; the user can only leave
            // through ok.
            progress.setVisibility(View.GONE);
            cross.setVisibility(View.VISIBLE);
            status_text.setText("Network Error!\nCan not connect to server.\nWe will try to setup it again next time you open the app.");
            ok.setVisibility(View.VISIBLE);
        }
    }

    private void setupAlarm(int id, int year, int month, int day, int hour, int minute, String adhan) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getBaseContext(), OnAlarmReceive.class);
        String azanId = Integer.valueOf(id).toString();
        intent.putExtra("id", azanId);
        // The alarm id is also the request code, so each alarm gets its own PendingIntent. Because
        // of FLAG_UPDATE_CURRENT, calling again with the same id updates that PendingIntent rather
        // than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d(TAG, "Setup the azan alarm # " + id);
        // The instance starts at the current moment, and the date and time fields are then
        // overwritten, so only the time zone and any fields left unset come from now.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Calendar months count from zero, so month 1 from the server becomes January (0) and
        // month 12 becomes December (11).
        calendar.set(Calendar.MONTH, (month - 1));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Zeroing seconds and milliseconds makes the alarm fire at the start of the stated minute
        // rather than partway through it.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // From Android 6.0, setExactAndAllowWhileIdle fires at the stated time even while the
        // device is idle; older versions fall back to set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        // The receiver gets the id as a string extra, and the same string is the key for the value
        // stored here, so the two can be matched later.
        editor = sharedPreferences.edit();
        editor.putString(azanId, adhan);
        editor.apply();
    }

    /**
     * Back does nothing, so the screen cannot be left mid-setup; ok becomes visible when setup
     * ends and calls finish.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch views. doInBackground only
     * makes the network call and parses the reply.
     */
    private class GetAlarmJsonData extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each prayer defaults to enabled and daylight saving defaults to off when the user
            // never set them.
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(AzanSetupActivity.this);
            enable_fajr_azan = SP.getBoolean("key_auto_azan_fajr", true);
            enable_zuhr_azan = SP.getBoolean("key_auto_azan_zuhr", true);
            enable_asr_azan = SP.getBoolean("key_auto_azan_asr", true);
            enable_magrib_azan = SP.getBoolean("key_auto_azan_magrib", true);
            enable_isha_azan = SP.getBoolean("key_auto_azan_isha", true);
            enable_daylight_saving = SP.getBoolean("key_daylight_saving", false);
            status_text.setText("Setting up Adhan...");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("http://app.example/client/mosque/azan_alarm_data.php?" +
                    "fajr=" + enable_fajr_azan + "&zuhr=" + enable_zuhr_azan + "&asr="+ enable_asr_azan +
                    "&magrib=" + enable_magrib_azan + "&isha=" + enable_isha_azan +
                    "&dst=" + enable_daylight_saving);
            Log.e(TAG, "Response from url: " + jsonStr);

            // Both failure paths post a toast through runOnUiThread, because doInBackground cannot
            // touch views, and return null; onPostExecute treats null as failure.
            if (jsonStr != null) {
                try {
                    return new JSONObject(jsonStr);
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Something went wrong. Couldn't parse data.", Toast.LENGTH_LONG).show();
                        }
                    });
                    return null;
                }
            }
            else {
                Log.e(TAG, "Couldn't get data from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Something went wrong. Couldn't get data from server.", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            super.onPostExecute(jsonObject);
            // Nothing was received or parsed; let the user leave the screen
            if (jsonObject == null) {
                progress.setVisibility(View.GONE);
                cross.setVisibility(View.VISIBLE);
                ok.setVisibility(View.VISIBLE);
                return;
            }
            try {
                // Getting JSON Array node
                azanData = jsonObject.getJSONArray("azan");

                // The reply must hold at least ten objects in "azan". Indices 0 to 4 carry the
                // five prayers' time lists under their own names, and 5 to 9 carry the matching
                // lists under the name plus "_bj". A missing one throws JSONException.
                JSONObject azan0 = azanData.getJSONObject(0);
                JSONObject azan1 = azanData.getJSONObject(1);
                JSONObject azan2 = azanData.getJSONObject(2);
                JSONObject azan3 = azanData.getJSONObject(3);
                JSONObject azan4 = azanData.getJSONObject(4);
                azan_fajr = azan0.getJSONArray("fajr");
                azan_zuhr = azan1.getJSONArray("zuhr");
                azan_asr = azan2.getJSONArray("asr");
                azan_magrib = azan3.getJSONArray("magrib");
                azan_isha = azan4.getJSONArray("isha");

                JSONObject azan_bj0 = azanData.getJSONObject(5);
                JSONObject azan_bj1 = azanData.getJSONObject(6);
                JSONObject azan_bj2 = azanData.getJSONObject(7);
                JSONObject azan_bj3 = azanData.getJSONObject(8);
                JSONObject azan_bj4 = azanData.getJSONObject(9);
                fajr_bj = azan_bj0.getJSONArray("fajr_bj");
                zuhr_bj = azan_bj1.getJSONArray("zuhr_bj");
                asr_bj = azan_bj2.getJSONArray("asr_bj");
                magrib_bj = azan_bj3.getJSONArray("magrib_bj");
                isha_bj = azan_bj4.getJSONArray("isha_bj");


                // Entry i pairs "time" from the time list with "bj" at the same i in the matching
                // list, so that list must be at least as long. Alarm ids here are 1000 + i, so
                // entry 3 gets 1003.
                for (int i = 0; i < azan_fajr.length(); i++) {
                    Integer id = 1000 + i;
                    String s = azan_fajr.getJSONObject(i).getString("time");
                    String azan = fajr_bj.getJSONObject(i).getString("bj");
                    // "time" holds five colon-separated parts: year, month 1 to 12, day, hour 0 to
                    // 23 and minute. Each part is trimmed before parsing, so " 5" reads as 5.
                    // Fewer than five parts throws ArrayIndexOutOfBoundsException, which is caught
                    // below.
                    String[] sa = s.split(":");
                    Integer st_year = Integer.valueOf(sa[0].trim());
                    Integer st_month = Integer.valueOf(sa[1].trim());
                    Integer st_day = Integer.valueOf(sa[2].trim());
                    Integer st_hour = Integer.valueOf(sa[3].trim());
                    Integer st_minute = Integer.valueOf(sa[4].trim());
                    setupAlarm(id, st_year, st_month, st_day, st_hour, st_minute, azan);
                }
                // Zuhr ids start at 2000, asr at 3000, magrib at 4000 and isha at 5000; these
                // ranges stay apart only while every list has fewer than 1000 entries.
                for (int i = 0; i < azan_zuhr.length(); i++) {
                    Integer id = 2000 + i;
                    String s = azan_zuhr.getJSONObject(i).getString("time");
                    String azan = zuhr_bj.getJSONObject(i).getString("bj");
                    String[] sa = s.split(":");
                    Integer st_year = Integer.valueOf(sa[0].trim());
                    Integer st_month = Integer.valueOf(sa[1].trim());
                    Integer st_day = Integer.valueOf(sa[2].trim());
                    Integer st_hour = Integer.valueOf(sa[3].trim());
                    Integer st_minute = Integer.valueOf(sa[4].trim());
                    setupAlarm(id, st_year, st_month, st_day, st_hour, st_minute, azan);
                }
                for (int i = 0; i < azan_asr.length(); i++) {
                    Integer id = 3000 + i;
                    String s = azan_asr.getJSONObject(i).getString("time");
                    String azan = asr_bj.getJSONObject(i).getString("bj");
                    String[] sa = s.split(":");
                    Integer st_year = Integer.valueOf(sa[0].trim());
                    Integer st_month = Integer.valueOf(sa[1].trim());
                    Integer st_day = Integer.valueOf(sa[2].trim());
                    Integer st_hour = Integer.valueOf(sa[3].trim());
                    Integer st_minute = Integer.valueOf(sa[4].trim());
                    setupAlarm(id, st_year, st_month, st_day, st_hour, st_minute, azan);
                }
                for (int i = 0; i < azan_magrib.length(); i++) {
                    Integer id = 4000 + i;
                    String s = azan_magrib.getJSONObject(i).getString("time");
                    String azan = magrib_bj.getJSONObject(i).getString("bj");
                    String[] sa = s.split(":");
                    Integer st_year = Integer.valueOf(sa[0].trim());
                    Integer st_month = Integer.valueOf(sa[1].trim());
                    Integer st_day = Integer.valueOf(sa[2].trim());
                    Integer st_hour = Integer.valueOf(sa[3].trim());
                    Integer st_minute = Integer.valueOf(sa[4].trim());
                    setupAlarm(id, st_year, st_month, st_day, st_hour, st_minute, azan);
                }
                for (int i = 0; i < azan_isha.length(); i++) {
                    Integer id = 5000 + i;
                    String s = azan_isha.getJSONObject(i).getString("time");
                    String azan = isha_bj.getJSONObject(i).getString("bj");
                    String[] sa = s.split(":");
                    Integer st_year = Integer.valueOf(sa[0].trim());
                    Integer st_month = Integer.valueOf(sa[1].trim());
                    Integer st_day = Integer.valueOf(sa[2].trim());
                    Integer st_hour = Integer.valueOf(sa[3].trim());
                    Integer st_minute = Integer.valueOf(sa[4].trim());
                    setupAlarm(id, st_year, st_month, st_day, st_hour, st_minute, azan);
                }
                // Reached only when all five lists were scheduled without an exception.
                status_text.setText("Setup Complete!");
                progress.setVisibility(View.GONE);
                tick.setVisibility(View.VISIBLE);
                ok.setVisibility(View.VISIBLE);

            } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                // Alarms scheduled before the exception stay in place, and the status text keeps
                // the message set in onPreExecute.
                e.printStackTrace();
                // The answer lacks an expected part; let the user leave the screen
                progress.setVisibility(View.GONE);
                cross.setVisibility(View.VISIBLE);
                ok.setVisibility(View.VISIBLE);
            }
        }

    }
}
