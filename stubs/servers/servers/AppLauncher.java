// Starts the app the way a launcher would, with Robolectric standing in for Android: the stand-in
// servers run, MainActivity is created, and what the app did is printed. Not a test.
package servers;

import android.os.Looper;
import android.util.Log;

import com.caltenex.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

public final class AppLauncher {
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Request.method(Host.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The Android host: Robolectric runs this as it would run a test. */
    @RunWith(RobolectricTestRunner.class)
    public static final class Host {
        @Test
        public void start() throws InterruptedException {
            ShadowLog.stream = System.out;
            // Started inside the host, as the tests do, so the servers use the same TLS provider
            // that Robolectric installs.
            StandIns.startAll();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Let the socket connect and the version check answer.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Log.i("AppLauncher", "page loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
            Log.i("AppLauncher", "socket open: " + activity.socketClient.socket.isOpen());
            Log.i("AppLauncher", "update controls shown: "
                    + (activity.findViewById(com.caltenex.R.id.floatingDownloadContainer).getVisibility() == android.view.View.VISIBLE));
        }
    }
}
