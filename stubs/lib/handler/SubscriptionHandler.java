// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package handler;

import app.util.ReadOnlyList;

import client.ClientCore;

import java.nio.ByteBuffer;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

import publish.PublishMessage;

import suback.SubAck;

import subscribe.SubscribeMessage;
import subscribe.TopicSubscription;

// Sends SUBSCRIBE messages through the client's Paho connection.
public final class SubscriptionHandler {
    public final ClientCore core;

    public SubscriptionHandler(ClientCore core) {
        this.core = core;
    }

    public void subscribe(SubscribeMessage subscribe, SubscribeFlow flow) {
        ReadOnlyList subscriptions = subscribe.subscriptions;
        int count = subscriptions.size();
        String[] topics = new String[count];
        int[] qos = new int[count];
        IMqttMessageListener[] listeners = new IMqttMessageListener[count];
        for (int i = 0; i < count; i++) {
            TopicSubscription subscription = (TopicSubscription) subscriptions.get(i);
            topics[i] = subscription.topicFilter.toString();
            qos[i] = subscription.qos.code;
            listeners[i] = (topic, message) -> {
                if (flow.publishes != null && !core.stopped) {
                    flow.publishes.accept(new PublishMessage(topic, ByteBuffer.wrap(message.getPayload())));
                }
            };
        }
        IMqttActionListener ack = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                // In MQTT 3.1.1 the broker refuses a single subscription with the code 0x80.
                for (int granted : token.getGrantedQos()) {
                    if (granted == 0x80) {
                        onFailure(token, new MqttException(MqttException.REASON_CODE_SUBSCRIBE_FAILED));
                        return;
                    }
                }
                flow.observer.onSuccess(new SubAck());
            }

            @Override
            public void onFailure(IMqttToken token, Throwable error) {
                flow.observer.onError(error);
            }
        };
        try {
            core.paho.subscribe(topics, qos, null, ack, listeners);
        } catch (MqttException e) {
            flow.observer.onError(e);
        }
    }
}
