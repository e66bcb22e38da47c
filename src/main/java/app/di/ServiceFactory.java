package app.di;

import client.ServiceClient;
import config.ServiceConfig;
import modules.ServiceModule;
import network.NetworkService;
import scheduling.Scheduler;

// kind 0 provides the module's Scheduler, any other kind builds a ServiceClient
public final class ServiceFactory implements c5.a_2 {
    /**
     * 0 or 1, fixed by which constructor ran; get() treats every value other than 0 the way it
     * treats 1.
     */
    public final int kind;
    public final c5.a_2 primary;
    public final k4.b_2 module;
    public final c5.a_2 secondary;

    public ServiceFactory(k4.b_2 module, c5.a_2 primary, c5.a_2 secondary) {
        this.kind = 0;
        this.module = module;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Builds kind 1. The arguments come in a different order from the kind 0 constructor, so the
     * overload is chosen by parameter types, not by position.
     */
    public ServiceFactory(c5.a_2 primary, k4.b_2 secondary, k4.b_2 module) {
        this.kind = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.module = module;
    }

    @Override // c5.a_2
    public final Object get() {
        switch (this.kind) {
            case 0:
                ServiceModule serviceModule = (ServiceModule) this.module.e;
                k4.a_2.a(this.primary);
                j4.a_2 lazySecondary = k4.a_2.a(this.secondary);
                // Throws NullPointerException here if the module holds no instance in e.
                serviceModule.getClass();
                Scheduler scheduler = (Scheduler) lazySecondary.get();
                // A null from lazySecondary is rejected here rather than returned to callers.
                if (scheduler == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                }
                return scheduler;
            default:
                ServiceClient serviceClient = new ServiceClient((NetworkService) this.primary.get(), (ServiceConfig) this.secondary.get(), (ServiceModule) this.module.e);
                return serviceClient;
        }
    }
}
