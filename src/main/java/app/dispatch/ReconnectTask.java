package app.dispatch;

import com.caltenex.MainActivity;
import com.caltenex.notification.PersistentPushService;

import app.ui.callbacks.RequestSender;

/**
 * Kind 12 (MainActivity.resumeRunnable) reconnects the game server socket when it is closed; a
 * socket that is still connecting or open is left alone. Kind 5 retries the push service's MQTT
 * connect.
 */
public final class ReconnectTask implements Runnable {
    public final int kind;
    public final Object target;

    public ReconnectTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                ((PersistentPushService) target).connect();
                break;
            case 12:
                RequestSender sender = ((MainActivity) target).socketClient;
                if (sender.socket.isClosed()) {
                    sender.connect();
                }
                break;
        }
    }
}
