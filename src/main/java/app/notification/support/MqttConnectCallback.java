/*
 * Handles the result of an MQTT connect attempt. On failure it cancels any pending retry and
 * queues a new ReconnectTask on the service handler 5 seconds later. On success it marks the
 * service running. Then, if a client exists and the device is on API 24 or newer, it builds one
 * subscribe request for three topics at QoS AT_MOST_ONCE, with MqttMessageHandler receiving the
 * messages. The request's future is passed to MqttSubscribeCallback, which logs the outcome.
 */
package app.notification.support;

import android.os.Build;
import android.util.Log;

import app.dispatch.ReconnectTask;
import app.util.ListBuilder;
import app.util.ReadOnlyList;

import async.FutureUtils;

import builder.SubscribeBuilder;

import checks.Checks;

import client.CallbackSubscriber;
import client.ClientCore;
import client.ClientView;
import client.SubscriptionSink;

import com.caltenex.notification.PersistentPushService;

import app.util.AppUtils;

import connect.ConnAck;

import datatypes.TopicFilter;
import datatypes.UserProperties;

import flowable.AckFlow;

import flows.SubscribeSource;

import futures.ResultFuture;

import handler.FutureForwarder;
import handler.SubscribeFlow;
import handler.SubscriptionHandler;

import internal.ObjectChecks;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import nested.SubscriptionBuilder;

import observers.FutureObserver;

import operators.ObserveOnSource;

import qos.QoS;

import reactive.FlowDefaults;
import reactive.ResultObserver;
import reactive.TaskScheduler;

import subscribe.SubscribeMessage;
import subscribe.TopicSubscription;

import tasks.SubscribeTask;

public final class MqttConnectCallback implements BiConsumer {
    public final PersistentPushService service;
    public final String deviceId;
    public final String userId;

    public MqttConnectCallback(PersistentPushService service, String deviceId, String userId) {
        this.service = service;
        this.deviceId = deviceId;
        this.userId = userId;
    }

    @Override
    public final void accept(Object result, Object failure) {
        // The ack is cast but never read. Only a non-null failure decides the path.
        ConnAck ack = (ConnAck) result;
        Throwable th = (Throwable) failure;
        if (th != null) {
            Log.e("MQTT", "Connection failed: " + th.getMessage());
            ReconnectTask retryTask = service.retryTask;
            if (retryTask != null) {
                // Removing the old task before posting a new one keeps a single retry queued, even
                // after repeated failures.
                service.handler.removeCallbacks(retryTask);
            }
            // Schedule the retry task in five seconds
            ReconnectTask newRetryTask = new ReconnectTask(5, service);
            // Stored on the service so the next failure can find and cancel it.
            service.retryTask = newRetryTask;
            service.handler.postDelayed(newRetryTask, 5000);
            return;
        }
        Log.i("MQTT", "Connected!");
        // Set before the checks below, so the service counts as running even when no subscription
        // is made.
        service.running = true;
        ClientView client = service.mqttClient;
        if (client == null) {
            return;
        }
        // CompletableFuture and java.util.function arrived in API 24, so older devices stay
        // connected without subscribing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        MqttMessageHandler messageHandler = new MqttMessageHandler(service);
        // The client is wrapped here, and the wrapper is unwrapped again at asyncClient.
        ClientView clientView = new ClientView(client);
        SubscribeBuilder subscribeBuilder = new SubscribeBuilder();
        subscribeBuilder.client = clientView;
        subscribeBuilder.userProperties = UserProperties.EMPTY;
        // Each sink.add below appends to this list and returns the parent SubscribeBuilder, which
        // is how the three subscriptions chain.
        subscribeBuilder.subscriptions = new ListBuilder();
        // Subscribe to the user topic, the device topic and the user/device topic
        SubscriptionBuilder subsBuilder = subscribeBuilder.addSubscription();
        StringBuilder sb = new StringBuilder("subs/");
        sb.append(userId);
        // For a userId of u1 the filter is subs/u1.
        subsBuilder.setTopicFilter(sb.toString());
        subsBuilder.qos = QoS.AT_MOST_ONCE;
        SubscriptionSink subsSink = (SubscriptionSink) subsBuilder.parent;
        // Fails fast if setTopicFilter left no filter, before the subscription is built.
        Checks.checkNotNull((TopicFilter) subsBuilder.topicFilter, "Topic filter");
        TopicSubscription subsSubscription = new TopicSubscription(
                (TopicFilter) subsBuilder.topicFilter, (QoS) subsBuilder.qos, false, subsBuilder.retainHandling, false);
        // The returned parent is the same builder, so the next subscription goes into the same
        // list.
        Object devicesParent = subsSink.add(subsSubscription);
        SubscriptionBuilder devicesBuilder = ((SubscribeBuilder) devicesParent).addSubscription();
        StringBuilder sb2 = new StringBuilder("devices");
        sb2.append("/");
        sb2.append(deviceId);
        // For a deviceId of d7 the filter is devices/d7.
        devicesBuilder.setTopicFilter(sb2.toString());
        devicesBuilder.qos = QoS.AT_MOST_ONCE;
        SubscriptionSink devicesSink = (SubscriptionSink) devicesBuilder.parent;
        Checks.checkNotNull((TopicFilter) devicesBuilder.topicFilter, "Topic filter");
        TopicSubscription devicesSubscription = new TopicSubscription(
                (TopicFilter) devicesBuilder.topicFilter, (QoS) devicesBuilder.qos, false, devicesBuilder.retainHandling, false);
        SubscribeBuilder specificParent = (SubscribeBuilder) devicesSink.add(devicesSubscription);
        SubscriptionBuilder specificBuilder = specificParent.addSubscription();
        StringBuilder sb3 = new StringBuilder("specific");
        sb3.append("/");
        sb3.append(userId);
        sb3.append("/");
        sb3.append(deviceId);
        // With u1 and d7 this gives specific/u1/d7.
        specificBuilder.setTopicFilter(sb3.toString());
        specificBuilder.qos = QoS.AT_MOST_ONCE;
        SubscriptionSink specificSink = (SubscriptionSink) specificBuilder.parent;
        Checks.checkNotNull((TopicFilter) specificBuilder.topicFilter, "Topic filter");
        TopicSubscription specificSubscription = new TopicSubscription(
                (TopicFilter) specificBuilder.topicFilter, (QoS) specificBuilder.qos, false, specificBuilder.retainHandling, false);
        SubscribeBuilder finalBuilder = (SubscribeBuilder) specificSink.add(specificSubscription);
        // Because a callback is set, the branch below that delivers each incoming publish to
        // messageHandler is the one taken.
        finalBuilder.callback = messageHandler;
        ClientView asyncClient = (ClientView) ((ClientView) finalBuilder.client).delegate;
        ListBuilder subscriptions = (ListBuilder) finalBuilder.subscriptions;
        // Three subscriptions were added above, so size is 3 here.
        if (!(subscriptions.size > 0)) {
            throw new IllegalStateException("At least one subscription must be added.");
        }
        ReadOnlyList subscriptionList = subscriptions.build();
        SubscribeMessage subscribe = new SubscribeMessage(subscriptionList, (UserProperties) finalBuilder.userProperties);
        Consumer mackMessageHandler = (Consumer) finalBuilder.callback;
        CompletableFuture localFuture;
        // Without a callback, only the subscribe result is tracked. With one, a flow is built
        // whose subscriber gets the messages and whose ack future tracks the result.
        if (mackMessageHandler == null) {
            Checks.checkType(subscribe, SubscribeMessage.class, "Subscribe");
            ClientCore core = (ClientCore) asyncClient.delegate;
            TaskScheduler scheduler = core.executorConfig.scheduler;
            ObjectChecks.requireNonNull(scheduler, "scheduler is null");
            // Completed through FutureObserver on the client's scheduler once the subscribe flow
            // reports back.
            ResultFuture resultFuture = new ResultFuture();
            localFuture = resultFuture;
            try {
                ResultObserver observer = new FutureObserver(
                        resultFuture, scheduler
                );
                try {
                    SubscriptionHandler subscriptionHandler = (SubscriptionHandler) core.components.subscriptionHandler.get();
                    SubscribeFlow flow = new SubscribeFlow(observer, core);
                    // The observer gets the flow before the send task is queued, so it is in place
                    // when the event loop reports.
                    observer.onSubscribe(flow);
                    // The subscribe message is sent on the client's event loop
                    flow.eventLoop.execute(new SubscribeTask(subscriptionHandler, flow, subscribe));
                } catch (NullPointerException e1) {
                    // A NullPointerException passes through unchanged. Other non-fatal errors are
                    // wrapped in one with the cause attached, and throwIfFatal rethrows fatal ones
                    // first.
                    throw e1;
                } catch (Throwable error) {
                    AppUtils.throwIfFatal(error);
                    NullPointerException nullPointerException = new NullPointerException("subscribeActual failed");
                    nullPointerException.initCause(error);
                    throw nullPointerException;
                }
            } catch (NullPointerException e1) {
                throw e1;
            } catch (Throwable error) {
                AppUtils.throwIfFatal(error);
                NullPointerException nullPointerException = new NullPointerException("subscribeActual failed");
                nullPointerException.initCause(error);
                throw nullPointerException;
            }
            // With more than one subscription, the original future's completion goes to a
            // FutureForwarder with a fresh future, and that fresh future replaces localFuture.
            if (subscriptionList.size() != 1) {
                CompletableFuture combinedFuture = new CompletableFuture();
                localFuture.whenComplete(new FutureForwarder(1, combinedFuture));
                localFuture = combinedFuture;
            }
        } else {
            Checks.checkType(subscribe, SubscribeMessage.class, "Subscribe");
            ClientCore core;
            SubscribeSource source = new SubscribeSource(subscribe, core = (ClientCore) asyncClient.delegate);
            TaskScheduler scheduler2 = core.executorConfig.scheduler;
            int bufferSize = FlowDefaults.BUFFER_SIZE;
            Checks.checkNotNull(scheduler2, "Scheduler");
            // Moves the source's events onto the client's scheduler, buffering up to
            // FlowDefaults.BUFFER_SIZE items.
            ObserveOnSource observeOn = new ObserveOnSource(source, scheduler2, bufferSize);
            CallbackSubscriber subscriber = new CallbackSubscriber(mackMessageHandler);
            AckFlow ackFlow = new AckFlow(observeOn);
            // The ack future is taken from the flow, and the subscriber then receives each message
            // through the callback.
            localFuture = (CompletableFuture) ackFlow.ackFuture.get();
            ackFlow.subscribe(subscriber);
            if (subscriptionList.size() != 1) {
                CompletableFuture combinedFuture = new CompletableFuture();
                localFuture.whenComplete(new FutureForwarder(1, combinedFuture));
                localFuture = combinedFuture;
            }
        }
        // Only logging follows, through MqttSubscribeCallback. A failed subscribe does not trigger
        // a reconnect here.
        FutureUtils.whenComplete(
                localFuture, new MqttSubscribeCallback()
        );
    }
}
