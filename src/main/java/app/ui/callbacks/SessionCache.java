/*
 * Two process-wide concurrent maps of session data. SessionListener clears both when it drops the
 * stored tokens.
 */
package app.ui.callbacks;

import java.util.concurrent.ConcurrentHashMap;

public abstract class SessionCache {
    public static final ConcurrentHashMap requestCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap responseCache = new ConcurrentHashMap<>();
}
