// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package client;

import java.util.function.Consumer;

// The end of a subscription flow: hands each PUBLISH to the user's callback.
public final class CallbackSubscriber implements Consumer {
    public final Consumer callback;

    public CallbackSubscriber(Consumer callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object publish) {
        callback.accept(publish);
    }
}
