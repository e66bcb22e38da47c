package work;

import android.content.Context;

import com.caltenex.notification.PersistentPushService;

/**
 * State shared between the activity, the push service and the push worker.
 */
public final class ServiceState {
    public static volatile boolean activityDestroyed;

    // True from the push service's onCreate to its onDestroy, connected or not.
    public static boolean isPushServiceRunning(Context context) {
        return PersistentPushService.running;
    }
}
