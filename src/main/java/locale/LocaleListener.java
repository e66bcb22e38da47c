package locale;

import app.sound.ResultListener;
import app.ui.callbacks.Language;

import inapp.InAppNotificationManager;

/**
 * Passes each language change of the settings store on to the in-app notification manager.
 */
public final class LocaleListener implements ResultListener {
    public final InAppNotificationManager manager;

    public LocaleListener(InAppNotificationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(Language language) {
        InAppNotificationManager.setLanguage(language);
    }
}
