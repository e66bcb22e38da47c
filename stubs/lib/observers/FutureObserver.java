// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package observers;

import futures.ResultFuture;

import handler.SubscribeFlow;

import reactive.ResultObserver;
import reactive.TaskScheduler;

// Completes a future with the flow's result or error, on the scheduler.
public final class FutureObserver implements ResultObserver {
    public final ResultFuture future;
    public final TaskScheduler scheduler;
    public SubscribeFlow flow;

    public FutureObserver(ResultFuture future, TaskScheduler scheduler) {
        this.future = future;
        this.scheduler = scheduler;
    }

    @Override
    public void onSubscribe(SubscribeFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onSuccess(Object result) {
        scheduler.execute(() -> future.complete(result));
    }

    @Override
    public void onError(Throwable error) {
        scheduler.execute(() -> future.completeExceptionally(error));
    }
}
