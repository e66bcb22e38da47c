package androidx.emoji2.text;

import client.SubscriptionSink;

import subscribe.TopicSubscription;

/**
 * String joins, and adding a finished topic subscription to its SUBSCRIBE.
 */
public final class r_2 {
    public static String l(String a, String b) {
        return a + b;
    }

    public static String i(int code, String prefix) {
        return prefix + code;
    }

    // The sink is returned, so the next subscription can be started on it.
    public static SubscriptionSink h(SubscriptionSink sink, TopicSubscription subscription) {
        sink.add(subscription);
        return sink;
    }
}
