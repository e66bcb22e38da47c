/*
 * Acts as a Provider whose get result depends on the kind set by the constructor: the first
 * constructor gives kind 0 and the second gives kind 1. get caches nothing, so in kind 1 each call
 * builds a new ServiceClient from the current values of the three wrapped providers.
 */
package app.di;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

import client.ServiceClient;
import config.ServiceConfig;
import modules.ServiceModule;
import network.NetworkService;
import scheduling.Scheduler;

// kind 0 provides the module's Scheduler, any other kind builds a ServiceClient
public final class ServiceFactory implements Provider {
    public final int kind;
    public final Provider primary;
    public final Factory module;
    public final Provider secondary;

    /**
     * In kind 0, primary is stored but never read by get; secondary supplies the Scheduler.
     */
    public ServiceFactory(Factory module, Provider primary, Provider secondary) {
        this.kind = 0;
        this.module = module;
        this.primary = primary;
        this.secondary = secondary;
    }

    public ServiceFactory(Provider primary, Factory secondary, Factory module) {
        this.kind = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.module = module;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                ServiceModule serviceModule = (ServiceModule) this.module.get();
                // The Scheduler comes from secondary, not from the module, which is only fetched
                // and null-checked. The lazy wrapper is read once right after.
                Lazy lazySecondary = DoubleCheck.lazy(this.secondary);
                // Throws NullPointerException here if the module holds no instance.
                serviceModule.getClass();
                Scheduler scheduler = (Scheduler) lazySecondary.get();
                if (scheduler == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                }
                return scheduler;
            default:
                return new ServiceClient((NetworkService) this.primary.get(), (ServiceConfig) this.secondary.get(), (ServiceModule) this.module.get());
        }
    }
}
