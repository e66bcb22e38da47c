// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package flowable;

import client.CallbackSubscriber;

import futures.ResultFuture;

import inject.LazyValue;

import observers.FutureObserver;

import operators.ObserveOnSource;

// Splits a subscription flow: the acknowledgement completes ackFuture, every PUBLISH goes to the
// subscriber.
public final class AckFlow {
    public final ObserveOnSource source;
    public final LazyValue ackFuture;

    public AckFlow(ObserveOnSource source) {
        this.source = source;
        this.ackFuture = new LazyValue(ResultFuture::new);
    }

    public void subscribe(CallbackSubscriber subscriber) {
        source.subscribe(new FutureObserver((ResultFuture) ackFuture.get(), source.scheduler), subscriber);
    }
}
