/*
 * Resolves the session listener's activity when run, then either refreshes two of its labels from
 * UiTexts or picks a message in the settings store's current language and shows it as a short
 * toast. The language is read at run time, so a change made before the task runs is honoured.
 */
package app.ui.callbacks;

import android.widget.Toast;

import com.caltenex.MainActivity;

import state.UiTexts;

/**
 * Runs on the main thread for JsBridge. Kind 10 re-sets the activity's own texts after a language
 * change; kind 11 tells that a link could not be opened, kind 12 that the battery settings could
 * not be opened, both in the settings store's language.
 */
public final class LocalizedTextTask implements Runnable {
    public final int kind;
    public final SessionListener listener;

    public LocalizedTextTask(int kind, SessionListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        MainActivity activity = listener.activity;
        String text;
        // Kind 10 returns early, so only the message kinds reach the toast.
        switch (kind) {
            case 10:
                activity.updateWordText.setText(UiTexts.getUpdateWord(activity.settingsStore));
                activity.serverConnectionText.setText(UiTexts.getConnectionIssueText(activity.settingsStore));
                return;
            case 11:
                // Any language without its own case, English included, falls to the English text.
                switch (activity.settingsStore.getLanguage()) {
                    case De:
                        text = "Der Link konnte nicht geöffnet werden";
                        break;
                    case Es:
                        text = "No se pudo abrir el enlace";
                        break;
                    case Fr:
                        text = "Impossible d'ouvrir le lien";
                        break;
                    case Ru:
                        text = "Не удалось открыть ссылку";
                        break;
                    default:
                        text = "Could not open the link";
                }
                break;
            // Every kind other than 10 and 11 lands here, not only 12.
            default:
                switch (activity.settingsStore.getLanguage()) {
                    case De:
                        text = "Die Akku-Einstellungen konnten nicht geöffnet werden";
                        break;
                    case Es:
                        text = "No se pudo abrir la configuración de batería";
                        break;
                    case Fr:
                        text = "Impossible d'ouvrir les paramètres de batterie";
                        break;
                    case Ru:
                        text = "Не удалось открыть настройки батареи";
                        break;
                    default:
                        text = "Could not open the battery settings";
                }
        }
        // Both inner switches have a default, so text is always set by the time a message kind
        // gets here.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
