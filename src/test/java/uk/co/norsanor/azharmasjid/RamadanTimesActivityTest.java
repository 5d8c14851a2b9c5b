/*
 * The fetch runs off the main thread, so open sets the activity up and polls until its list has an
 * adapter. The tests cover the header texts and one row per day in alternating colours. They also
 * check the empty view when offline or after a failed fetch, and that an entry with too few fields
 * is dropped while the rest still shows.
 */
package uk.co.norsanor.azharmasjid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RamadanTimesActivityTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view for the position and reads the colour of its ColorDrawable
     * background. Any other drawable type would throw ClassCastException.
     */
    private static int background(ListAdapter adapter, int position, ListView list) {
        return ((ColorDrawable) adapter.getView(position, null, list).getBackground()).getColor();
    }

    /** Opens the timetable and waits until its list has an adapter. */
    private static RamadanTimesActivity open() throws Exception {
        RamadanTimesActivity activity = Robolectric.setupActivity(RamadanTimesActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        Serving.until(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void showsTitleEidFitrAndOneRowPerDayInAlternatingColours() throws Exception {
        AppServer server = AppServer.start().asProxy();
        try {
            RamadanTimesActivity activity = open();
            assertTrue(text(activity.getWindow().getDecorView(), R.id.ramadan_title).matches("Ramadhan \\d{4} AH Timetable"));
            assertTrue(text(activity.getWindow().getDecorView(), R.id.eid_salah).startsWith("Eid salah: "));
            assertEquals("Sadaqatul Fitr: £5 per person", text(activity.getWindow().getDecorView(), R.id.fitr));

            ListView list = activity.findViewById(R.id.listView);
            ListAdapter rows = list.getAdapter();
            // A hijri month has 29 or 30 days, so the row count must be one of these.
            assertTrue(rows.getCount() == 29 || rows.getCount() == 30);
            View first = rows.getView(0, null, list);
            assertEquals("1", text(first, R.id.serial));
            assertTrue(text(first, R.id.sehri).matches("\\d\\d:\\d\\d"));
            assertTrue(text(first, R.id.iftar).matches("\\d\\d:\\d\\d"));
            int col1 = activity.getResources().getColor(R.color.col1);
            int col2 = activity.getResources().getColor(R.color.col2);
            // Even positions get col2 and odd ones col1; for example rows 0, 1 and 2 give col2,
            // col1, col2.
            assertEquals(col2, background(rows, 0, list));
            assertEquals(col1, background(rows, 1, list));
            assertEquals(col2, background(rows, 2, list));
            assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

            // The up arrow must finish the activity.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyViewStaysOfflineAndAfterAFailedFetch() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the activity is set up without waiting, since no fetch is expected, and the
        // empty view must already be visible.
        RamadanTimesActivity offline = Robolectric.setupActivity(RamadanTimesActivity.class);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.empty).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The 404 makes HttpHandler return null. open still returns only if the activity sets an
        // adapter after the failure, here one with no rows.
        HttpServer broken = Serving.broken(404, "Not found");
        try {
            RamadanTimesActivity failed = open();
            assertEquals(0, ((ListView) failed.findViewById(R.id.listView)).getCount());
            assertEquals(View.VISIBLE, failed.findViewById(R.id.empty).getVisibility());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void anEntryWithTooFewFieldsIsSkipped() throws Exception {
        // Each entry is five fields joined by "--", and the second has only four. Only the first
        // becomes a row, while the header fields are still taken from the answer.
        HttpServer server = Serving.broken(200, "{\"times\":[\"1--1 Mar--Sunday--05:00--18:00\",\"2--2 Mar--Monday--05:01\"],"
                + "\"title\":\"Ramadhan\",\"eid_salah\":\"Eid\",\"fitr\":\"Fitr\"}");
        try {
            RamadanTimesActivity activity = open();
            assertEquals(1, ((ListView) activity.findViewById(R.id.listView)).getCount());
            assertEquals("Eid", text(activity.getWindow().getDecorView(), R.id.eid_salah));
        } finally {
            server.stop(0);
        }
    }
}
