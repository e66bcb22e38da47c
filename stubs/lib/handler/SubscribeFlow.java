// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package handler;

import client.ClientCore;

import io.netty.channel.EventLoop;

import java.util.function.Consumer;

import reactive.ResultObserver;

// One SUBSCRIBE in progress: who gets its acknowledgement, who gets its PUBLISH messages (null:
// nobody), and the event loop it is sent on.
public final class SubscribeFlow {
    public final ResultObserver observer;
    public final EventLoop eventLoop;
    public Consumer publishes;

    public SubscribeFlow(ResultObserver observer, ClientCore core) {
        this.observer = observer;
        this.eventLoop = core.eventLoop;
    }
}
