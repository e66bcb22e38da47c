// Stands in for the app's HTTPS server at api.example and updates.example: feedback and avatar
// uploads, the published web content version and its zip (made on the fly from stubs/servers/pages).
// Serves TLS with target/stub-tls/stub.p12 on port 443 of the address each host name resolves to
// (stubs/hosts). Run it with: java -Djdk.net.hosts.file=stubs/hosts servers.WebServer
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebServer {
    /** What /pub/updates publishes under key "100". */
    public static volatile String updatesEntry = "2.zip";
    /** When above 0, every request is answered with this status and an empty body; below 0 with none. */
    public static volatile int status = 0;
    /** Every request received, oldest first. */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    private static WebServer running;

    public record Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }
    }

    public static synchronized WebServer start() {
        if (running != null) {
            return running;
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/stub-tls/stub.p12")) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            for (InetAddress address : new LinkedHashSet<>(List.of(
                    InetAddress.getByName("api.example"), InetAddress.getByName("updates.example")))) {
                HttpsServer server = HttpsServer.create();
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.createContext("/pub/", WebServer::handle);
                try {
                    server.bind(new InetSocketAddress(address, 443), 0);
                    server.start();
                } catch (BindException e) {
                    System.out.println("WebServer: " + address + ":443 already bound, taken as running");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("WebServer could not start", e);
        }
        return running = new WebServer();
    }

    /** The last request to the given path, or null. */
    public static Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path().equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body));
        System.out.println("WebServer: " + exchange.getRequestMethod() + " " + path + " (" + body.length + " bytes)");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int code = 404;
        byte[] answer = new byte[0];
        if (status < 0) {
            exchange.close();
            return;
        } else if (status != 0) {
            code = status;
        } else if (path.equals("/pub/feedback")) {
            code = contentType != null && contentType.startsWith("multipart/form-data") ? 200 : 400;
        } else if (path.equals("/pub/avatar")) {
            code = isImage(body) ? 200 : 422;
        } else if (path.equals("/pub/updates")) {
            code = 200;
            answer = ("{\"100\": \"" + updatesEntry + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/pub/\\d+\\.zip")) {
            code = 200;
            answer = zipPages();
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    // PNG, JPEG or WEBP by their leading bytes.
    private static boolean isImage(byte[] body) {
        String head = new String(body, 0, Math.min(12, body.length), StandardCharsets.ISO_8859_1);
        return head.startsWith("\u0089PNG") || head.startsWith("\u00ff\u00d8\u00ff")
                || (head.startsWith("RIFF") && head.startsWith("WEBP", 8));
    }

    private static byte[] zipPages() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
             Stream<Path> pages = Files.list(Path.of("stubs/servers/pages"))) {
            for (Path page : (Iterable<Path>) pages.sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(page.getFileName().toString()));
                zip.write(Files.readAllBytes(page));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            status = Integer.parseInt(args[0]);
        }
        start();
        System.out.println("WebServer: serving https://api.example and https://updates.example on port 443");
    }
}
