package com.caltenex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.powerup.PowerupType;
import app.ui.callbacks.JsBridge;
import app.ui.callbacks.Language;
import app.ui.callbacks.RequestSender;
import app.ui.callbacks.SessionCache;

import inapp.InAppNotificationManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import servers.GameServer;
import servers.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    private JsBridge bridge;

    @Before
    public void start() throws Exception {
        StandIns.startAll();
        GameServer.received.clear();
        GameServer.lastHeaders = new HashMap<>();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        bridge = (JsBridge) shadowOf(a.webView).getJavascriptInterface("PlatformBridge");
        // A session alone is not enough; the handshake headers must also have reached the server
        // before tests read them.
        waitFor(() -> a.socketClient.session != null && !GameServer.lastHeaders.isEmpty());
    }

    @After
    public void end() {
        // Some tests destroy the activity themselves, and some stop the server, so it is started
        // again for the next test.
        if (!a.isDestroyed()) controller.pause().stop().destroy();
        GameServer.start();
    }

    /**
     * A zero step runs only tasks already due, without moving the looper clock.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, Duration.ZERO);
    }

    /** Polls while running the main looper, its clock moved on by step each round. */
    private void waitFor(BooleanSupplier done, Duration step) throws InterruptedException {
        // Fifteen seconds of real time per wait; after success one more idle runs work the
        // condition's change has posted.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(step);
            if (done.getAsBoolean()) {
                shadowOf(getMainLooper()).idle();
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private int count(String method) {
        // Matches the serialized method field as text.
        return (int) GameServer.received.stream().filter(m -> m.contains("\"method\":\"" + method + "\"")).count();
    }

    /** The last request with this method that the server got, waiting for it. */
    private JSONObject sent(String method) throws Exception {
        waitFor(() -> count(method) > 0);
        String last = null;
        // Each message is parsed so that only the method field counts, and the last match wins.
        for (String m : GameServer.received) if (new JSONObject(m).getString("method").equals(method)) last = m;
        return new JSONObject(last);
    }

    private String js() {
        // String.valueOf turns a missing script into the text null, so contains can be called
        // safely.
        return String.valueOf(shadowOf(a.webView).getLastEvaluatedJavascript());
    }

    private String url() {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    @Test
    public void messagesReachTheServerAndAnswersThePage() throws Exception {
        Map<String, String> h = GameServer.lastHeaders;
        assertEquals("ANDROID", h.get("X-Platform"));
        assertEquals("1.0.0", h.get("X-App-Version"));
        assertEquals(a.deviceIdStore.getDeviceId(), h.get("X-Device-ID"));
        assertEquals("En", h.get("X-Lang"));
        // No token is stored, so the handshake carries no Authorization header.
        assertNull(h.get("Authorization"));
        bridge.postMessage("{\"method\":\"GetNews\",\"params\":{\"page\":2},\"id\":\"mine\"}");
        JSONObject req = sent("GetNews");
        assertEquals("2.0", req.getString("jsonrpc"));
        // The page's own id is replaced by one the client chooses.
        assertNotEquals("mine", req.getString("id"));
        assertTrue(req.getLong("request_time") > 0);
        assertEquals("En", req.getString("lang"));
        waitFor(() -> js().contains("\"method\":\"GetNews\""));
        // Replies go to the page inside a guard that only calls onPlatformMessage if it exists.
        assertTrue(js().startsWith("if (typeof onPlatformMessage === 'function') { onPlatformMessage({"));
        assertTrue(js().contains("\"page\":2"));
        assertTrue(SessionCache.requestCache.containsKey("GetNews"));

        // A no_cache request is sent but kept out of the request cache.
        bridge.postMessage("{\"method\":\"GetChats\",\"no_cache\":true}");
        // Text that is not JSON is dropped without sending anything, so three messages arrive:
        // GetNews, GetChats and GetFriends.
        bridge.postMessage("not json");
        bridge.postMessage("{\"method\":\"GetFriends\"}");
        sent("GetFriends");
        assertEquals(1, count("GetChats"));
        assertFalse(SessionCache.requestCache.containsKey("GetChats"));
        assertEquals(3, GameServer.received.size());
    }

    @Test
    public void serverMessagesActOnlyWhenTheyShould() throws Exception {
        GameServer server = GameServer.start();
        // Unsolicited server messages: an error, a result carrying tokens, a plain result and
        // non-JSON text.
        server.sendToAll("{\"error\":{\"code\":500}}");
        server.sendToAll("{\"result\":{\"access_token\":\"x\",\"sub\":\"y\"}}");
        server.sendToAll("{\"result\":{\"done\":1}}");
        server.sendToAll("no json");
        // The log entry for the last message shows that the messages before it have been handled.
        waitFor(() -> ShadowLog.getLogsForTag("RequestSender").stream().anyMatch(l -> l.msg.contains("no json")));
        assertTrue(js().contains("\"done\":1"));
        // Tokens in an unsolicited result are neither stored nor used to set the user.
        assertNull(a.preferenceStore.getString("access_token"));
        assertNull(bridge.getSub());
        assertFalse(a.clearHistoryOnLoad);
    }

    @Test
    public void updateLanguageSwitchesTextsAndRequests() throws Exception {
        // The language request itself already carries the new value De.
        bridge.postMessage("{\"method\":\"UpdateLanguage\",\"params\":{\"lang\":\"De\"}}");
        assertEquals("De", sent("UpdateLanguage").getString("lang"));
        // Stored settings, notification language and on-screen texts change only after the main
        // looper runs.
        shadowOf(getMainLooper()).idle();
        assertEquals("De", a.settingsStore.preferences.getString("lang", null));
        assertEquals(Language.De, InAppNotificationManager.language);
        assertEquals("De", bridge.getLang());
        assertEquals("Aktualisierung", a.updateWordText.getText().toString());
        assertEquals("Keine Verbindung zum Server", a.serverConnectionText.getText().toString());
        bridge.postMessage("{\"method\":\"GetNews\"}");
        assertEquals("De", sent("GetNews").getString("lang"));

        // An unknown language throws from postMessage itself, nothing more is sent and De stays in
        // force.
        try {
            bridge.postMessage("{\"method\":\"UpdateLanguage\",\"params\":{\"lang\":\"Xx\"}}");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        bridge.postMessage("{\"method\":\"GetFriends\"}");
        sent("GetFriends");
        assertEquals(1, count("UpdateLanguage"));
        assertEquals("De", bridge.getLang());
    }

    @Test
    public void connectionStatusShowsFromTheSecondDisconnect() throws Exception {
        bridge.postMessage("{\"method\":\"UpdateLanguage\",\"params\":{\"lang\":\"De\"}}");
        bridge.postMessage("{\"method\":\"GetNews\",\"params\":{\"p\":1}}");
        bridge.postMessage("{\"method\":\"GetNews\",\"params\":{\"p\":2}}");
        waitFor(() -> count("GetNews") == 2);
        assertEquals(0, ShadowToast.shownToastCount());

        // After the first disconnect, suppressDisconnectBanner is cleared while the banner stays
        // hidden.
        GameServer.stop();
        waitFor(() -> !a.suppressDisconnectBanner);
        assertEquals(View.GONE, a.serverConnectionText.getVisibility());
        GameServer.start();
        // Messages are cleared so only what is resent after reconnecting is counted.
        GameServer.received.clear();
        RequestSender.Connection before = a.socketClient.socket;
        // 4.9 seconds of looper time is not yet enough to replace the socket.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertSame(before, a.socketClient.socket);
        // Stepping 100 ms per round moves the retry timer on until the client reconnects and
        // resends.
        waitFor(() -> a.socketClient.session != null && count("GetNews") > 0, Duration.ofMillis(100));
        assertEquals("Mit Server verbunden", ShadowToast.getTextOfLatestToast());
        assertEquals("De", GameServer.lastHeaders.get("X-Lang"));
        // Of the two GetNews requests, only the later one with p 2 arrives again, and only once.
        assertEquals(2, sent("GetNews").getJSONObject("params").getInt("p"));
        assertEquals(1, count("GetNews"));

        GameServer.stop();
        // A second disconnect shows the banner, and stepping one second per round brings the error
        // toast.
        waitFor(() -> a.serverConnectionText.getVisibility() == View.VISIBLE);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Error at server level"),
                Duration.ofSeconds(1));
        GameServer.start();
        waitFor(() -> a.socketClient.session != null, Duration.ofSeconds(1));
        // The banner hides again once the session is back.
        waitFor(() -> a.serverConnectionText.getVisibility() == View.GONE);
    }

    @Test
    public void loginKeepsTheUserSignedInAndLogoutSignsOut() throws Exception {
        bridge.postMessage("{\"method\":\"Login\",\"params\":{\"login\":\"ann\"}}");
        // Login stores both tokens and sub, and navigates to home.
        waitFor(() -> "ann".equals(bridge.getSub()) && url().endsWith("home.html"));
        String token = a.preferenceStore.getString("access_token");
        assertNotNull(token);
        assertNotNull(a.preferenceStore.getString("refresh_token"));
        assertEquals("ann", a.preferenceStore.getString("sub"));

        controller.pause().stop().destroy();
        start();
        // The stored access token is sent as a Bearer header at the handshake.
        assertEquals("Bearer " + token, GameServer.lastHeaders.get("Authorization"));
        assertTrue(url().endsWith("home.html"));
        assertEquals("ann", bridge.getSub());

        bridge.saveResponse("news", "{}");
        // Logout clears tokens, sub and both caches, and returns to sign-in.
        bridge.postMessage("{\"method\":\"Logout\"}");
        waitFor(() -> url().endsWith("auth_main.html"));
        assertNull(a.preferenceStore.getString("access_token"));
        assertNull(a.preferenceStore.getString("refresh_token"));
        assertNull(a.preferenceStore.getString("sub"));
        assertNull(bridge.getSub());
        assertTrue(SessionCache.requestCache.isEmpty());
        assertTrue(SessionCache.responseCache.isEmpty());
        // History is cleared only when the page finishes loading, so the test calls onPageFinished
        // itself.
        shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, url());
        assertTrue(shadowOf(a.webView).wasClearHistoryCalled());
    }

    @Test
    public void savedResponsesAndFixedValues() {
        bridge.saveResponse("news", "{\"n\":1}");
        assertEquals("{\"n\":1}", bridge.getSavedResponse("news"));
        // A name that was never saved gives null.
        assertNull(bridge.getSavedResponse("chats"));
        assertEquals("1.0.0", bridge.getAppVersion());
        String base = "https://trivia-app.example/nginx/";
        assertEquals(base + "avatars", bridge.getAvatarsUrl());
        assertEquals(base + "elos_histogram", bridge.getElosHistogramUrl());
        assertEquals(base + "elos", bridge.getElosUrl());
        assertEquals(base + "news", bridge.getNewsUrl());
        assertEquals(base + "question_images", bridge.getQuestionImagesUrl());
        assertEquals(base + "question_memes", bridge.getQuestionMemesUrl());
    }

    @Test
    public void powerupsAndStarsAreSent() throws Exception {
        // Takes the first powerup name so the test follows the enum.
        String name = PowerupType.values()[0].name();
        bridge.powerupClicked(name);
        JSONObject params = sent("AddPowerup").getJSONObject("params");
        assertEquals(name, params.getString("powerup"));
        // The request reports is_succeeded as false.
        assertFalse(params.getBoolean("is_succeeded"));
        try {
            // An unknown powerup name throws, and no second AddPowerup is sent.
            bridge.powerupClicked("NoSuchPowerup");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        bridge.starsClicked();
        assertFalse(sent("AddStars").getJSONObject("params").getBoolean("is_succeeded"));
        assertEquals(1, count("AddPowerup"));
    }

    @Test
    public void resumeReconnectsAndDestroyCloses() throws Exception {
        // The last script after setup is the page's onResume call.
        assertEquals("onResume();", js());
        RequestSender.Connection old = a.socketClient.socket;
        GameServer.stop();
        // Stopping the server closes the current connection.
        waitFor(() -> old.isClosed());
        controller.pause();
        GameServer.start();
        // Resuming while the old connection is closed opens a new one.
        controller.resume();
        shadowOf(getMainLooper()).idle();
        RequestSender.Connection fresh = a.socketClient.socket;
        assertNotSame(old, fresh);
        // Running the resume task again while connected keeps the same connection.
        a.resumeRunnable.run();
        assertSame(fresh, a.socketClient.socket);
        waitFor(() -> a.socketClient.session != null);

        // Reset so only the close caused by destroy is seen.
        GameServer.lastCloseCode = 0;
        controller.pause().stop().destroy();
        // Destroy closes with code 1000.
        waitFor(() -> fresh.isClosed() && GameServer.lastCloseCode == 1000);
        // Six seconds of looper time and a short real pause bring no reconnect: the socket is
        // unchanged and no session is set.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(200);
        assertSame(fresh, a.socketClient.socket);
        assertNull(a.socketClient.session);
    }
}
