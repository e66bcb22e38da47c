package network;

import dagger.internal.Provider;

import config.ServiceConfig;

/**
 * Leaf providers of the network graph; each get() gives a new instance: a NetworkService for
 * NETWORK, a ServiceConfig for CONFIG.
 */
public enum NetworkProviders implements Provider {
    NETWORK, DISPATCHER, REPOSITORY, CONFIG, AUTH, STORAGE, MAPPER, REPORTER;

    @Override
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
