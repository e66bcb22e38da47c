// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package handler;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

// Kind 1: passes a completed future's result or error on to target.
public final class FutureForwarder implements BiConsumer {
    public final int kind;
    public final CompletableFuture target;

    public FutureForwarder(int kind, CompletableFuture target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object result, Object error) {
        if (error != null) {
            target.completeExceptionally((Throwable) error);
        } else {
            target.complete(result);
        }
    }
}
