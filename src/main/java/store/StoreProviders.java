package store;

import dagger.internal.Provider;

/**
 * Leaf providers of the store graph; each get() gives a new instance.
 */
public enum StoreProviders implements Provider {
    UI, DIALOG, TOAST, MENU, LIST, ADAPTER, GSON, CRYPTO, SESSION_STORE;

    @Override
    public Object get() {
        return new Object();
    }
}
