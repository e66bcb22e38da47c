package service;

/**
 * Leaf providers of the service graph; each get() gives a new instance.
 */
public enum ServiceProviders implements c5.a_2 {
    CONTEXT, PREFERENCES, FILE, HTTP, JSON, IMAGE, BITMAP, HANDLER, SERVICE;

    @Override // c5.a_2
    public Object get() {
        return new Object();
    }
}
