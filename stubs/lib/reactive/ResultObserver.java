// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package reactive;

import handler.SubscribeFlow;

// Receives the single result (or the error) of a flow.
public interface ResultObserver {
    void onSubscribe(SubscribeFlow flow);

    void onSuccess(Object result);

    void onError(Throwable error);
}
