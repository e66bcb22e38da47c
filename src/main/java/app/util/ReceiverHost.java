package app.util;

import android.content.Context;

/**
 * The host a MenuBroadcastHelper registers its receiver with, through its Context.
 */
public final class ReceiverHost {
    public final Context context;

    public ReceiverHost(Context context) {
        this.context = context;
    }
}
