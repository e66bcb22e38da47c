// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package client;

import subscribe.TopicSubscription;

// Where a finished topic subscription goes. add returns the sink, so the next subscription can be
// started on it.
public interface SubscriptionSink {
    SubscriptionSink add(TopicSubscription subscription);
}
