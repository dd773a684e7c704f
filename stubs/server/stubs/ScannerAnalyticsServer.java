package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (README, "Stand-ins") for the scanner SDK's analytics endpoint
 * (https://scanner.api.example/api/v1/analytics/sdk, and its local twin): it keeps the JSON of each
 * posted form field JSONString and answers 200.
 */
public final class ScannerAnalyticsServer {

    private final List<String> payloads = Collections.synchronizedList(new ArrayList<>());

    public static ScannerAnalyticsServer register(StubServer server) {
        ScannerAnalyticsServer analytics = new ScannerAnalyticsServer();
        for (String host : new String[]{"scanner.api.example", "scanner.local.example"}) {
            server.route(host, "/api/v1/analytics/sdk", exchange -> {
                for (String field : StubServer.body(exchange).split("&")) {
                    if (field.startsWith("JSONString=")) {
                        analytics.payloads.add(URLDecoder.decode(field.substring("JSONString=".length()), StandardCharsets.UTF_8));
                    }
                }
                StubServer.send(exchange, 200, "application/json", "{\"code\":0}");
            });
        }
        return analytics;
    }

    /** The JSON payloads received so far. */
    public List<String> payloads() {
        synchronized (payloads) {
            return new ArrayList<>(payloads);
        }
    }
}
