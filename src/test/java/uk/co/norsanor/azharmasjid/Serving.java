/*
 * Shared by the activity and widget tests. until polls a condition while pumping the main looper.
 * broken runs a one-handler HTTP server on a free loopback port, which the app's requests reach
 * through the JVM proxy properties.
 */
package uk.co.norsanor.azharmasjid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/** Waits for the app's background fetches, and serves a broken answer for their error paths. */
class Serving {

    /** Idles the main looper until the condition holds, while the AsyncTask runs on its thread. */
    static void until(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for at most 20 seconds, and fails the test with "timed out" after
        // that. The condition is checked right after each idle, so it sees the work the looper
        // just ran.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
        }
        fail("timed out");
    }

    /** Answers every request with the given status and body, and takes the proxy settings. */
    static HttpServer broken(int status, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Port 0 lets the system pick a free port, which is read back once the server has started.
        // The properties stay set after stop(0), so the next server started must set them again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
