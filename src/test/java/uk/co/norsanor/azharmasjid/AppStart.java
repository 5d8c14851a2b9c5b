/*
 * openTheApp starts AppServer and makes it the HTTP proxy, then sets up MainActivity. The intent
 * MainActivity fired from onCreate is handed to buildActivity, so the setup screen receives
 * exactly what the home screen started. Serving.until waits for the OK button before the second
 * save, and the finally block stops the server even when a step fails.
 */
package uk.co.norsanor.azharmasjid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;

/**
 * Starts the app as a user opens it, against the stand-in server, and saves the home screen and the
 * azan setup that it opens as target/home.png and target/azan-setup.png. Run with
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height, so the activity must
        // already be set up; the NATIVE graphics mode lets draw produce real pixels.
        // FileOutputStream throws if the target folder does not exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void openTheApp() throws Exception {
        AppServer server = AppServer.start().asProxy();
        try {
            MainActivity home = Robolectric.setupActivity(MainActivity.class);
            save(home, "home.png");
            AzanSetupActivity setup = Robolectric.buildActivity(AzanSetupActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            Serving.until(() -> setup.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
            save(setup, "azan-setup.png");
        } finally {
            server.stop();
        }
    }
}
