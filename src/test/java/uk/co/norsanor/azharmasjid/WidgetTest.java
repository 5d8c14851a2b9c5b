/*
 * Tests PrayerTimesWidget and PrayerTimesWidgetService, with ShadowWidgetRedraw registered so
 * provider-wide updates reach the drawn views. The first test draws a widget from saved times and
 * follows its button clicks. runService creates the service, waits until it stops itself and
 * returns the next alarm it scheduled. The other tests check the times saved to the times
 * preferences and when the service is set to run again.
 */
package uk.co.norsanor.azharmasjid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetRedraw.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of this application's AppWidgetManager, used to create widgets and read their drawn
     * views.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetDrawsSavedTimesAndItsButtonsStartTheServiceAndHome() {
        // commit writes synchronously, so the widget sees f1 when it is created. Keys with no
        // saved value are expected to show "--", as i2 does.
        app.getSharedPreferences("times", Context.MODE_PRIVATE).edit().putString("f1", "05:10").commit();
        int id = widgets.createWidget(PrayerTimesWidget.class, R.layout.prayer_times_widget);
        View widget = widgets.getViewFor(id);
        assertEquals("05:10", text(widget, R.id.f1));
        assertEquals("--", text(widget, R.id.i2));
        // Creating the widget is expected to start the service at once, and that intent is
        // consumed here before the button clicks are checked.
        assertEquals(PrayerTimesWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        widget.findViewById(R.id.refresh).performClick();
        assertEquals(PrayerTimesWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        widget.findViewById(R.id.main).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private ShadowAlarmManager.ScheduledAlarm runService() throws Exception {
        PrayerTimesWidgetService service = Robolectric.buildService(PrayerTimesWidgetService.class).create().get();
        // The service fetches in the background and is done once it stops itself, so the alarm is
        // read only after that.
        Serving.until(() -> shadowOf(service).isStoppedBySelf());
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void serviceSavesAndDrawsTheTimesAndItsAlarmRunsItAgainTomorrowAt0101() throws Exception {
        AppServer server = AppServer.start().asProxy();
        try {
            int id = widgets.createWidget(PrayerTimesWidget.class, R.layout.prayer_times_widget);
            // Clears the start caused by createWidget, so the final getNextStartedService sees
            // only the start caused by the alarm.
            shadowOf(app).clearStartedServices();
            ShadowAlarmManager.ScheduledAlarm alarm = runService();

            String f1 = app.getSharedPreferences("times", Context.MODE_PRIVATE).getString("f1", "--");
            assertTrue(f1, f1.matches("\\d\\d:\\d\\d"));
            assertEquals(f1, text(widgets.getViewFor(id), R.id.f1));

            // Both calendars use the default time zone, so the expected 01:01 run tomorrow is in
            // local time.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            assertEquals(1, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(1, at.get(Calendar.MINUTE));

            // Sending the alarm's PendingIntent and idling the main looper must start the service
            // again.
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PrayerTimesWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serviceRetriesInAnHourWhenOfflineOrTheFetchFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The retry must be now plus one hour (3600000 ms), within a minute (60000 ms).
        assertEquals(System.currentTimeMillis() + 3600000, runService().triggerAtTime, 60000);

        shadowOf(cm).setActiveNetworkInfo(online);
        // A 404 and a 200 answer with an empty appData array both count as failures. Each must
        // schedule the hourly retry and leave f1 unsaved, so reading it gives the "--" default.
        for (String[] failure : new String[][]{{"404", "Not found"}, {"200", "{\"appData\":[]}"}}) {
            HttpServer server = Serving.broken(Integer.parseInt(failure[0]), failure[1]);
            try {
                assertEquals(System.currentTimeMillis() + 3600000, runService().triggerAtTime, 60000);
                assertEquals("--", app.getSharedPreferences("times", Context.MODE_PRIVATE).getString("f1", "--"));
            } finally {
                server.stop(0);
            }
        }
    }
}
