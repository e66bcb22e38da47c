package modules;

/**
 * The module instance that ServiceFactory reads from its k4.b_2; ServiceClient keeps it.
 */
public final class ServiceModule {
}
