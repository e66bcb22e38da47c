package client;

import config.ServiceConfig;
import modules.ServiceModule;
import network.NetworkService;

/**
 * Built by ServiceFactory kind 1; holds the three values it is built from.
 */
public final class ServiceClient {
    public final NetworkService network;
    public final ServiceConfig config;
    public final ServiceModule module;

    public ServiceClient(NetworkService network, ServiceConfig config, ServiceModule module) {
        this.network = network;
        this.config = config;
        this.module = module;
    }
}
