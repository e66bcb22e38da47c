package shared;

/**
 * The one instance that ConnectionConstants shares with every implementer.
 */
public final class SharedInstance {
}
