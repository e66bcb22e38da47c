// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package tasks;

import java.util.concurrent.Executor;

// Runs a task on an executor.
public final class TaskRunner {
    public static void submit(Executor executor, Runnable task) {
        executor.execute(task);
    }
}
