package app.notification.support;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Tells whether the system exempts the app from battery optimizations.
 */
public final class BatteryOptimizer {
    public static volatile BatteryOptimizer instance;

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // There are no battery optimizations before API 23, so the app counts as exempt there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
