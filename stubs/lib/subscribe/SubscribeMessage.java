// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package subscribe;

import app.util.ReadOnlyList;

import datatypes.UserProperties;

// A SUBSCRIBE: its TopicSubscriptions. MQTT 3.1.1 sends no user properties, so they are not kept.
public final class SubscribeMessage {
    public final ReadOnlyList subscriptions;

    public SubscribeMessage(ReadOnlyList subscriptions, UserProperties userProperties) {
        this.subscriptions = subscriptions;
    }
}
