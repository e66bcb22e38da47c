// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package operators;

import flows.SubscribeSource;

import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

import reactive.ResultObserver;
import reactive.TaskScheduler;

// Hands the source's PUBLISH messages to the consumer on the scheduler, in order, with at most
// bufferSize of them waiting there (the delivering thread waits for room). The acknowledgement
// goes to the observer unchanged.
public final class ObserveOnSource {
    public final SubscribeSource source;
    public final TaskScheduler scheduler;
    public final Semaphore room;

    public ObserveOnSource(SubscribeSource source, TaskScheduler scheduler, int bufferSize) {
        this.source = source;
        this.scheduler = scheduler;
        this.room = new Semaphore(bufferSize);
    }

    public void subscribe(ResultObserver observer, Consumer publishes) {
        source.subscribe(observer, publish -> {
            room.acquireUninterruptibly();
            scheduler.execute(() -> {
                try {
                    publishes.accept(publish);
                } finally {
                    room.release();
                }
            });
        });
    }
}
