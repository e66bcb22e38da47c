package app.dispatch;

import android.media.AudioTrack;
import android.util.Log;

import app.notification.support.SnackbarData;
import app.sound.SoundManager;
import app.ui.callbacks.PageLoadClient;
import app.ui.callbacks.SessionListener;

import com.caltenex.MainActivity;
import com.caltenex.notification.InAppTopSnackbar;

/**
 * Kind 1 loops the decoded BGM into its AudioTrack (on the BGM thread), kind 2 shows a snackbar,
 * kinds 8 and 9 hand a push payload or deep link to the page, kind 10 marks the bottom bar's tab.
 */
public final class BottomNavRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public BottomNavRunnable(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                SoundManager manager = (SoundManager) target;
                AudioTrack track = (AudioTrack) value;
                byte[] pcm = manager.bgmPcm;
                if (pcm == null || pcm.length == 0) {
                    return;
                }
                // Written in pieces of about 0.1 s, so a stop is noticed soon after it is asked.
                int chunk = Math.max(2, manager.sampleRate / 10 * 2);
                int offset = 0;
                while (manager.bgmRunning.get()) {
                    int written = track.write(pcm, offset, Math.min(chunk, pcm.length - offset));
                    if (written < 0) {
                        Log.e("SoundManager", "BGM: AudioTrack.write failed: " + written);
                        return;
                    }
                    offset += written;
                    if (offset >= pcm.length) {
                        offset = 0;
                    }
                }
                return;
            }
            case 2:
                ((InAppTopSnackbar) target).show((SnackbarData) value);
                return;
            case 8:
                ((MainActivity) target).webView.evaluateJavascript(
                        "if (typeof onPlatformPush === 'function') { onPlatformPush(" + value + "); }", null);
                return;
            case 9:
                ((PageLoadClient) target).activity.webView.evaluateJavascript(
                        "if (typeof onPlatformDeepLink === 'function') { onPlatformDeepLink(" + value + "); }", null);
                return;
            default:
                ((SessionListener) target).activity.navigationBar.setCurrent((String) value);
        }
    }
}
