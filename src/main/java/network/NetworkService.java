package network;

/**
 * The network binding; ServiceClient is built from one.
 */
public final class NetworkService {
}
