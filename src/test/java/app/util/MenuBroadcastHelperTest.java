/*
 * Checks a helper built on MenuBroadcastHelper in two ways: it registers a broadcast receiver only
 * once its filter has an action and only once, and each broadcast calls refresh. It also checks
 * that menu items of the support interface are wrapped once and the wrapper is reused, while plain
 * menu items come back unchanged.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import androidx.core.internal.view.SupportMenuItem;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuBroadcastHelperTest {
    /**
     * Smallest concrete subclass: refresh only counts calls, and createFilter hands out the same
     * filter object each time, so actions the test adds later change what register sees.
     */
    static class Helper extends MenuBroadcastHelper {
        final IntentFilter filter = new IntentFilter();
        int refreshed;

        Helper(ReceiverHost host) { super(host); }

        Helper(Context context) { super(context); }

        @Override public void refresh() { refreshed++; }

        @Override public IntentFilter createFilter() { return filter; }

        @Override public int getItemCount() { return 0; }
    }

    /**
     * Dynamic proxy implementing the given interface; hashCode and equals go by identity so the
     * proxy can serve as a lookup key, and every other method answers 7, so getItemId through a
     * wrapper yields 7.
     */
    static Object item(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> switch (m.getName()) {
                    case "hashCode" -> System.identityHashCode(p);
                    case "equals" -> p == a[0];
                    default -> 7;
                });
    }

    @Test
    public void registersOnceAndRefreshesOnBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        var h = new Helper(new ReceiverHost(app));
        // With an empty filter, register leaves the receiver null, so nothing is registered.
        h.register();
        assertNull(h.receiver);
        h.filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Two register calls after the action is added must still leave a single registered
        // receiver.
        h.register();
        h.register();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // Delivery is queued on the main looper; without idling, refreshed would still be 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, h.refreshed);
        // The receiver is removed through the application first; unregister must still end with
        // the field cleared.
        app.unregisterReceiver((BroadcastReceiver) h.receiver);
        h.unregister();
        assertNull(h.receiver);
    }

    @Test
    public void wrapsEachSupportItemOnce() {
        var h = new Helper(RuntimeEnvironment.getApplication());
        var support = (MenuItem) item(SupportMenuItem.class);
        var w = h.wrapMenuItem(support);
        assertNotSame(support, w);
        // A second wrap of the same item returns the cached wrapper rather than a new one.
        assertSame(w, h.wrapMenuItem(support));
        assertEquals(7, w.getItemId());
        var plain = (MenuItem) item(MenuItem.class);
        // An item that only implements MenuItem is passed through as it is.
        assertSame(plain, h.wrapMenuItem(plain));
    }
}
