/*
 * Lists connection return codes; VALUES caches values(), so VALUES[5] is NOT_AUTHORIZED.
 */
package net.valradex;

public enum ConnectReturnCode {
    SUCCESS,
    UNSUPPORTED_PROTOCOL_VERSION,
    IDENTIFIER_REJECTED,
    SERVER_UNAVAILABLE,
    BAD_USER_NAME_OR_PASSWORD,
    NOT_AUTHORIZED;

    public static final ConnectReturnCode[] VALUES = values();
}
