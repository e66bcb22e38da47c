package client;

import dagger.internal.Provider;

/**
 * Leaf provider of the session shared by the logger and the reporter; each get() gives a new
 * instance.
 */
public enum ClientProviders implements Provider {
    SESSION;

    @Override
    public Object get() {
        return new Object();
    }
}
