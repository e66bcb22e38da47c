package app.di;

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
     * Built once when the interface initializes. An exception from createComponent surfaces as
     * ExceptionInInitializerError, and component is then unusable.
     */
    public static final ComponentGraph component = createComponent();

    // Builds the shared graph of providers
    static ComponentGraph createComponent() {
        // Order matters: each field must be assigned before a later factory reads it, or that
        // factory keeps a null provider.
        ComponentGraph componentGraph = new ComponentGraph();
        componentGraph.contextProvider = k4.a_2.b(ServiceProviders.CONTEXT);
        componentGraph.resourcesProvider = k4.a_2.b(new ResourcesFactory(componentGraph.contextProvider, 3));
        componentGraph.preferencesProvider = k4.a_2.b(ServiceProviders.PREFERENCES);
        componentGraph.fileProvider = k4.a_2.b(ServiceProviders.FILE);
        componentGraph.httpProvider = k4.a_2.b(ServiceProviders.HTTP);
        componentGraph.jsonProvider = k4.a_2.b(ServiceProviders.JSON);
        componentGraph.imageProvider = k4.a_2.b(ServiceProviders.IMAGE);
        componentGraph.bitmapProvider = k4.a_2.b(ServiceProviders.BITMAP);
        componentGraph.threadProvider = k4.a_2.b(ThreadProviders.THREAD);
        componentGraph.handlerProvider = k4.a_2.b(ServiceProviders.HANDLER);
        // Kept local; only the composite built from it is stored, as serviceProvider.
        c5.a_2 serviceBaseProvider = k4.a_2.b(ServiceProviders.SERVICE);
        componentGraph.serviceProvider = k4.a_2.b(new CompositeFactory(componentGraph.resourcesProvider, componentGraph.contextProvider, componentGraph.preferencesProvider, componentGraph.fileProvider, componentGraph.httpProvider, componentGraph.jsonProvider, componentGraph.imageProvider, componentGraph.bitmapProvider, componentGraph.threadProvider, componentGraph.handlerProvider, serviceBaseProvider, 1));
        componentGraph.uiProvider = k4.a_2.b(StoreProviders.UI);
        componentGraph.dialogProvider = k4.a_2.b(StoreProviders.DIALOG);
        componentGraph.toastProvider = k4.a_2.b(StoreProviders.TOAST);
        componentGraph.menuProvider = k4.a_2.b(StoreProviders.MENU);
        componentGraph.listProvider = k4.a_2.b(StoreProviders.LIST);
        componentGraph.adapterProvider = k4.a_2.b(StoreProviders.ADAPTER);
        componentGraph.gsonProvider = k4.a_2.b(StoreProviders.GSON);
        componentGraph.cryptoProvider = k4.a_2.b(StoreProviders.CRYPTO);
        // Local alias only; it holds the same provider as componentGraph.uiProvider.
        c5.a_2 uiProvider = componentGraph.uiProvider;
        // Local like serviceBaseProvider; it is reachable only through sessionStoreProvider.
        c5.a_2 sessionStoreBaseProvider = k4.a_2.b(StoreProviders.SESSION_STORE);
        componentGraph.sessionStoreProvider = k4.a_2.b(new SessionStoreFactory(uiProvider, componentGraph.dialogProvider, componentGraph.toastProvider, componentGraph.menuProvider, componentGraph.listProvider, componentGraph.adapterProvider, componentGraph.gsonProvider, componentGraph.cryptoProvider, componentGraph.threadProvider, sessionStoreBaseProvider));
        componentGraph.cookieProvider = k4.a_2.b(LoggerProviders.COOKIE);
        componentGraph.pathProvider = k4.a_2.b(LoggerProviders.PATH);
        componentGraph.uriProvider = k4.a_2.b(LoggerProviders.URI);
        componentGraph.dateProvider = k4.a_2.b(LoggerProviders.DATE);
        componentGraph.localeProvider = k4.a_2.b(LoggerProviders.LOCALE);
        componentGraph.cacheStoreProvider = k4.a_2.b(LoggerProviders.CACHE_STORE);
        componentGraph.retryPolicyProvider = k4.a_2.b(LoggerProviders.RETRY_POLICY);
        componentGraph.clockProvider = k4.a_2.b(LoggerProviders.CLOCK);
        // Comes from ClientProviders, unlike its neighbours, and is shared by loggerProvider and
        // reporterProvider, so it must stay above both.
        componentGraph.sessionProvider = k4.a_2.b(ClientProviders.SESSION);
        componentGraph.tokenProvider = k4.a_2.b(LoggerProviders.TOKEN);
        // The LOGGER provider is wrapped inline and never stored in a field.
        componentGraph.loggerProvider = k4.a_2.b(new CompositeFactory(componentGraph.cookieProvider, componentGraph.pathProvider, componentGraph.uriProvider, componentGraph.dateProvider, componentGraph.localeProvider, componentGraph.cacheStoreProvider, componentGraph.retryPolicyProvider, componentGraph.clockProvider, componentGraph.sessionProvider, componentGraph.tokenProvider, k4.a_2.b(LoggerProviders.LOGGER), 0));
        componentGraph.networkProvider = k4.a_2.b(NetworkProviders.NETWORK);
        componentGraph.dispatcherProvider = k4.a_2.b(NetworkProviders.DISPATCHER);
        componentGraph.repositoryProvider = k4.a_2.b(NetworkProviders.REPOSITORY);
        componentGraph.configProvider = k4.a_2.b(NetworkProviders.CONFIG);
        componentGraph.authProvider = k4.a_2.b(NetworkProviders.AUTH);
        componentGraph.storageProvider = k4.a_2.b(NetworkProviders.STORAGE);
        componentGraph.mapperProvider = k4.a_2.b(NetworkProviders.MAPPER);
        // Reads seven network fields plus sessionProvider, so all of them must already be set
        // here.
        componentGraph.reporterProvider = k4.a_2.b(new ReporterFactory(componentGraph.networkProvider, componentGraph.dispatcherProvider, componentGraph.repositoryProvider, componentGraph.configProvider, componentGraph.authProvider, componentGraph.storageProvider, componentGraph.mapperProvider, k4.a_2.b(NetworkProviders.REPORTER), componentGraph.sessionProvider));
        // These two read no other field, so their position does not affect the rest.
        componentGraph.schedulerProvider = k4.a_2.b(SchedulerProviders.SCHEDULER);
        componentGraph.analyticsProvider = k4.a_2.b(AnalyticsProviders.ANALYTICS);
        return componentGraph;
    }
}
