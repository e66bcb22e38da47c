/*
 * Runs one of several jobs chosen by an integer kind, with four untyped arguments whose meaning
 * and cast types differ per kind. Kind 0 cancels a work spec id on each scheduler and then hands
 * the same schedulers to Schedulers.scheduleWork. Kinds 1 and 2 upload feedback or an avatar over
 * HTTP with a bearer token and report the outcome to the activity through tasks posted with
 * runOnUiThread. Kind 11 shows the floating update controls, and every other kind stops a client
 * and queues its shutdown.
 */
package app.scheduling;

import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase;

import app.ui.callbacks.FeedbackErrorTask;
import app.ui.callbacks.FeedbackResultTask;
import app.ui.callbacks.Language;
import app.ui.callbacks.RetryClickListener;
import app.ui.callbacks.SessionListener;
import app.update.DiffTracker;
import app.update.ResultTask;

import client.Client;

import com.caltenex.MainActivity;
import com.caltenex.R;

import executors.ExecutorProvider;
import io.netty.channel.EventLoop;
import jobs.Job;
import jobs.ShutdownTask;
import listeners.CompletionListener;
import model.WorkSpecId;
import tasks.TaskRunner;
import work.Configuration;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must pass arguments of exactly the types the chosen case casts to; a mismatch throws
 * ClassCastException when run executes, not at construction.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run; only 0, 1, 2 and 11 have their own cases.
     */
    public final int kind;

    /**
     * Cast per kind: a scheduler list, the activity, a SessionListener or a Client.
     */
    public final Object firstArg;

    /**
     * Cast per kind: WorkSpecId, Base64 screenshot, access token, DiffTracker or
     * CompletionListener.
     */
    public final Object secondArg;

    /**
     * Cast per kind: Configuration, topic, content type or Job; kind 11 ignores it.
     */
    public final Object thirdArg;

    /**
     * Cast per kind: WorkDatabase, message, image bytes or EventLoop; kind 11 ignores it.
     */
    public final Object fourthArg;

    public DispatchTask(Object firstArg, Object secondArg, Object thirdArg, Object fourthArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public final void run() {
        Object arg3 = this.fourthArg;
        Object arg2 = this.thirdArg;
        Object arg1 = this.secondArg;
        Object arg0 = this.firstArg;
        switch (kind) {
            case 0:
                // arg0 is iterated here and also passed as the scheduler list below, so it must be
                // a List of Scheduler; the id is cancelled on every scheduler before scheduleWork
                // re-reads eligible work from the database in arg3.
                Iterator it = ((Iterable) arg0).iterator();
                while (it.hasNext()) {
                    ((Scheduler) it.next()).cancel(((WorkSpecId) arg1).workSpecId);
                }
                Schedulers.scheduleWork((Configuration) arg2, (WorkDatabase) arg3, (List<Scheduler>) arg0);
                return;
            case 1: {
                MainActivity activity = (MainActivity) arg0;
                String screenshotBase64 = (String) arg1;
                String topic = (String) arg2;
                String message = (String) arg3;
                HttpURLConnection connection = null;
                try {
                    // The token comes from the activity's preference store, unlike kind 2 where
                    // the caller passes it in.
                    String accessToken = activity.preferenceStore.getString("access_token");
                    byte[] screenshot;
                    // A null or empty string leaves screenshot null, which drops the attachment
                    // part below; malformed Base64 makes decode throw IllegalArgumentException,
                    // which the outer catch reports as an error.
                    if (screenshotBase64 != null && !screenshotBase64.isEmpty()) {
                        screenshot = Base64.decode(screenshotBase64, Base64.DEFAULT);
                    } else {
                        screenshot = null;
                    }
                    connection = (HttpURLConnection) new URL("https://api.example/pub/feedback")
                            .openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    connection.setDoOutput(true);
                    // Multipart body: topic, message and an optional PNG screenshot
                    String boundary = "----AndroidFeedbackBoundary" + System.currentTimeMillis();
                    // The boundary changes with the clock, e.g. at time 1000 it is
                    // ----AndroidFeedbackBoundary1000; each part opens with two dashes, the
                    // boundary and CRLF, and the body closes with two dashes, the boundary, two
                    // more dashes and CRLF.
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    byte[] lineEnd = "\r\n".getBytes();
                    byte[] partStart = ("--" + boundary + "\r\n").getBytes();
                    byte[] bodyEnd = ("--" + boundary + "--\r\n").getBytes();
                    // Strings are encoded with the platform default charset; a null topic or
                    // message throws NullPointerException here and goes to the error path.
                    // try-with-resources closes the stream before the response is read.
                    try (OutputStream outputStream = connection.getOutputStream()) {
                        outputStream.write(partStart);
                        outputStream.write("Content-Disposition: form-data; name=\"topic\"\r\n\r\n".getBytes());
                        outputStream.write(topic.getBytes());
                        outputStream.write(lineEnd);
                        outputStream.write(partStart);
                        outputStream.write("Content-Disposition: form-data; name=\"message\"\r\n\r\n".getBytes());
                        outputStream.write(message.getBytes());
                        outputStream.write(lineEnd);
                        if (screenshot != null) {
                            outputStream.write(partStart);
                            outputStream.write("Content-Disposition: form-data; name=\"attachment\"; filename=\"screenshot.png\"\r\n"
                                    .getBytes());
                            outputStream.write("Content-Type: image/png\r\n\r\n".getBytes());
                            outputStream.write(screenshot);
                            outputStream.write(lineEnd);
                        }
                        outputStream.write(bodyEnd);
                        outputStream.flush();
                    }
                    // HTTP error statuses are returned rather than thrown, so every status reaches
                    // FeedbackResultTask; only I/O failures go to the catch.
                    int responseCode = connection.getResponseCode();
                    activity.runOnUiThread(new FeedbackResultTask(responseCode, 0, activity));
                    connection.disconnect();
                } catch (Exception e) {
                    // connection is still null when opening the URL itself failed, so it is
                    // checked before disconnecting.
                    if (connection != null) connection.disconnect();
                    activity.runOnUiThread(new FeedbackErrorTask(activity, e, 0));
                }
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) arg0;
                String accessToken = (String) arg1;
                String contentType = (String) arg2;
                // The image bytes are written as the raw request body with the caller's content
                // type, not as multipart.
                byte[] imageBytes = (byte[]) arg3;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL("https://api.example/pub/avatar")
                            .openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    connection.setRequestProperty("Content-Type", contentType);
                    connection.setDoOutput(true);
                    try (OutputStream outputStream = connection.getOutputStream()) {
                        outputStream.write(imageBytes);
                        outputStream.flush();
                    }
                    int responseCode = connection.getResponseCode();
                    // The language is read before the status check so the profile request and
                    // ResultTask use the same value.
                    Language language = activity.settingsStore.getLanguage();
                    // Only exactly 200 triggers the refresh; other 2xx codes such as 201 still
                    // reach ResultTask but send no request.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Refresh the profile tab after a successful upload
                        try {
                            JSONObject request = new JSONObject();
                            request.put("jsonrpc", "2.0");
                            request.put("method", "GetProfileTabInfo");
                            request.put("id", UUID.randomUUID().toString());
                            request.put("request_time", System.currentTimeMillis());
                            request.put("lang", language.toString());
                            // Sent over the activity's socket client with a fresh UUID as id; a
                            // JSONException is only logged so the upload result is still reported,
                            // but any other exception from send goes to the outer catch and
                            // reports an error.
                            activity.socketClient.send(request.toString());
                        } catch (JSONException e) {
                            Log.e("MainActivity-gIAfoQ", String.valueOf(e.getMessage()));
                        }
                    }
                    activity.runOnUiThread(new ResultTask(activity, responseCode, language, 1));
                    connection.disconnect();
                } catch (Exception e) {
                    if (connection != null) connection.disconnect();
                    activity.runOnUiThread(new FeedbackErrorTask(activity, e, 1));
                }
                return;
            }
            // Kind 11: arg1 is the published entry. The update controls show its version; an entry
            // flagged "!" gets no close control.
            case 11: {
                // Views are touched directly here rather than through runOnUiThread, so for this
                // kind run must execute on the UI thread.
                MainActivity activity = ((SessionListener) arg0).activity;
                DiffTracker tracker = (DiffTracker) arg1;
                activity.findViewById(R.id.floatingBackgroundContainer).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.floatingVersionContainer).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.updateVersionText)).setText(String.valueOf(tracker.changes));
                activity.findViewById(R.id.floatingDownloadContainer).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.downloadButton).setOnClickListener(new RetryClickListener(activity, tracker, 0));
                // Only Boolean.TRUE hides the close control; null and FALSE both show it.
                if (!Boolean.TRUE.equals(tracker.previous)) {
                    activity.findViewById(R.id.floatingCloseContainer).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.closeButton).setOnClickListener(v -> activity.hideFloatingControls());
                }
                return;
            }
            // Every kind other than 0, 1, 2 and 11 lands here. The client is stopped first, and then
            // the shutdown task is submitted to the executor.
            default:
                final Client owner = (Client) arg0;
                final CompletionListener callback = (CompletionListener) arg1;
                final Job job = (Job) arg2;
                final EventLoop shutdownScope = (EventLoop) arg3;
                owner.stop();
                // ShutdownTask receives all four arguments unchanged and runs on the executor from
                // ExecutorProvider, not on this thread.
                TaskRunner.submit(ExecutorProvider.get(), new ShutdownTask(owner, callback, job, shutdownScope));
                return;
        }
    }
}
