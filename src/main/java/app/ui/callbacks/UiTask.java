/*
 * Carries out one user-interface action on the activity, chosen by a numeric type, and must run on
 * the main thread. It can reapply the theme, show or hide the connection banner, load the auth or
 * home page with history cleared, show a localized connected toast, call the page's onResume, or
 * start PersistentPushService. Any other type shows a server error toast.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.caltenex.MainActivity;
import com.caltenex.notification.PersistentPushService;

import app.service.ServiceStarter;

public final class UiTask implements Runnable {
    public final int type;
    public final MainActivity activity;
    public UiTask(MainActivity activity, int type) {
        this.type  = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                activity.applyThemeColors(true);
                break;
            case 1:
                activity.serverConnectionText.setVisibility(View.VISIBLE);
                break;
            case 2:
                // The flag is set before loadPage so PageLoadClient clears history once the new
                // page finishes, and Back then cannot return to earlier pages.
                activity.clearHistoryOnLoad = true;
                activity.loadPage("auth_main.html");
                break;
            case 3:
                activity.serverConnectionText.setVisibility(View.GONE);
                break;
            case 4:
                Language lang = activity.settingsStore.getLanguage();
                String connectedMsg;
                switch (lang) {
                    case De:
                        connectedMsg = "Mit Server verbunden";
                        break;
                    case Es:
                        connectedMsg = "Conectado al servidor";
                        break;
                    case Fr:
                        connectedMsg = "Connecté au serveur";
                        break;
                    case Ru:
                        connectedMsg = "Подключено к серверу";
                        break;
                    case En:
                        connectedMsg = "Connected to server";
                        break;
                    default:
                        connectedMsg = "Connected to server!";
                }
                Toast.makeText(activity, connectedMsg, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                // The page must define a global onResume function; unlike the button callback, no
                // typeof check guards this call.
                activity.webView.evaluateJavascript("onResume();", null);
                break;
            case 6:
                activity.clearHistoryOnLoad = true;
                activity.loadPage("home.html");
                break;
            case 7:
                Intent serviceIntent = new Intent(activity, PersistentPushService.class);
                ServiceStarter.startService(activity, serviceIntent);
                break;
            // This branch handles type 8 from SessionListener and any other value without its own
            // case.
            default:
                String errorMsg = "eOwaJd Error at server level";
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
