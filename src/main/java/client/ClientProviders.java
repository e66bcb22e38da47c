package client;

/**
 * Leaf provider of the session shared by the logger and the reporter; each get() gives a new
 * instance.
 */
public enum ClientProviders implements c5.a_2 {
    SESSION;

    @Override // c5.a_2
    public Object get() {
        return new Object();
    }
}
