// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package reactive;

import java.util.concurrent.Executor;

// Where the client hands results to the application: one thread, so they arrive in order.
public final class TaskScheduler {
    public final Executor executor;

    public TaskScheduler(Executor executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
