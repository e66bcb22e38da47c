// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package client;

import subscribe.TopicSubscription;

// Where a finished topic subscription goes.
public interface SubscriptionSink {
    void add(TopicSubscription subscription);
}
