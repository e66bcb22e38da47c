package service;

import dagger.internal.Provider;

/**
 * Leaf providers of the service graph; each get() gives a new instance.
 */
public enum ServiceProviders implements Provider {
    CONTEXT, PREFERENCES, FILE, HTTP, JSON, IMAGE, BITMAP, HANDLER, SERVICE;

    @Override
    public Object get() {
        return new Object();
    }
}
