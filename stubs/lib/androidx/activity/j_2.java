// Stand-in for androidx.activity's cancellable that a back callback keeps: cancelling it removes the
// callback from its dispatcher.
package androidx.activity;

import androidx.fragment.app.l_2;

public final class j_2 {
    public final k_2 dispatcher;
    public final l_2 callback;

    public j_2(k_2 dispatcher, l_2 callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    public void cancel() {
        dispatcher.b.remove(callback);
        callback.b.remove(this);
    }
}
