// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package async;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

// Future helpers.
public final class FutureUtils {
    // Runs the action with the result or the error once the future completes.
    public static void whenComplete(CompletableFuture future, BiConsumer action) {
        future.whenComplete(action);
    }
}
