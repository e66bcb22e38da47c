/*
 * Produces a stable device identifier and keeps it in the DevicePrefs preferences, encrypting
 * stored values with an ActionHolder built from an AesKeyStore key. getDeviceId first returns a
 * cached id. Failing that, it uses the Android ID when that is 16 characters long and not one of
 * the placeholder values in invalidIds. Otherwise it uses a random id prefixed with fallback_,
 * which is reused across calls. storeValue writes values with an enc_ prefix when encryption works
 * and in plain form when it fails; getStoredValue reads both forms.
 */
package app.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.action.ActionHolder;

import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.SecretKey;

public final class DeviceIdStore {
    public final SharedPreferences prefs;
    public final Context appContext;
    public final ActionHolder cipher;

    public static final InvalidIdSet invalidIds;

    static {
        // Placeholder values in lowercase; getDeviceId compares them against a lowercased, trimmed
        // copy of the Android ID.
        InvalidIdSet ids = new InvalidIdSet();
        ids.add("9774d56d682e549c");
        ids.add("0000000000000000");
        ids.add("ffffffffffffffff");
        ids.add("0123456789abcdef");
        invalidIds = ids;
    }

    public DeviceIdStore(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE);

        try {
            SecretKey aesKey = new AesKeyStore(context, 1).getKey();
            cipher = new ActionHolder(9, aesKey);
        } catch (GeneralSecurityException e) {
            // A key or cipher setup failure makes the constructor throw unchecked, so no instance
            // exists without a cipher.
            throw new RuntimeException("Failed to initialize encryption", e);
        }
    }

    public String getDeviceId() {
        // Try to get cached ID first
        String cachedId = getStoredValue("device_id");
        // An empty cached string counts as missing, and lookup continues.
        if (cachedId != null && !cachedId.isEmpty()) {
            return cachedId;
        }

        // Try to get Android ID
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // Ignore and fall through to synthetic ID
        }

        // Check if we have a valid Android ID
        if (androidId != null && !androidId.isEmpty()) {
            String normalized = androidId.toLowerCase(Locale.US).trim();
            // Example: " ABCDEF0123456789 " normalizes to 16 characters and passes, but the raw,
            // untrimmed string is what gets stored and returned. A 15-character value falls
            // through to the synthetic id.
            if (!invalidIds.contains(normalized) && normalized.length() == 16) {
                // Valid ID, store and return it
                storeValue("device_id", androidId);
                return androidId;
            }
        }

        // Fallback: Create or retrieve synthetic ID
        String fallbackId = getStoredValue("fallback_device_id");
        // Reusing the stored fallback keeps the same synthetic id when device_id has been cleared
        // or cannot be decrypted.
        if (fallbackId == null || fallbackId.isEmpty()) {
            // Generate new synthetic ID with 16 hex chars
            String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            fallbackId = "fallback_" + uuid; // 9 + 16 = 25 chars total
            storeValue("fallback_device_id", fallbackId);
        }

        storeValue("device_id", fallbackId);
        return fallbackId;
    }

    public String getStoredValue(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        // Values without the enc_ prefix, such as those written when encryption failed, are
        // returned as stored. A decrypt failure returns null, which getDeviceId treats as missing.
        if (stored.startsWith("enc_")) {
            String encryptedBase64 = stored.substring(4);
            try {
                return cipher.decrypt(encryptedBase64);
            } catch (GeneralSecurityException e) {
                return null;
            }
        } else {
            return stored;
        }
    }

    public void storeValue(String key, String value) {
        try {
            String encryptedBase64 = cipher.encrypt(value);
            prefs.edit().putString(key, "enc_" + encryptedBase64).apply();
        } catch (GeneralSecurityException e) {
            // If encryption fails, the plain value is stored instead, and getStoredValue returns
            // it unchanged.
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * Capitalizes the first character of a string in a locale-agnostic way.
     *
     * @param input The string to capitalize.
     * @return The capitalized string.
     */
    public static String capitalize(String input) {
        // Null input throws NullPointerException. If the first character is already uppercase, the
        // same string is returned. Example: "sound" becomes "Sound".
        if (input.isEmpty()) return "";
        char first = input.charAt(0);
        if (Character.isUpperCase(first)) return input;
        return Character.toUpperCase(first) + input.substring(1);
    }
}
