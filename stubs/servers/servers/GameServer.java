// Stand-in for the app's game server at wss://ws.quiz-host.example/ws: a small JSON-RPC WebSocket
// server on this machine (the address stubs/hosts gives that name, port 443, TLS with
// target/stub-tls/stub.p12). "Login" answers with tokens and a sub, "Logout" with error 401, any
// other method with a result naming the method and its params. It prints what it gets. Not the
// real server.
package servers;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public final class GameServer {
    /** Every text message received, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    /** The headers of the last handshake on /ws. */
    public static volatile Map<String, String> lastHeaders = new HashMap<>();
    /** The code of the last connection closed. */
    public static volatile int lastCloseCode;
    private static GameServer running;
    private final Server server;

    private GameServer(Server server) {
        this.server = server;
    }

    public static void main(String[] args) {
        start();
    }

    /** Starts the server unless it runs; a port already bound counts as running. */
    public static synchronized GameServer start() {
        if (running != null) {
            return running;
        }
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("target/stub-tls/stub.p12")) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            Server server = new Server(new InetSocketAddress(InetAddress.getByName("ws.quiz-host.example"), 443));
            server.setReuseAddr(true);
            server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
            server.start();
            server.started.await(10, TimeUnit.SECONDS);
            running = new GameServer(server);
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("game server stand-in did not start", e);
        }
    }

    /** Closes every connection and the port, so a test can see the app lose the server. */
    public static synchronized void stop() {
        if (running != null) {
            try {
                running.server.stop(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            running = null;
        }
    }

    /** Sends a text to every connected client. */
    public void sendToAll(String text) {
        server.broadcast(text);
    }

    static final class Server extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            System.out.println("GameServer: listening on " + getAddress());
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            System.out.println("GameServer: open " + handshake.getResourceDescriptor());
            if (!handshake.getResourceDescriptor().matches("/ws(\\?.*)?")) {
                conn.close(1008, "unknown path");
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (Iterator<String> it = handshake.iterateHttpFields(); it.hasNext(); ) {
                String name = it.next();
                headers.put(name, handshake.getFieldValue(name));
            }
            lastHeaders = headers;
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            System.out.println("GameServer: got " + message);
            received.add(message);
            try {
                JSONObject request = new JSONObject(message);
                String method = request.optString("method");
                JSONObject params = request.optJSONObject("params");
                JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
                if ("Login".equals(method)) {
                    reply.put("result", new JSONObject()
                            .put("access_token", UUID.randomUUID().toString())
                            .put("refresh_token", UUID.randomUUID().toString())
                            .put("sub", params == null ? "player" : params.optString("login", "player")));
                } else if ("Logout".equals(method)) {
                    reply.put("error", new JSONObject().put("code", 401).put("message", "Unauthorized"));
                } else {
                    reply.put("result", new JSONObject().put("method", method).put("params", params));
                }
                conn.send(reply.toString());
            } catch (Exception e) {
                System.out.println("GameServer: not a JSON-RPC request: " + e);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            System.out.println("GameServer: closed " + code + " " + reason);
            lastCloseCode = code;
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            System.out.println("GameServer: " + e);
            if (conn == null) {
                // The port is taken (another run of this stand-in holds it): count that as running.
                started.countDown();
            }
        }
    }
}
