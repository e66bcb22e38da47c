package app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service that runs in the foreground.
 */
public final class ServiceStarter {
    // From Android 8 a service started from the background must be started as a foreground
    // service.
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
