// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package jobs;

import client.Client;

import io.netty.channel.EventLoop;

import java.util.concurrent.TimeUnit;

import listeners.CompletionListener;

// Shuts a stopped client down: waits for its connect in flight, disconnects and closes it,
// releases its event loop and tells the listener.
public final class ShutdownTask implements Runnable {
    public final Client client;
    public final CompletionListener listener;
    public final Job job;
    public final EventLoop eventLoop;

    public ShutdownTask(Client client, CompletionListener listener, Job job, EventLoop eventLoop) {
        this.client = client;
        this.listener = listener;
        this.job = job;
        this.eventLoop = eventLoop;
    }

    @Override
    public void run() {
        Throwable error = null;
        job.await();
        try {
            client.close();
        } catch (Exception e) {
            error = e;
        }
        eventLoop.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        listener.onComplete(error);
    }
}
