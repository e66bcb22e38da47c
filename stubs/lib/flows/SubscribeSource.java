// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package flows;

import client.ClientCore;

import handler.SubscribeFlow;
import handler.SubscriptionHandler;

import java.util.function.Consumer;

import reactive.ResultObserver;

import subscribe.SubscribeMessage;

import tasks.SubscribeTask;

// A SUBSCRIBE that is sent when someone subscribes to it: the acknowledgement goes to the
// observer, the matching PUBLISH messages to the consumer.
public final class SubscribeSource {
    public final SubscribeMessage subscribe;
    public final ClientCore core;

    public SubscribeSource(SubscribeMessage subscribe, ClientCore core) {
        this.subscribe = subscribe;
        this.core = core;
    }

    public void subscribe(ResultObserver observer, Consumer publishes) {
        SubscribeFlow flow = new SubscribeFlow(observer, core);
        flow.publishes = publishes;
        observer.onSubscribe(flow);
        SubscriptionHandler handler = (SubscriptionHandler) core.components.subscriptionHandler.get();
        flow.eventLoop.execute(new SubscribeTask(handler, flow, subscribe));
    }
}
