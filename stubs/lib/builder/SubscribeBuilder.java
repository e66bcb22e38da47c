// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package builder;

import app.util.ListBuilder;

import client.SubscriptionSink;

import nested.SubscriptionBuilder;

import subscribe.TopicSubscription;

// Collects the parts of a SUBSCRIBE: the client, the topic subscriptions, the user properties and
// the optional callback that receives the matching PUBLISH messages.
public final class SubscribeBuilder implements SubscriptionSink {
    public Object client;
    public Object userProperties;
    public Object subscriptions;
    public Object callback;

    // Starts one topic subscription; it is added back here through the sink.
    public SubscriptionBuilder addSubscription() {
        return new SubscriptionBuilder(this);
    }

    @Override
    public SubscribeBuilder add(TopicSubscription subscription) {
        ((ListBuilder) subscriptions).add(subscription);
        return this;
    }
}
