package thread;

/**
 * Leaf provider of the thread binding; each get() gives a new instance.
 */
public enum ThreadProviders implements c5.a_2 {
    THREAD;

    @Override // c5.a_2
    public Object get() {
        return new Object();
    }
}
