package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in (README, "Stand-ins"): the one loopback HTTPS server that takes the place of the outside servers the
 * app calls. The app's URLs reach it through its own settings, the JVM hosts file stubs/server/hosts and the
 * build's test certificate (build-tools/test_tls.sh). Each replacement registers its handlers by host name and
 * path prefix. Start it inside the Robolectric environment (a test body or @Before), so that its TLS runs on
 * the same provider as the app's clients.
 */
public final class StubServer {
    public static final int PORT = 443;

    private static final class Route {
        final String host;
        final String prefix;
        final HttpHandler handler;

        Route(String host, String prefix, HttpHandler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final HttpsServer server;
    private final List<Route> routes = new ArrayList<>();

    private StubServer(HttpsServer server) {
        this.server = server;
    }

    public static StubServer start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.tls.key", "target/tls/server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        StubServer stub = new StubServer(https);
        https.createContext("/", stub::dispatch);
        https.start();
        return stub;
    }

    /** Sends requests for this host (any host when null) whose path starts with prefix to the handler. */
    public synchronized StubServer route(String host, String prefix, HttpHandler handler) {
        routes.add(new Route(host, prefix, handler));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Route best = null;
        synchronized (this) {
            for (Route r : routes) {
                if ((r.host == null || r.host.equalsIgnoreCase(host)) && path.startsWith(r.prefix)
                        && (best == null || r.prefix.length() > best.prefix.length())) {
                    best = r;
                }
            }
        }
        try {
            if (best == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + host + path);
            } else {
                best.handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
