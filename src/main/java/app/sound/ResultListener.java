/*
 * Callback interface that delivers a Language result through onResult.
 */
package app.sound;

import app.ui.callbacks.Language;

public interface ResultListener {
    void onResult(Language language);
}
