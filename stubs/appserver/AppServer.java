/*
 * STAND-IN for the mosque's app server (app.example and app.vendor.example in the app), which can't
 * be reached here. It runs on 127.0.0.1 at a free port; asProxy() points the standard
 * http.proxyHost/http.proxyPort settings at it, so the app's URLs stay as they are. Its answers are
 * computed: prayer times by the adhan package for the given place, in GMT, and hijri dates by
 * java.time's HijrahDate.
 */
package appserver;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.batoulapps.adhan.data.TimeComponents;
import com.batoulapps.adhan.internal.SolarTime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    private static final String[] PRAYERS = {"fajr", "zuhr", "asr", "magrib", "isha"};

    private final HttpServer server;
    private final Coordinates place;
    private final CalculationParameters parameters = CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters();
    private final int jamaatMinutes;
    private final int days;
    private final String fitr;

    /** London, jamaat ten minutes after each beginning, a week of azan times. */
    public static AppServer start() throws IOException {
        return new AppServer(51.5074, -0.1278, 10, 7, "Sadaqatul Fitr: £5 per person");
    }

    public AppServer(double latitude, double longitude, int jamaatMinutes, int days, String fitr) throws IOException {
        this.place = new Coordinates(latitude, longitude);
        this.jamaatMinutes = jamaatMinutes;
        this.days = days;
        this.fitr = fitr;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public AppServer asProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        try {
            if (path.equals("/client/mosque/json_appdata.php")) {
                body = appData().toString();
            } else if (path.equals("/client/mosque/azan_alarm_data.php")) {
                body = azan(query(exchange.getRequestURI().getRawQuery())).toString();
            } else if (path.equals("/client/mosque/ramadan_times_json.php")) {
                body = ramadan().toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return map;
    }

    private PrayerTimes times(LocalDate day) {
        return new PrayerTimes(place, components(day), parameters);
    }

    private static DateComponents components(LocalDate day) {
        return new DateComponents(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static Date later(Date date, int minutes) {
        return new Date(date.getTime() + minutes * 60000L);
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    private static Date[] beginnings(PrayerTimes t) {
        return new Date[]{t.fajr, t.dhuhr, t.asr, t.maghrib, t.isha};
    }

    private JSONObject appData() throws JSONException {
        LocalDate day = today();
        PrayerTimes t = times(day);
        Date noon = TimeComponents.fromDouble(new SolarTime(components(day), place).transit).dateComponents(components(day));
        JSONObject data = new JSONObject()
                .put("wgt_greg_date", DateTimeFormatter.ofPattern("EEE d MMM yyyy", Locale.UK).format(day))
                .put("wgt_hijri_date", DateTimeFormatter.ofPattern("d MMMM y", Locale.UK).format(HijrahDate.from(day)))
                .put("sun", format("HH:mm", t.sunrise))
                .put("noon", format("HH:mm", noon));
        Date[] begins = beginnings(t);
        String[] keys = {"f", "z", "a", "m", "i"};
        for (int p = 0; p < keys.length; p++) {
            data.put(keys[p] + "1", format("HH:mm", begins[p]));
            data.put(keys[p] + "2", format("HH:mm", later(begins[p], jamaatMinutes)));
        }
        return new JSONObject().put("appData", new JSONArray().put(data));
    }

    private JSONObject azan(Map<String, String> flags) throws JSONException {
        int shift = "true".equals(flags.get("dst")) ? 60 : 0;
        JSONArray[] times = new JSONArray[PRAYERS.length];
        JSONArray[] names = new JSONArray[PRAYERS.length];
        for (int p = 0; p < PRAYERS.length; p++) {
            times[p] = new JSONArray();
            names[p] = new JSONArray();
        }
        for (int d = 0; d < days; d++) {
            Date[] begins = beginnings(times(today().plusDays(d)));
            for (int p = 0; p < PRAYERS.length; p++) {
                if ("true".equals(flags.get(PRAYERS[p]))) {
                    times[p].put(new JSONObject().put("time", format("yyyy:M:d:H:m", later(begins[p], shift))));
                    names[p].put(new JSONObject().put("bj", PRAYERS[p]));
                }
            }
        }
        JSONArray azan = new JSONArray();
        for (int p = 0; p < PRAYERS.length; p++) {
            azan.put(new JSONObject().put(PRAYERS[p], times[p]));
        }
        for (int p = 0; p < PRAYERS.length; p++) {
            azan.put(new JSONObject().put(PRAYERS[p] + "_bj", names[p]));
        }
        return new JSONObject().put("azan", azan);
    }

    /** This year's Ramadan (hijri month 9), or next year's once it is over. */
    private JSONObject ramadan() throws JSONException {
        HijrahDate now = HijrahDate.from(today());
        int year = now.get(ChronoField.YEAR) + (now.get(ChronoField.MONTH_OF_YEAR) > 9 ? 1 : 0);
        HijrahDate first = HijrahDate.of(year, 9, 1);
        LocalDate start = LocalDate.from(first);
        JSONArray rows = new JSONArray();
        for (int d = 0; d < first.lengthOfMonth(); d++) {
            LocalDate day = start.plusDays(d);
            PrayerTimes t = times(day);
            rows.put((d + 1) + "--" + DateTimeFormatter.ofPattern("dd/MM/yyyy").format(day) + "--"
                    + DateTimeFormatter.ofPattern("EEEE", Locale.UK).format(day) + "--"
                    + format("HH:mm", t.fajr) + "--" + format("HH:mm", t.maghrib));
        }
        LocalDate eid = LocalDate.from(HijrahDate.of(year, 10, 1));
        return new JSONObject()
                .put("title", "Ramadhan " + year + " AH Timetable")
                .put("eid_salah", "Eid salah: " + DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.UK).format(eid))
                .put("fitr", fitr)
                .put("times", rows);
    }
}
