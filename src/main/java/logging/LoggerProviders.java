package logging;

import dagger.internal.Provider;

/**
 * Leaf providers of the logger graph; each get() gives a new instance.
 */
public enum LoggerProviders implements Provider {
    COOKIE, PATH, URI, DATE, LOCALE, CACHE_STORE, RETRY_POLICY, CLOCK, TOKEN, LOGGER;

    @Override
    public Object get() {
        return new Object();
    }
}
