package com.caltenex.notification;

import android.content.Context;
import android.content.Intent;

import app.service.ServiceStarter;
import app.state.PushSettings;

import work.ServiceState;

/**
 * The hourly worker: it brings the push service back when push is on and the service has stopped.
 */
public final class PushWorker implements Runnable {
    public final Context context;

    public PushWorker(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        boolean pushEnabled = new PushSettings(context).enabled.get();
        if (pushEnabled && !ServiceState.isPushServiceRunning(context)) {
            ServiceStarter.startService(context, new Intent(context, PersistentPushService.class));
        }
    }
}
