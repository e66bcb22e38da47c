/*
 * Turns session and connection events into UiTasks posted to the main looper. The tag set at
 * construction picks the session action. Tag 13 removes the stored tokens, the holder's cached
 * value and both SessionCache maps, then loads the auth page. Any other tag loads home and updates
 * the push service. Connection states are first mapped by StateIndex.of, and the activity flags
 * firstLoad and suppressDisconnectBanner each skip one toast or banner.
 */
package app.ui.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.caltenex.MainActivity;

import app.connection.StateCallbacks;
import app.connection.StateIndex;
import app.state.AppState;

import java.util.concurrent.atomic.AtomicReference;

public final class SessionListener implements StateCallbacks {
    public final int tag;
    public final MainActivity activity;

    public SessionListener(MainActivity activity, int tag) {
        this.tag = tag;
        this.activity = activity;
    }

    @Override
    public void onSessionChanged() {
        int kind = this.tag;
        MainActivity act = this.activity;
        switch (kind) {
            case 13:
                AppState prefs = act.preferenceStore;
                prefs.preferences.edit()
                        .remove("sub")
                        .remove("access_token")
                        .remove("refresh_token")
                        .apply();
                ((AtomicReference) prefs.holder).set(null);
                // Both caches are emptied before the auth page is posted, so pages loaded
                // afterwards do not see data from the ended session.
                SessionCache.requestCache.clear();
                SessionCache.responseCache.clear();
                new Handler(Looper.getMainLooper())
                        .post(new UiTask(act, 2));
                break;
            default:
                new Handler(Looper.getMainLooper())
                        .post(new UiTask(act, 6));
                // updatePushServiceState runs right away on the calling thread, which can be
                // before the posted home page has loaded.
                act.updatePushServiceState();
        }
    }

    @Override
    public void onConnectionStateChanged(int state) {
        int mapped = StateIndex.of(state);
        MainActivity main = this.activity;
        switch (mapped) {
            case 0:
                // The first connected event after start only clears the flag; each later reconnect
                // also shows the connected toast (UiTask 4). Every connected event hides the
                // banner (UiTask 3).
                if (main.firstLoad) {
                    main.firstLoad = false;
                } else {
                    new Handler(Looper.getMainLooper())
                            .post(new UiTask(main, 4));
                }
                new Handler(Looper.getMainLooper())
                        .post(new UiTask(main, 3));
                break;
            case 1:
                new Handler(Looper.getMainLooper())
                        .post(new UiTask(main, 3));
                break;
            case 2:
                // One disconnect after the flag is set passes silently; the next one shows the
                // connection banner (UiTask 1).
                if (main.suppressDisconnectBanner) {
                    main.suppressDisconnectBanner = false;
                } else {
                    new Handler(Looper.getMainLooper())
                            .post(new UiTask(main, 1));
                }
                break;
            case 3:
                // Type 8 has no case in UiTask, so it falls to the default branch and shows the
                // server error toast.
                new Handler(Looper.getMainLooper())
                        .post(new UiTask(main, 8));
                break;
            default:
                break;
        }
    }
}
