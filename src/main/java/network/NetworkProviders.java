package network;

import config.ServiceConfig;

/**
 * Leaf providers of the network graph; each get() gives a new instance: a NetworkService for
 * NETWORK, a ServiceConfig for CONFIG.
 */
public enum NetworkProviders implements c5.a_2 {
    NETWORK, DISPATCHER, REPOSITORY, CONFIG, AUTH, STORAGE, MAPPER, REPORTER;

    @Override // c5.a_2
    public Object get() {
        switch (this) {
            case NETWORK:
                return new NetworkService();
            case CONFIG:
                return new ServiceConfig();
            default:
                return new Object();
        }
    }
}
