package app.di;

/**
 * Plain holder, filled once by ComponentModule.createComponent. Every field stays null until that
 * method assigns it, and any factory that reads a field earlier captures null.
 */
public final class ComponentGraph implements ComponentModule {
    public c5.a_2 adapterProvider;
    public c5.a_2 analyticsProvider;
    public c5.a_2 authProvider;
    public c5.a_2 bitmapProvider;
    public c5.a_2 cacheStoreProvider;
    public c5.a_2 clockProvider;
    public c5.a_2 configProvider;
    public c5.a_2 contextProvider;
    public c5.a_2 cookieProvider;
    public c5.a_2 cryptoProvider;
    public c5.a_2 dateProvider;
    public c5.a_2 dialogProvider;
    public c5.a_2 dispatcherProvider;
    public c5.a_2 fileProvider;
    public c5.a_2 gsonProvider;
    public c5.a_2 handlerProvider;
    public c5.a_2 httpProvider;
    public c5.a_2 imageProvider;
    public c5.a_2 jsonProvider;
    public c5.a_2 listProvider;
    public c5.a_2 localeProvider;
    public c5.a_2 loggerProvider;
    public c5.a_2 mapperProvider;
    public c5.a_2 menuProvider;
    public c5.a_2 networkProvider;
    public c5.a_2 pathProvider;
    public c5.a_2 preferencesProvider;
    public c5.a_2 reporterProvider;
    public c5.a_2 repositoryProvider;
    public c5.a_2 resourcesProvider;
    public c5.a_2 retryPolicyProvider;
    public c5.a_2 schedulerProvider;
    public c5.a_2 serviceProvider;
    public c5.a_2 sessionProvider;
    public c5.a_2 sessionStoreProvider;
    public c5.a_2 storageProvider;
    public c5.a_2 threadProvider;
    public c5.a_2 tokenProvider;
    public c5.a_2 toastProvider;
    public c5.a_2 uiProvider;
    public c5.a_2 uriProvider;
}
