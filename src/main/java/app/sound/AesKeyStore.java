package app.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Kind 1 gives the AES key that DeviceIdStore encrypts with. It is made once and kept in private
 * preferences, since no key store is available everywhere the app runs.
 */
public final class AesKeyStore {
    public final Context context;
    public final int kind;

    public AesKeyStore(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public SecretKey getKey() throws GeneralSecurityException {
        SharedPreferences prefs = context.getSharedPreferences("KeyPrefs", Context.MODE_PRIVATE);
        String stored = prefs.getString("aes_key", null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        prefs.edit().putString("aes_key", Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
        return key;
    }
}
