package thread;

import dagger.internal.Provider;

/**
 * Leaf provider of the thread binding; each get() gives a new instance.
 */
public enum ThreadProviders implements Provider {
    THREAD;

    @Override
    public Object get() {
        return new Object();
    }
}
