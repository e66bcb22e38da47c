package analytics;

/**
 * Leaf provider of the analytics binding; each get() gives a new instance.
 */
public enum AnalyticsProviders implements c5.a_2 {
    ANALYTICS;

    @Override // c5.a_2
    public Object get() {
        return new Object();
    }
}
