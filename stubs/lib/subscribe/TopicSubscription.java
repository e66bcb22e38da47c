// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package subscribe;

import datatypes.TopicFilter;

import qos.QoS;

// One subscription of a SUBSCRIBE. MQTT 3.1.1 has no noLocal, retain handling or
// retainAsPublished options, so only the topic filter and the QoS are sent.
public final class TopicSubscription {
    public final TopicFilter topicFilter;
    public final QoS qos;

    public TopicSubscription(TopicFilter topicFilter, QoS qos, boolean noLocal, int retainHandling,
            boolean retainAsPublished) {
        this.topicFilter = topicFilter;
        this.qos = qos;
    }
}
