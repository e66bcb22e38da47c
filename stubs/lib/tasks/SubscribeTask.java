// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package tasks;

import handler.SubscribeFlow;
import handler.SubscriptionHandler;

import subscribe.SubscribeMessage;

// Sends a SUBSCRIBE; run on the client's event loop.
public final class SubscribeTask implements Runnable {
    public final SubscriptionHandler handler;
    public final SubscribeFlow flow;
    public final SubscribeMessage subscribe;

    public SubscribeTask(SubscriptionHandler handler, SubscribeFlow flow, SubscribeMessage subscribe) {
        this.handler = handler;
        this.flow = flow;
        this.subscribe = subscribe;
    }

    @Override
    public void run() {
        handler.subscribe(subscribe, flow);
    }
}
