// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package io.netty.util.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

// Future helpers: g() a new future, u(future, action) runs the action when the future completes.
public final class a_2 {
    public static CompletableFuture g() {
        return new CompletableFuture();
    }

    public static void u(CompletableFuture future, BiConsumer action) {
        future.whenComplete(action);
    }
}
