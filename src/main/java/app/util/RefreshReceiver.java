/*
 * Broadcast receiver whose reaction is chosen by the kind number, fixed at construction together
 * with the object it acts on.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Kind 1 is MenuBroadcastHelper's receiver: each matching broadcast makes the helper refresh.
 */
public final class RefreshReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public RefreshReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kinds other than 1 match no case, so such a receiver does nothing; for kind 1, target
        // must be a MenuBroadcastHelper or the cast throws.
        switch (this.kind) {
            case 1:
                ((MenuBroadcastHelper) this.target).refresh();
                break;
        }
    }
}
