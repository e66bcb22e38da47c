/*
 * Assembles the single ComponentGraph when the interface is first initialized and exposes it
 * through the constant component. createComponent makes each leaf provider from a static provider
 * constant and wraps it with DoubleCheck, so every get returns the same instance. It then hands
 * the already-assigned fields to composite factories that depend on them. The assignments follow
 * dependency order, because a composite receives whatever a field holds at the moment the
 * composite is built.
 */
package app.di;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import analytics.AnalyticsProviders;

import client.ClientProviders;

import logging.CompositeFactory;
import logging.LoggerProviders;

import network.NetworkProviders;
import network.ReporterFactory;

import resources.ResourcesFactory;

import scheduling.SchedulerProviders;

import service.ServiceProviders;

import store.SessionStoreFactory;
import store.StoreProviders;

import thread.ThreadProviders;

public interface ComponentModule {
    /**
     * Initialized once, when the interface's static state is first used; every reader shares this
     * graph and its cached instances.
     */
    public static final ComponentGraph component = createComponent();

    // Builds the shared graph of providers
    static ComponentGraph createComponent() {
        ComponentGraph componentGraph = new ComponentGraph();
        componentGraph.contextProvider = DoubleCheck.provider(ServiceProviders.CONTEXT);
        // This factory captures contextProvider's current value, so moving it above the context
        // assignment would hand the factory null.
        componentGraph.resourcesProvider = DoubleCheck.provider(new ResourcesFactory(componentGraph.contextProvider, 3));
        componentGraph.preferencesProvider = DoubleCheck.provider(ServiceProviders.PREFERENCES);
        componentGraph.fileProvider = DoubleCheck.provider(ServiceProviders.FILE);
        componentGraph.httpProvider = DoubleCheck.provider(ServiceProviders.HTTP);
        componentGraph.jsonProvider = DoubleCheck.provider(ServiceProviders.JSON);
        componentGraph.imageProvider = DoubleCheck.provider(ServiceProviders.IMAGE);
        componentGraph.bitmapProvider = DoubleCheck.provider(ServiceProviders.BITMAP);
        componentGraph.threadProvider = DoubleCheck.provider(ThreadProviders.THREAD);
        componentGraph.handlerProvider = DoubleCheck.provider(ServiceProviders.HANDLER);
        // The base service provider stays local, so only the composite below can reach it and no
        // other caller gets that instance.
        Provider serviceBaseProvider = DoubleCheck.provider(ServiceProviders.SERVICE);
        // Combines ten graph providers plus the local base. threadProvider is also passed to the
        // session store composite below, so both share the one thread instance held by the
        // memoized provider.
        componentGraph.serviceProvider = DoubleCheck.provider(new CompositeFactory(componentGraph.resourcesProvider, componentGraph.contextProvider, componentGraph.preferencesProvider, componentGraph.fileProvider, componentGraph.httpProvider, componentGraph.jsonProvider, componentGraph.imageProvider, componentGraph.bitmapProvider, componentGraph.threadProvider, componentGraph.handlerProvider, serviceBaseProvider, 1));
        componentGraph.uiProvider = DoubleCheck.provider(StoreProviders.UI);
        componentGraph.dialogProvider = DoubleCheck.provider(StoreProviders.DIALOG);
        componentGraph.toastProvider = DoubleCheck.provider(StoreProviders.TOAST);
        componentGraph.menuProvider = DoubleCheck.provider(StoreProviders.MENU);
        componentGraph.listProvider = DoubleCheck.provider(StoreProviders.LIST);
        componentGraph.adapterProvider = DoubleCheck.provider(StoreProviders.ADAPTER);
        componentGraph.gsonProvider = DoubleCheck.provider(StoreProviders.GSON);
        componentGraph.cryptoProvider = DoubleCheck.provider(StoreProviders.CRYPTO);
        // Like the service base, this provider is kept out of the graph and is visible only to
        // SessionStoreFactory.
        Provider sessionStoreBaseProvider = DoubleCheck.provider(StoreProviders.SESSION_STORE);
        componentGraph.sessionStoreProvider = DoubleCheck.provider(new SessionStoreFactory(componentGraph.uiProvider, componentGraph.dialogProvider, componentGraph.toastProvider, componentGraph.menuProvider, componentGraph.listProvider, componentGraph.adapterProvider, componentGraph.gsonProvider, componentGraph.cryptoProvider, componentGraph.threadProvider, sessionStoreBaseProvider));
        componentGraph.cookieProvider = DoubleCheck.provider(LoggerProviders.COOKIE);
        componentGraph.pathProvider = DoubleCheck.provider(LoggerProviders.PATH);
        componentGraph.uriProvider = DoubleCheck.provider(LoggerProviders.URI);
        componentGraph.dateProvider = DoubleCheck.provider(LoggerProviders.DATE);
        componentGraph.localeProvider = DoubleCheck.provider(LoggerProviders.LOCALE);
        componentGraph.cacheStoreProvider = DoubleCheck.provider(LoggerProviders.CACHE_STORE);
        componentGraph.retryPolicyProvider = DoubleCheck.provider(LoggerProviders.RETRY_POLICY);
        componentGraph.clockProvider = DoubleCheck.provider(LoggerProviders.CLOCK);
        // sessionProvider comes from ClientProviders and is assigned before both the logger
        // composite and the reporter factory. Each of them receives this same memoized provider
        // and therefore the same session object.
        componentGraph.sessionProvider = DoubleCheck.provider(ClientProviders.SESSION);
        componentGraph.tokenProvider = DoubleCheck.provider(LoggerProviders.TOKEN);
        // The LOGGER base is wrapped inline, so it is memoized but reachable only through this
        // composite.
        componentGraph.loggerProvider = DoubleCheck.provider(new CompositeFactory(componentGraph.cookieProvider, componentGraph.pathProvider, componentGraph.uriProvider, componentGraph.dateProvider, componentGraph.localeProvider, componentGraph.cacheStoreProvider, componentGraph.retryPolicyProvider, componentGraph.clockProvider, componentGraph.sessionProvider, componentGraph.tokenProvider, DoubleCheck.provider(LoggerProviders.LOGGER), 0));
        componentGraph.networkProvider = DoubleCheck.provider(NetworkProviders.NETWORK);
        componentGraph.dispatcherProvider = DoubleCheck.provider(NetworkProviders.DISPATCHER);
        componentGraph.repositoryProvider = DoubleCheck.provider(NetworkProviders.REPOSITORY);
        componentGraph.configProvider = DoubleCheck.provider(NetworkProviders.CONFIG);
        componentGraph.authProvider = DoubleCheck.provider(NetworkProviders.AUTH);
        componentGraph.storageProvider = DoubleCheck.provider(NetworkProviders.STORAGE);
        componentGraph.mapperProvider = DoubleCheck.provider(NetworkProviders.MAPPER);
        // Takes the seven network providers, its own inline REPORTER base and the shared session
        // provider, so it must stay after the session assignment.
        componentGraph.reporterProvider = DoubleCheck.provider(new ReporterFactory(componentGraph.networkProvider, componentGraph.dispatcherProvider, componentGraph.repositoryProvider, componentGraph.configProvider, componentGraph.authProvider, componentGraph.storageProvider, componentGraph.mapperProvider, DoubleCheck.provider(NetworkProviders.REPORTER), componentGraph.sessionProvider));
        // Scheduler and analytics take no other graph providers, so their position affects only
        // readers of the fields.
        componentGraph.schedulerProvider = DoubleCheck.provider(SchedulerProviders.SCHEDULER);
        componentGraph.analyticsProvider = DoubleCheck.provider(AnalyticsProviders.ANALYTICS);
        return componentGraph;
    }
}
