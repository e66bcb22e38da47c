/*
 * Does one of two jobs, picked by kind. Kind 0 checks a remote JSON document for a newer version
 * and, only if one is found, posts a DispatchTask to the main looper. Any other kind shows a
 * localized toast for an avatar upload status code. The meaning of code and the types of owner and
 * payload depend on kind, and the casts in run throw ClassCastException if they do not match.
 */
package app.update;

import app.action.ActionHolder;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.caltenex.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.scheduling.DispatchTask;

import app.ui.callbacks.Language;
import app.ui.callbacks.SessionListener;

public final class ResultTask implements Runnable {
    public final int code;
    public final int kind;
    public final Object owner;
    public final Object payload;

    /**
     * code is the app's version in kind 0 and an HTTP status in every other kind.
     */
    public ResultTask(Object owner, int code, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Fetches the published version and notifies the listener on the main thread when it is newer
                ActionHolder actionHolder = (ActionHolder) owner;
                SessionListener sessionListener = (SessionListener) payload;
                // Null check on the owner. It sits outside the try, so a null owner makes run
                // throw instead of being logged.
                actionHolder.getClass();
                DiffTracker diffTracker = null;
                HttpURLConnection httpURLConnection = null;
                try {
                    // The request runs on whatever thread calls run, with up to five seconds each
                    // to connect and to read.
                    httpURLConnection = (HttpURLConnection) new URL("https://updates.example/pub/updates").openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        // Lines are joined without separators before the whole body is parsed as
                        // one JSON object.
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line != null) {
                                sb.append(line);
                            } else {
                                break;
                            }
                        }
                        JSONObject json = new JSONObject(sb.toString());
                        // The entry is looked up under the key "100"; if that key is missing,
                        // diffTracker stays null.
                        String versionKey = String.valueOf(100);
                        if (json.has(versionKey)) {
                            String latestVersion = json.getString(versionKey);
                            diffTracker = new DiffTracker(code, latestVersion);
                        }
                    }
                } catch (Exception e) {
                    Log.e("UpdateCheck", "Error checking for updates", e);
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                if (diffTracker == null) {
                    // A null response gives a tracker with dirty false, so failures and missing
                    // entries post nothing.
                    diffTracker = new DiffTracker(code, null);
                }
                if (diffTracker.dirty) {
                    // Posting to the main looper moves the listener callback off the network
                    // thread; the tracker carries the parsed version to the listener.
                    new Handler(Looper.getMainLooper()).post(new DispatchTask(sessionListener, diffTracker, null, null, 11));
                }
                return;
            default:
                // Shows the avatar upload result in the user's language
                MainActivity mainActivity = (MainActivity) owner;
                Language language = (Language) payload;
                // Ordinals 0, 2, 3 and 4 pick German, Spanish, French and Russian; ordinal 1 and
                // any other ordinal fall back to English.
                if (code == HttpURLConnection.HTTP_OK) {
                    int ordinal = language.ordinal();
                    Toast.makeText(mainActivity, ordinal != 0 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? "Avatar updated successfully!" : "Аватар успешно обновлен!" : "Avatar mis à jour avec succès !" : "¡Avatar actualizado con éxito!" : "Avatar erfolgreich aktualisiert!", Toast.LENGTH_LONG).show();
                } else if (code == 422) {
                    int ordinal2 = language.ordinal();
                    // For 422, ordinal 4 gets the Russian text, ordinals 0, 2 and 3 get an empty
                    // string, and any other ordinal gets the English one.
                    Toast.makeText(mainActivity, (ordinal2 == 0 || ordinal2 == 2 || ordinal2 == 3) ? "" : ordinal2 != 4 ? "Error. Try another picture." : "Ошибка. Попробуйте использовать другое изображение.", Toast.LENGTH_LONG).show();
                } else {
                    int ordinal3 = language.ordinal();
                    // The status is appended to the localized prefix: for example, 500 with the
                    // English fallback gives "Failed to upload avatar. Error: 500". The same code
                    // is also logged.
                    String message = (ordinal3 != 0 ? ordinal3 != 2 ? ordinal3 != 3 ? ordinal3 != 4 ? "Failed to upload avatar. Error: " : "Не удалось загрузить аватар. Ошибка: " : "Échec de la mise à jour de l'avatar. Erreur: " : "No se pudo cargar el avatar. Error: " : "Avatar konnte nicht hochgeladen werden. Fehler: ") + code;
                    Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
                    Log.e("MainActivity-6XXBge", "Server responded with: " + code);
                }
                return;
        }
    }
}
