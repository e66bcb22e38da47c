package config;

/**
 * The configuration binding; ServiceClient is built from one.
 */
public final class ServiceConfig {
}
