// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package nested;

import datatypes.TopicFilter;

// Builds one topic subscription of a SUBSCRIBE; parent is the SubscribeBuilder it belongs to.
public final class SubscriptionBuilder {
    public final Object parent;
    public Object topicFilter;
    public Object qos;
    // 0: the broker sends retained messages on subscribing.
    public int retainHandling;

    public SubscriptionBuilder(Object parent) {
        this.parent = parent;
    }

    public void setTopicFilter(String filter) {
        this.topicFilter = new TopicFilter(filter);
    }
}
