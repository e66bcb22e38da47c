package logging;

/**
 * Leaf providers of the logger graph; each get() gives a new instance.
 */
public enum LoggerProviders implements c5.a_2 {
    COOKIE, PATH, URI, DATE, LOCALE, CACHE_STORE, RETRY_POLICY, CLOCK, TOKEN, LOGGER;

    @Override // c5.a_2
    public Object get() {
        return new Object();
    }
}
