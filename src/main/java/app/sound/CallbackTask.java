package app.sound;

import app.ui.callbacks.SessionListener;

/**
 * Runs on the main thread. Mode 0 reports BGM decode success in flag, and other modes report the
 * battery-optimization state.
 */
public final class CallbackTask implements Runnable {
    public final Object target;
    public final boolean flag;
    public final int mode;

    public CallbackTask(Object target, boolean flag, int mode) {
        this.target = target;
        this.flag = flag;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: { // BGM decoding finished
                SoundManager manager = (SoundManager) target;
                // State is rechecked because pause, the music setting or playback may have changed
                // while decoding.
                if (flag) {
                    // unpause only if user has set music enabled and BGM is not already playing
                    if (!manager.bgmPaused.get() && manager.musicEnabled.get() && !manager.bgmRunning.get()) manager.startBgm();
                }
                break;
            }
            default: { // report the battery optimization state to the page
                SessionListener self = (SessionListener) target;
                String isIgnored = Boolean.toString(flag); // to pass script-safely into JS
                self.activity.webView.evaluateJavascript(
                        "updateBatteryOptimizationIgnored(" + isIgnored + ");", null);
                break;
            }
        }
    }
}
