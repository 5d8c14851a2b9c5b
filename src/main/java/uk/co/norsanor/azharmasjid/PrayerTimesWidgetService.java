/*
 * Fetches a JSON payload over HTTP, stores its fields in the "times" shared preferences and pushes
 * them to every PrayerTimesWidget instance, then schedules the next run with AlarmManager.
 * onCreate starts the work: with a connection it launches GetJsonData, whose doInBackground
 * downloads and parses and whose onPostExecute writes prefs, redraws the widgets and calls
 * setupUpdateAlarm; without one it goes straight to setupUpdateAlarm(true). Every handled path
 * ends in setupUpdateAlarm, which calls stopSelf, so each started instance lives for one fetch
 * attempt. The pref keys written here are the ones PrayerTimesWidget.updateAppWidget reads back,
 * with "--" as its fallback.
 */
package uk.co.norsanor.azharmasjid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayerTimesWidgetService extends Service {

    /**
     * True only when there is an active network and it reports connected; getActiveNetworkInfo
     * returns null with no network, and the first check covers that before isConnected is called.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Binding is refused by throwing, so the service is reached through startService, as
     * PrayerTimesWidget.onUpdate and the widget's refresh PendingIntent do.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The fetch starts in onCreate rather than onStartCommand, so a start request that arrives
     * while an instance is still running does not begin a second fetch.
     */
    @Override
    public void onCreate() {
        if (isNetworkAvailable(this)) {
            new GetJsonData().execute();
        }else {
            setupUpdateAlarm(true);
        }
    }

    /**
     * now=true schedules a retry one hour ahead; now=false schedules 01:01 on the next calendar
     * day. Example: called at 14:30:20 on the 5th, false gives the 6th at 01:01:20 (seconds and
     * milliseconds are kept from the current time) and true gives the 5th at 15:30:20.
     */
    private void setupUpdateAlarm(boolean now) {

        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getBaseContext(), OnWidgetUpdateAlarmReceive.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so an
        // alarm set with it replaces the pending one instead of stacking a second.
        PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        if (now){
            cal.add(Calendar.HOUR, 1); // 1 hour from network error. Try again.
        }else {
            // The day is always advanced: called at 00:30, this lands on the following day's
            // 01:01, not the one half an hour away.
            cal.set(Calendar.HOUR_OF_DAY, 1); // 01:01
            cal.set(Calendar.MINUTE, 1);
            cal.add(Calendar.DAY_OF_MONTH, 1); // Set alarm to next day
        }


        // RTC alarms do not wake a sleeping device; from Android M on, setExactAndAllowWhileIdle
        // lets the alarm fire at the exact time even in Doze, while older versions use set, which
        // the system may deliver later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC, cal.getTimeInMillis(), operation);
        }
        else {
            mgr.set(AlarmManager.RTC, cal.getTimeInMillis(), operation);
        }

        // Stopping here ends the service on each handled path, because the offline branch and each
        // outcome of onPostExecute all come through this method.
        stopSelf();
    }

    // Handles downloading json data and updating the widget.
    private class GetJsonData extends AsyncTask<String, String, JSONObject> {

        /**
         * TAG_DATA names the array and the other keys name fields of its first element; the two
         * date keys differ from the pref keys they are stored under (gregDate, hijriDate).
         */
        private static final String TAG_DATA = "appData";
        private static final String TAG_DATE = "wgt_greg_date";
        private static final String TAG_HIJRI_DATE = "wgt_hijri_date";
        private static final String TAG_SUNRISE = "sun";
        private static final String TAG_NOON = "noon";
        private static final String TAG_F1 = "f1";
        private static final String TAG_F2 = "f2";
        private static final String TAG_Z1 = "z1";
        private static final String TAG_Z2 = "z2";
       private static final String TAG_A1 = "a1";
        private static final String TAG_A2 = "a2";
        private static final String TAG_M1 = "m1";
        private static final String TAG_M2 = "m2";
        private static final String TAG_I1 = "i1";
        private static final String TAG_I2 = "i2";

        JSONArray jsonData = null;

        /**
         * Prefs and editor are obtained when the task is constructed in onCreate; nothing is put
         * into the editor until every field has been read.
         */
        SharedPreferences sharedPrefs = getSharedPreferences("times", Context.MODE_PRIVATE); // Save prayer times for lifetime.
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Get current date
        Calendar cal = Calendar.getInstance();
        /**
         * The weekday name is taken once, at construction and in the default locale, so a fetch
         * that completes after midnight still records the day it started.
         */
        DateFormat dateFormat = new SimpleDateFormat("EEEE");
        String todayName = dateFormat.format(cal.getTime()); // Returns full name of weekday.

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            String url = "http://app.vendor.example/client/mosque/json_appdata.php";
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(url);

            Log.e("Constraints", "Response from url: " + jsonStr);

            // A null from makeServiceCall and a body that is not a JSON object both make this
            // method return null, which onPostExecute turns into a one-hour retry.
            if (jsonStr != null) {
                try {
                    return new JSONObject(jsonStr);
                } catch (final JSONException e) {
                    Log.e("Constraints", "Json parsing error: " + e.getMessage());
                    return null;
                }
            } else {
                Log.e("Constraints", "Couldn't get data from server.");
                return null;

            }


        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            super.onPostExecute(jObj);

            // No data from server. Try again later.
            if (jObj == null) {
                setupUpdateAlarm(true);
                return;
            }

            try {

                jsonData = jObj.getJSONArray(TAG_DATA);
                // Only the first element of appData is read. An empty array or a missing key
                // throws JSONException into the catch below. In that case prefs and widget stay
                // unchanged and the fetch is retried in an hour.
                JSONObject widgetData = jsonData.getJSONObject(0);

                // getString throws on any missing key, and all fourteen values are read before the
                // editor is touched, so a partial payload leaves the previous prefs intact.
                String gregDate = widgetData.getString(TAG_DATE);
                String hijriDate = widgetData.getString(TAG_HIJRI_DATE);
                String sun = widgetData.getString(TAG_SUNRISE);
                String noon = widgetData.getString(TAG_NOON);
                String f1 = widgetData.getString(TAG_F1);
                String f2 = widgetData.getString(TAG_F2);
                String z1 = widgetData.getString(TAG_Z1);
                String z2 = widgetData.getString(TAG_Z2);
                String a1 = widgetData.getString(TAG_A1);
                String a2 = widgetData.getString(TAG_A2);
                String m1 = widgetData.getString(TAG_M1);
                String m2 = widgetData.getString(TAG_M2);
                String i1 = widgetData.getString(TAG_I1);
                String i2 = widgetData.getString(TAG_I2);


                // Save fetched prayer times to shared prefs.
                editor.putString("gregDate", gregDate);
                editor.putString("hijriDate", hijriDate);
                editor.putString("sun", sun);
                editor.putString("noon", noon);
                editor.putString("f1", f1);
                editor.putString("f2", f2);
                editor.putString("z1", z1);
                editor.putString("z2", z2);
                editor.putString("a1", a1);
                editor.putString("a2", a2);
                editor.putString("m1", m1);
                editor.putString("m2", m2);
                editor.putString("i1", i1);
                editor.putString("i2", i2);
                // updated_on is the only saved key not shown on the widget; it holds the weekday
                // name captured at construction.
                editor.putString("updated_on", todayName);
                // apply writes asynchronously; the widget below is fed from the local strings
                // rather than from prefs, so it does not wait on the write.
                editor.apply();


                // Update widget with fetched prayer times from server.
                Context context = PrayerTimesWidgetService.this;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.prayer_times_widget);
                // Addressing the provider by ComponentName updates every placed instance of the
                // widget in one call, without needing their ids.
                ComponentName widget = new ComponentName(context, PrayerTimesWidget.class);
                views.setTextViewText(R.id.greg_date, gregDate);
                views.setTextViewText(R.id.hijri_date, hijriDate);
                views.setTextViewText(R.id.sunrise, sun);
                views.setTextViewText(R.id.z0, noon);
                views.setTextViewText(R.id.f1, f1);
                views.setTextViewText(R.id.f2, f2);
                views.setTextViewText(R.id.z1, z1);
                views.setTextViewText(R.id.z2, z2);
                views.setTextViewText(R.id.a1, a1);
                views.setTextViewText(R.id.a2, a2);
                views.setTextViewText(R.id.m1, m1);
                views.setTextViewText(R.id.m2, m2);
                views.setTextViewText(R.id.i1, i1);
                views.setTextViewText(R.id.i2, i2);
                appWidgetManager.updateAppWidget(widget, views);

                // The next day's fetch is scheduled only after a successful parse.
                setupUpdateAlarm(false);
            }catch (JSONException e) {
                e.printStackTrace();
                setupUpdateAlarm(true);
            }
        }
    }
}
