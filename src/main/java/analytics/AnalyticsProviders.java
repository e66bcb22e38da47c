package analytics;

import dagger.internal.Provider;

/**
 * Leaf provider of the analytics binding; each get() gives a new instance.
 */
public enum AnalyticsProviders implements Provider {
    ANALYTICS;

    @Override
    public Object get() {
        return new Object();
    }
}
