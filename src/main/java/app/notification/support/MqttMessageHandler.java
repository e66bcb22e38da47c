/*
 * Handles each incoming MQTT publish. It copies the payload into a String, logs it and the
 * foreground flag, and, only while MainActivity is not in the foreground, parses it as JSON and
 * passes it to AppUtils.handlePushMessage. A payload that is not valid JSON is logged and dropped.
 */
package app.notification.support;

import android.util.Log;

import checks.Checks;

import com.caltenex.MainActivity;
import com.caltenex.notification.PersistentPushService;

import app.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import publish.PublishMessage;

public final class MqttMessageHandler implements Consumer {
    public final PersistentPushService service;

    public MqttMessageHandler(PersistentPushService service) {
        this.service = service;
    }

    @Override
    public final void accept(Object obj) {
        PublishMessage message = (PublishMessage) obj;
        ByteBuffer byteBuffer = message.payload;
        byte[] payloadBytes;
        if (byteBuffer == null) {
            payloadBytes = Checks.EMPTY_BYTES;
        } else {
            payloadBytes = new byte[byteBuffer.remaining()];
            // duplicate() copies the remaining bytes without moving the position of the message's
            // own buffer.
            byteBuffer.duplicate().get(payloadBytes);
        }
        // Decoded with the platform default charset.
        String payload = new String(payloadBytes);
        Log.i("MQTT", "New message ".concat(payload));
        boolean isVisible = MainActivity.isForeground;
        StringBuilder sb = new StringBuilder("isForeground = ");
        sb.append(isVisible);
        Log.i("MQTT", sb.toString());
        // Push messages are handled only while the app is in the background
        if (isVisible) {
            return;
        }
        try {
            AppUtils.handlePushMessage(
                    service, new JSONObject(payload)
            );
        } catch (JSONException e) {
            // A payload that is not valid JSON is only logged. The message is not retried.
            Log.e("MQTT", String.valueOf(e.getMessage()));
        }
    }
}
