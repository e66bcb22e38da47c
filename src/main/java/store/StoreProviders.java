package store;

/**
 * Leaf providers of the store graph; each get() gives a new instance.
 */
public enum StoreProviders implements c5.a_2 {
    UI, DIALOG, TOAST, MENU, LIST, ADAPTER, GSON, CRYPTO, SESSION_STORE;

    @Override // c5.a_2
    public Object get() {
        return new Object();
    }
}
