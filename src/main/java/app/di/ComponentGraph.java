/*
 * Holds one provider slot per dependency of a shared object graph. The fields start null and are
 * filled in by ComponentModule.createComponent, after which callers read them directly to obtain
 * instances.
 */
package app.di;

import dagger.internal.Provider;

/**
 * Fields are public and non-final so the builder can assign them in dependency order. Reading one
 * before createComponent has run yields null, and reassigning one later does not rewire composites
 * that already captured the old provider.
 */
public final class ComponentGraph implements ComponentModule {
    public Provider adapterProvider;
    public Provider analyticsProvider;
    public Provider authProvider;
    public Provider bitmapProvider;
    public Provider cacheStoreProvider;
    public Provider clockProvider;
    public Provider configProvider;
    public Provider contextProvider;
    public Provider cookieProvider;
    public Provider cryptoProvider;
    public Provider dateProvider;
    public Provider dialogProvider;
    public Provider dispatcherProvider;
    public Provider fileProvider;
    public Provider gsonProvider;
    public Provider handlerProvider;
    public Provider httpProvider;
    public Provider imageProvider;
    public Provider jsonProvider;
    public Provider listProvider;
    public Provider localeProvider;
    public Provider loggerProvider;
    public Provider mapperProvider;
    public Provider menuProvider;
    public Provider networkProvider;
    public Provider pathProvider;
    public Provider preferencesProvider;
    public Provider reporterProvider;
    public Provider repositoryProvider;
    public Provider resourcesProvider;
    public Provider retryPolicyProvider;
    public Provider schedulerProvider;
    public Provider serviceProvider;
    public Provider sessionProvider;
    public Provider sessionStoreProvider;
    public Provider storageProvider;
    public Provider threadProvider;
    public Provider tokenProvider;
    public Provider toastProvider;
    public Provider uiProvider;
    public Provider uriProvider;
}
