package modules;

/**
 * The module instance that ServiceFactory reads from its InstanceFactory; ServiceClient keeps it.
 */
public final class ServiceModule {
}
