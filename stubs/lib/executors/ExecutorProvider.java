// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// The shared executor for the client's background work (such as shutdowns).
public final class ExecutorProvider {
    public static final Executor EXECUTOR = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "mqtt-executor");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor get() {
        return EXECUTOR;
    }
}
