/*
 * Final AppException subclass that wraps a cause, with or without its own message.
 */
package app.errors;

import app.core.AppException;

public final class WrapperException extends AppException {

    public WrapperException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrapperException(Throwable cause) {
        super(cause);
    }
}
