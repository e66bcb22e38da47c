/*
 * Two lookups map the settings store's language to a fixed phrase: one for an update label, one
 * for a lost server connection.
 */
package state;

import app.state.AppState;

/**
 * Texts the activity shows outside the pages, in the settings store's language.
 */
public final class UiTexts {
    public static String getUpdateWord(AppState settings) {
        // The language is read on each call, so a change shows on the next call; English and any
        // language without a case fall to the default, and a null language throws in the switch.
        switch (settings.getLanguage()) {
            case De:
                return "Aktualisierung";
            case Es:
                return "Actualización";
            case Fr:
                return "Mise à jour";
            case Ru:
                return "Обновление";
            default:
                return "Update";
        }
    }

    public static String getConnectionIssueText(AppState settings) {
        switch (settings.getLanguage()) {
            case De:
                return "Keine Verbindung zum Server";
            case Es:
                return "Sin conexión con el servidor";
            case Fr:
                return "Pas de connexion au serveur";
            case Ru:
                return "Нет соединения с сервером";
            default:
                return "No connection to the server";
        }
    }
}
