/*
 * Robolectric tests for the push path: a page toggle that starts or stops PersistentPushService,
 * the service's MQTT subscriptions, notifications and how a tap reaches the page, and retries
 * after a refused connection. The helpers share the main looper. waitFor interleaves real sleeps
 * with looper idling, so background MQTT threads and work posted to the main thread both make
 * progress. logs counts lines under the MQTT tag, and the tests use those lines to tell when an
 * asynchronous step has finished. Messages are published with QoS 0 and no retain, so a test must
 * wait in connect for the subscription before it publishes. tearDown destroys any service still
 * running and clears the static foreground flag, so state does not leak between tests.
 */
package com.caltenex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import app.dispatch.ReconnectTask;

import app.notification.support.MqttConnectCallback;
import app.sound.DeviceIdStore;
import app.ui.callbacks.JsBridge;
import app.util.AppUtils;

import client.ClientCore;

import com.caltenex.notification.PersistentPushService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Context context = RuntimeEnvironment.getApplication();
    final ShadowApplication app = shadowOf((Application) context);
    /**
     * Controller for the service under test, kept so tearDown can destroy it; tests that destroy
     * it themselves set it to null so it is not destroyed twice.
     */
    ServiceController<PersistentPushService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        MainActivity.isForeground = false;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every delayed post that falls due in
     * that window, which lets tests pin exact delays such as the 100 ms start.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls for up to 10 s of wall time. Each pass runs pending main-looper tasks, then sleeps 20
     * ms so network threads can advance, and fails with "timed out" once the deadline passes.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static long logs(int type, String text) {
        // The type must match exactly and the text is a substring test, so an empty text counts
        // every entry of that type.
        return ShadowLog.getLogsForTag("MQTT").stream().filter(l -> l.type == type && l.msg.contains(text)).count();
    }

    /**
     * Keeps only notifications on the "push" channel, so the service's foreground notification is
     * never counted as a push.
     */
    List<Notification> pushes() {
        List<Notification> list = new ArrayList<>();
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("push".equals(n.getChannelId())) list.add(n);
        }
        return list;
    }

    PersistentPushService connect(String sub) throws Exception {
        // The sub is written before the service is created because the service reads it in create;
        // without it the service stops itself, as the last test shows.
        context.getSharedPreferences("TokenPrefs", Context.MODE_PRIVATE).edit().putString("sub", sub).commit();
        service = Robolectric.buildService(PersistentPushService.class).create();
        // Blocks until exactly one subscription success is logged, which is the point where
        // published messages start arriving.
        waitFor(() -> logs(Log.INFO, "Subscribed successfully!") == 1);
        return service.get();
    }

    /**
     * Arguments alternate between topic and payload, so an odd count runs past the end of the
     * array. QoS 0 with no retain reaches only clients that are already subscribed.
     */
    static void publish(String... topicsAndPayloads) throws Exception {
        MqttClient client = new MqttClient("tcp://mqtt.quiz-host.example:1883", MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        for (int i = 0; i < topicsAndPayloads.length; i += 2) {
            client.publish(topicsAndPayloads[i], topicsAndPayloads[i + 1].getBytes(), 0, false);
        }
        client.disconnect();
        client.close();
    }

    /**
     * Titles are not escaped, so they must not contain quotes; push("A") gives
     * {"title":"A","text":"A text"}.
     */
    static String push(String title) {
        return "{\"title\":\"" + title + "\",\"text\":\"" + title + " text\"}";
    }

    JsBridge bridge(MainActivity activity) {
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("PlatformBridge");
    }

    @Test
    public void pushSettingStartsAndStopsTheService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets any start work queued during setup run before the record is cleared, so the checks
        // below see only starts caused by the toggle.
        idle(1000);
        app.clearStartedServices();
        JsBridge bridge = bridge(activity);

        bridge.changePushNotificationsEnabled(true);
        assertTrue(context.getSharedPreferences("PushPrefs", 0).getBoolean("enabled", false));
        assertTrue(bridge.getIsPushNotificationsEnabled());
        // Enabling starts the service after exactly 100 ms: nothing has started at 99 ms, and the
        // start appears at 100 ms.
        idle(99);
        assertNull(app.getNextStartedService());
        idle(1);
        assertEquals(PersistentPushService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // Creates a running service so that disabling has something to stop.
        service = Robolectric.buildService(PersistentPushService.class).create();
        bridge.changePushNotificationsEnabled(false);
        assertFalse(context.getSharedPreferences("PushPrefs", 0).getBoolean("enabled", true));
        assertFalse(bridge.getIsPushNotificationsEnabled());
        assertEquals(PersistentPushService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // Idling a further second shows that no delayed start survived the disable.
        idle(1000);
        assertNull(app.getNextStartedService());
    }

    @Test
    public void pushOnEachTopicShowsNotificationThatReachesThePage() throws Exception {
        PersistentPushService s = connect("u1");
        String id = new DeviceIdStore(context).getDeviceId();
        ClientCore core = (ClientCore) s.mqttClient.delegate;
        // The MQTT client id is the stored device id, which is also what the devices/ and
        // specific/ topics are built from.
        assertEquals(id, core.paho.getClientId());
        assertNotNull(shadowOf(s).getLastForegroundNotification());

        // Four messages: subs/u2 belongs to another user and must not show, while subs/<sub>,
        // devices/<id> and specific/<sub>/<id> each produce one notification.
        publish("subs/u2", push("other"), "subs/u1", push("A"), "devices/" + id, push("B"), "specific/u1/" + id, push("C"));
        waitFor(() -> pushes().size() == 3);
        List<String> titles = new ArrayList<>();
        for (Notification n : pushes()) {
            assertEquals(n.extras.getString(Notification.EXTRA_TITLE) + " text", n.extras.getString(Notification.EXTRA_TEXT));
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        // Messages on different topics can arrive in any order, so titles are sorted before they
        // are compared.
        titles.sort(null);
        assertEquals(List.of("A", "B", "C"), titles);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Notification first = pushes().get(0);
        // The tap intent is delivered as a new intent to a running activity; idle(0) then runs the
        // JavaScript call that passes the original JSON to onPlatformPush.
        controller.newIntent(shadowOf(first.contentIntent).getSavedIntent());
        idle(0);
        assertTrue(shadowOf(controller.get().webView).getLastEvaluatedJavascript()
                .contains("onPlatformPush(" + push(first.extras.getString(Notification.EXTRA_TITLE)) + ")"));

        // Destroying the service stops the core at once, while the disconnect is logged from
        // another thread, hence the wait before the connection and event-loop checks.
        service.destroy();
        service = null;
        assertTrue(core.stopped);
        waitFor(() -> logs(Log.INFO, "Disconnected") == 1);
        assertFalse(core.paho.isConnected());
        assertTrue(core.eventLoop.isShuttingDown());
    }

    @Test
    public void pushInForegroundOrNotJsonShowsNothing() throws Exception {
        PersistentPushService s = connect("u3");
        // While the static foreground flag is set, a push is only logged and no notification is
        // posted.
        MainActivity.isForeground = true;
        publish("subs/u3", push("A"));
        waitFor(() -> logs(Log.INFO, "isForeground = true") == 1);
        MainActivity.isForeground = false;
        publish("subs/u3", "not json");
        // A payload that is not JSON logs a single error; the empty text matches an error with any
        // message.
        waitFor(() -> logs(Log.ERROR, "") == 1);
        publish("subs/u3", push("B"));
        waitFor(() -> pushes().size() == 1);
        // Only B is shown, so A was dropped rather than held back until the app left the
        // foreground.
        assertEquals("B", pushes().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void coldStartHandsPushOrAppLinkToThePageOnce() throws Exception {
        // Posts a push notification directly, with no service, so the tap intent can be taken from
        // it.
        AppUtils.handlePushMessage(context, new JSONObject(push("P")));
        Intent tap = shadowOf(pushes().get(0).contentIntent).getSavedIntent();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://trivia-app.example/home.html?applink=true&room=7"));
        // A tapped push reaches the page as onPlatformDeepLink with the push JSON; an app link's
        // query parameters become a JSON object of string values.
        String[] expected = {"onPlatformDeepLink(" + push("P") + ")", "onPlatformDeepLink({\"applink\":\"true\",\"room\":\"7\"})"};
        Intent[] intents = {tap, link};
        for (int i = 0; i < 2; i++) {
            // Each intent starts a fresh activity, which is what a cold start looks like.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intents[i]).setup().get();
            idle(0);
            // The hand-off happens only once the page reports that it has finished loading.
            shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "file:///android_asset/home.html");
            idle(0);
            assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains(expected[i]));
            // Resets the last evaluated script, so the next check can see whether anything was
            // sent a second time.
            activity.webView.evaluateJavascript("", null);
            shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "file:///android_asset/home.html");
            idle(0);
            // A second page finish sends nothing, so each intent is handed to the page only once.
            assertEquals("", shadowOf(activity.webView).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void withoutSubStopsAndRefusedConnectRetriesOnceAfterFiveSeconds() {
        service = Robolectric.buildService(PersistentPushService.class).create();
        PersistentPushService s = service.get();
        // With no sub stored, the service stops itself and never creates an MQTT client.
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertNull(s.mqttClient);

        MqttConnectCallback callback = new MqttConnectCallback(s, "d1", "u1");
        // A second refusal replaces the pending retry: the old task is removed from the handler
        // and only the new one stays posted.
        callback.accept(null, new Exception("Connection refused"));
        ReconnectTask first = s.retryTask;
        callback.accept(null, new Exception("Connection refused"));
        assertFalse(s.handler.hasCallbacks(first));
        assertTrue(s.handler.hasCallbacks(s.retryTask));
        // The count moves from one to two exactly at 5000 ms, so only one retry ran even though
        // two refusals were reported.
        idle(4999);
        assertEquals(1, logs(Log.INFO, "No signed-in user"));
        idle(1);
        assertEquals(2, logs(Log.INFO, "No signed-in user"));

        callback.accept(null, new Exception("Connection refused"));
        // Destroying the service removes the pending retry, so no further log appears after 6000
        // ms.
        service.destroy();
        service = null;
        idle(6000);
        assertEquals(2, logs(Log.INFO, "No signed-in user"));
    }
}
