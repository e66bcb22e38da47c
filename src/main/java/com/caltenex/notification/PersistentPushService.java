/*
 * Android service that posts a minimal-importance foreground notification and then starts an MQTT
 * connect for the signed-in user under this device's id. connect hands the connect future to
 * MqttConnectCallback. onDestroy clears the static running flag, drops any pending retry and runs
 * a disconnect.
 */
package com.caltenex.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.dispatch.ReconnectTask;
import app.notification.support.MqttConnectCallback;
import app.scheduling.DispatchTask;
import app.sound.DeviceIdStore;
import app.state.AppState;

import async.FutureUtils;

import client.ClientCore;
import client.ClientView;

import java.util.concurrent.atomic.AtomicReference;

import listeners.CompletionListener;

/**
 * Foreground service that keeps an MQTT connection to the push broker for the signed-in user and
 * this device. Without a signed-in user it stops itself.
 */
public final class PersistentPushService extends Service {
    // True from onCreate to onDestroy, connected or not; work.ServiceState reads it.
    public static volatile boolean running;

    public Handler handler;
    public ReconnectTask retryTask;
    public ClientView mqttClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the flag reads true even while the connect is pending or after it has
        // failed.
        running = true;
        handler = new Handler(Looper.getMainLooper());
        Notification.Builder builder;
        // Notification channels exist only from Android O, and the channel must exist before a
        // builder can name it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "push_service", "Push service", NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, "push_service");
        } else {
            builder = new Notification.Builder(this);
        }
        // Called before connecting, so the notification is up without waiting on the network.
        startForeground(1, builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Waiting for notifications")
                .build());
        connect();
    }

    // Connects as this device for the signed-in user; the retry task calls it again after a
    // failed connect.
    public void connect() {
        String sub = ((AtomicReference<String>) new AppState(this).holder).get();
        if (sub == null) {
            Log.i("MQTT", "No signed-in user, stopping");
            stopSelf();
            return;
        }
        String deviceId = new DeviceIdStore(this).getDeviceId();
        // The client is created only once and reused by later calls, so the device id from the
        // first creation stays in use.
        if (mqttClient == null) {
            mqttClient = new ClientView(new ClientCore("tcp://mqtt.quiz-host.example:1883", deviceId));
        }
        FutureUtils.whenComplete(((ClientCore) mqttClient.delegate).connect(),
                new MqttConnectCallback(this, deviceId, sub));
    }

    @Override
    public void onDestroy() {
        running = false;
        // Removing the pending retry keeps connect from running after the service is destroyed.
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
        ClientView client = mqttClient;
        if (client != null) {
            ClientCore core = (ClientCore) client.delegate;
            CompletionListener listener = error -> Log.i("MQTT",
                    error == null ? "Disconnected" : "Disconnect failed: " + error.getMessage());
            // Runs inline with kind 3; its outcome arrives through the listener, which only logs
            // it.
            new DispatchTask(core, listener, core.job, core.eventLoop, 3).run();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
