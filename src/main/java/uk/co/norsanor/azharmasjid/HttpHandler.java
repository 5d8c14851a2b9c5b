/*
 * makeServiceCall opens an HttpURLConnection, reads the whole response into a
 * ByteArrayOutputStream in 4096-byte chunks and decodes it as UTF-8. Every IOException, from
 * opening the URL through reading, lands in the single catch, which logs it under the class's
 * simple name.
 */
package uk.co.norsanor.azharmasjid;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with a GET and returns the body, or null when the request fails.
 */
public class HttpHandler {
    private String TAG = HttpHandler.class.getSimpleName();

    public String makeServiceCall(String reqUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            // A status of 400 or more makes getInputStream throw, so such an answer returns null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream and may fill less than the buffer, so only the
            // first n bytes are written each time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + e);
            return null;
        }
    }
}
