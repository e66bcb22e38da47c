// Stand-in for androidx.activity's cancellable that a back callback keeps: cancelling it removes the
// callback from its dispatcher.
package androidx.activity;

import app.ui.callbacks.BackPressedCallback;

public final class OnBackPressedCancellable {
    public final OnBackPressedDispatcher dispatcher;
    public final BackPressedCallback callback;

    public OnBackPressedCancellable(OnBackPressedDispatcher dispatcher, BackPressedCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    public void cancel() {
        dispatcher.onBackPressedCallbacks.remove(callback);
        callback.cancellables.remove(this);
    }
}
