/*
 * Each test opens AzanSetupActivity through setUpAzan, which waits for the OK button. It then
 * reads what the setup left behind: alarms on the shadow AlarmManager, the options preferences,
 * notifications and toasts. The server field is stopped after every test. Tests that need a
 * failing answer use Serving.broken instead, which points the proxy properties at its own port.
 */
package uk.co.norsanor.azharmasjid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AzanSetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Opens the setup and waits for its OK. */
    private static AzanSetupActivity setUpAzan() throws Exception {
        AzanSetupActivity activity = Robolectric.setupActivity(AzanSetupActivity.class);
        Serving.until(() -> activity.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The scheduled alarms by id. */
    private Map<String, ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Alarms are keyed by the id extra of each alarm's PendingIntent. The TreeMap orders ids
        // as strings, and a repeated id keeps only the last alarm.
        Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"), alarm);
        }
        return alarms;
    }

    private static String status(AzanSetupActivity activity) {
        return ((TextView) activity.findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void setupSchedulesOneAlarmPerTimeAndKeepsEachValue() throws Exception {
        server = AppServer.start().asProxy();
        AzanSetupActivity opened = setUpAzan();
        Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = alarms();

        assertEquals("Setup Complete!", status(opened));
        assertEquals(View.VISIBLE, opened.findViewById(R.id.tick).getVisibility());
        // Five prayers times seven days, with ids made as prayer * 1000 + day; for example asr (3)
        // on day 2 is 3002.
        assertEquals(35, alarms.size());
        for (int prayer = 1; prayer <= 5; prayer++) {
            for (int day = 0; day < 7; day++) {
                assertTrue(alarms.containsKey(String.valueOf(prayer * 1000 + day)));
            }
        }
        // Trigger times fall on whole minutes. The next day's fajr is 24 hours later within ten
        // minutes (600000 ms), which leaves room for the daily drift of the times.
        assertEquals(0, alarms.get("1000").triggerAtTime % 60000);
        assertEquals(86400000, alarms.get("1001").triggerAtTime - alarms.get("1000").triggerAtTime, 600000);
        assertTrue(alarms.get("1000").triggerAtTime < alarms.get("2000").triggerAtTime);
        // The bj value of each alarm is kept under its id in the options preferences, where
        // OnAlarmReceive reads it.
        assertEquals("fajr", app.getSharedPreferences("options", Context.MODE_PRIVATE).getString("1000", null));
        assertEquals("isha", app.getSharedPreferences("options", Context.MODE_PRIVATE).getString("5006", null));

        // Back is expected to be swallowed; only the OK button finishes the setup.
        opened.onBackPressed();
        assertFalse(opened.isFinishing());
        opened.findViewById(R.id.ok).performClick();
        assertTrue(opened.isFinishing());
    }

    @Test
    public void alarmSoundsTheAzanWithTheValueKeptForItsId() throws Exception {
        server = AppServer.start().asProxy();
        setUpAzan();
        // Sending alarm 3002's PendingIntent and idling the main looper delivers the broadcast to
        // OnAlarmReceive, so notification 3002 must carry the text kept for that id.
        alarms().get("3002").operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("asr", shadowOf(shadowOf(notifications).getNotification(3002)).getContentText());
    }

    @Test
    public void choicesOnTheSettingsScreenDecideWhichAlarmsAndWhen() throws Exception {
        server = AppServer.start().asProxy();
        ListView choices = Robolectric.setupActivity(SettingsActivity.class).getListView();
        // Clicking a row of the settings list toggles that check box and writes it to the default
        // preferences. The value persists for the rest of the test, so the second setUpAzan still
        // sees fajr off.
        choices.performItemClick(null, 0, 0); // fajr off
        setUpAzan();
        Map<String, ShadowAlarmManager.ScheduledAlarm> plain = alarms();
        assertFalse(plain.containsKey("1000"));
        assertTrue(plain.containsKey("2000"));

        choices.performItemClick(null, 5, 5); // daylight saving on
        // Zuhr's time is read before the second setup. Turning daylight saving on is expected to
        // move it exactly one hour (3600000 ms) later.
        long zuhr = plain.get("2000").triggerAtTime;
        setUpAzan();
        assertEquals(zuhr + 3600000, alarms().get("2000").triggerAtTime);
    }

    @Test
    public void setupShowsTheCrossWhenOfflineOrTheServerFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the activity is expected to report a network error and schedule
        // nothing. The saved info is restored so the later cases are online.
        shadowOf(cm).setActiveNetworkInfo(null);
        AzanSetupActivity opened = setUpAzan();
        assertTrue(alarms().isEmpty());
        assertTrue(status(opened).startsWith("Network Error!"));
        assertEquals(View.VISIBLE, opened.findViewById(R.id.cross).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Each row holds a status, a body and the expected toast. The 404 makes HttpHandler return
        // null, while the 200 with HTML gets a body and fails only when parsed.
        String[][] failures = {{"404", "Not found", "Something went wrong. Couldn't get data from server."},
                {"200", "<html>", "Something went wrong. Couldn't parse data."}};
        for (String[] failure : failures) {
            HttpServer broken = Serving.broken(Integer.parseInt(failure[0]), failure[1]);
            try {
                opened = setUpAzan();
                assertTrue(alarms().isEmpty());
                assertEquals(failure[2], ShadowToast.getTextOfLatestToast());
                assertEquals(View.VISIBLE, opened.findViewById(R.id.cross).getVisibility());
            } finally {
                broken.stop(0);
            }
        }

        // An answer without the expected arrays, or with a time of fewer than five parts.
        String shortTime = "{\"azan\":[{\"fajr\":[{\"time\":\"2026:12:15\"}]},{\"zuhr\":[]},{\"asr\":[]},{\"magrib\":[]},"
                + "{\"isha\":[]},{\"fajr_bj\":[{\"bj\":\"fajr\"}]},{\"zuhr_bj\":[]},{\"asr_bj\":[]},{\"magrib_bj\":[]},{\"isha_bj\":[]}]}";
        // Both answers use status 200, so HttpHandler returns them and they fail only in the
        // activity's own handling of the JSON.
        for (String answer : new String[]{"{\"azan\":[]}", shortTime}) {
            HttpServer broken = Serving.broken(200, answer);
            try {
                assertEquals(View.VISIBLE, setUpAzan().findViewById(R.id.cross).getVisibility());
            } finally {
                broken.stop(0);
            }
        }
    }
}
