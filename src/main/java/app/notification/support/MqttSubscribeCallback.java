/*
 * Logs whether a subscribe request succeeded, based only on whether a failure was passed in. The
 * SubAck itself is not inspected.
 */
package app.notification.support;

import android.util.Log;

import java.util.function.BiConsumer;

import suback.SubAck;

public final class MqttSubscribeCallback implements BiConsumer {
    @Override
    public final void accept(Object result, Object failure) {
        SubAck subAck = (SubAck) result;
        Throwable th = (Throwable) failure;
        if (th != null) {
            Log.e("MQTT", "Subscribe failed: " + th.getMessage());
        } else {
            Log.i("MQTT", "Subscribed successfully!");
        }
    }
}
