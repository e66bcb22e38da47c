// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package client;

import connect.ConnAck;

import handler.SubscriptionHandler;

import inject.LazyValue;

import io.netty.channel.DefaultEventLoop;
import io.netty.channel.EventLoop;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.concurrent.CompletableFuture;

import jobs.Job;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import reactive.TaskScheduler;

// The client itself: the Paho connection, the event loop that sends and delivers, and the parts
// built on it. Once stopped it reports nothing more.
public final class ClientCore implements Client {
    public static final class ExecutorConfig {
        public final TaskScheduler scheduler;

        ExecutorConfig(TaskScheduler scheduler) {
            this.scheduler = scheduler;
        }
    }

    public static final class Components {
        public final LazyValue subscriptionHandler;

        Components(LazyValue subscriptionHandler) {
            this.subscriptionHandler = subscriptionHandler;
        }
    }

    public final MqttAsyncClient paho;
    public final EventLoop eventLoop;
    public final ExecutorConfig executorConfig;
    public final Components components;
    public final Job job = new Job();
    public volatile boolean stopped;

    // serverUri such as tcp://host:1883.
    public ClientCore(String serverUri, String clientId) {
        try {
            paho = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
        eventLoop = new DefaultEventLoop(new DefaultThreadFactory("mqtt-client", true));
        executorConfig = new ExecutorConfig(new TaskScheduler(eventLoop));
        components = new Components(new LazyValue(() -> new SubscriptionHandler(this)));
    }

    // Completes with the CONNACK, or with the error when the connect fails.
    public CompletableFuture connect() {
        CompletableFuture future = new CompletableFuture();
        try {
            job.token = paho.connect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    if (!stopped) {
                        future.complete(new ConnAck());
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable error) {
                    if (!stopped) {
                        future.completeExceptionally(error);
                    }
                }
            });
        } catch (MqttException e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void close() throws MqttException {
        if (paho.isConnected()) {
            paho.disconnectForcibly(1000, 1000);
        }
        paho.close();
    }
}
