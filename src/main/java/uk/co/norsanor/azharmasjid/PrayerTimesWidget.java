package uk.co.norsanor.azharmasjid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class PrayerTimesWidget extends AppWidgetProvider {

    private String TAG = PrayerTimesWidget.class.getSimpleName();

    /**
     * Returns true only when there is an active network and it reports connected. A null active
     * network counts as offline.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Get saved values from shared prefs
        SharedPreferences sharedPrefs = context.getSharedPreferences("times", Context.MODE_PRIVATE);
        // Keys must match those written by PrayerTimesWidgetService. "--" is shown for any value
        // that has never been saved, such as before the first successful download.
        String gregDate = sharedPrefs.getString("gregDate", "--");
        String hijriDate = sharedPrefs.getString("hijriDate", "--");
        String sun = sharedPrefs.getString("sun", "--");
        String noon = sharedPrefs.getString("noon", "--");
        String f1 = sharedPrefs.getString("f1", "--");
        String f2 = sharedPrefs.getString("f2", "--");
        String z1 = sharedPrefs.getString("z1", "--");
        String z2 = sharedPrefs.getString("z2", "--");
        String a1 = sharedPrefs.getString("a1", "--");
        String a2 = sharedPrefs.getString("a2", "--");
        String m1 = sharedPrefs.getString("m1", "--");
        String m2 = sharedPrefs.getString("m2", "--");
        String i1 = sharedPrefs.getString("i1", "--");
        String i2 = sharedPrefs.getString("i2", "--");

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.prayer_times_widget);

        // Write saved values to the widget.
        views.setTextViewText(R.id.hijri_date, hijriDate);
        views.setTextViewText(R.id.greg_date, gregDate);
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

        // When Prayer Times widget is clicked. Go to MainActivity.
        Intent going_to_main_activity = new Intent(context, MainActivity.class);
        // The same intent with request code 0 is built on every call, so all widget instances
        // share one PendingIntent rather than each creating its own.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, going_to_main_activity, 0);
        views.setOnClickPendingIntent(R.id.main, pendingIntent);

        // Handles refresh button click on widget. Starts the update service.
        Intent go_to_refresh = new Intent(context, PrayerTimesWidgetService.class);
        // The service fetches in onCreate, so a tap while it is still running does not start a
        // second download.
        PendingIntent pendingIntent2 = PendingIntent.getService(context,
                0, go_to_refresh, 0);
        views.setOnClickPendingIntent(R.id.refresh, pendingIntent2);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service fetches and redraws in the background. Meanwhile the loop below draws the
        // last saved values, which the service overwrites if its fetch succeeds.
        context.startService(new Intent(context, PrayerTimesWidgetService.class));
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created

    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
