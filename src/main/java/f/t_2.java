package f;

import android.content.Context;

/**
 * The host a MenuBroadcastHelper registers its receiver with, through the Context h.
 */
public final class t_2 {
    public final Context h;

    public t_2(Context h) {
        this.h = h;
    }
}
