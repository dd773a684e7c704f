package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (README, "Stand-ins"): a small working replacement of the Apptics server that the SDK
 * (com.zoho.apptics) talks to at its configured base URL (apptics.stub.test). It checks each request's
 * signature with the app's API key (zak), issues bearer tokens, registers devices and users, and keeps the
 * engagement batches, crashes, ANRs, logs and consent changes it is sent, answering in the envelope the SDK
 * reads: {"result":"success","data":{...}} or {"result":"failure","error_code":...}.
 */
public final class AppticsServer {
    public static final String HOST = "apptics.stub.test";

    /** One stored upload: its query parameters and its decoded JSON body. */
    public static final class Upload {
        public final Map<String, String> query;
        public final JSONObject body;

        Upload(Map<String, String> query, JSONObject body) {
            this.query = query;
            this.body = body;
        }
    }

    private final byte[] apiKey;
    private final String mapId;
    private final String apid;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private long nextId = 1000;

    public final List<JSONObject> devices = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> users = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> engagements = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> crashes = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> nonFatals = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> anrs = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> logs = Collections.synchronizedList(new ArrayList<>());
    /** Each consent change: deviceid and devicestatus. */
    public final List<Map<String, String>> consents = Collections.synchronizedList(new ArrayList<>());
    public int tokensIssued;
    /** Endpoints (e.g. "exception/fatal") that answer with a server error while listed (set by tests). */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    /** Calls answered with a server error, by endpoint. */
    public final List<String> failed = Collections.synchronizedList(new ArrayList<>());

    /** apiKey, mapId and apid are the app's own (its apptics_* settings). */
    public AppticsServer(String apiKey, String mapId, String apid) {
        this.apiKey = apiKey.getBytes(StandardCharsets.UTF_8);
        this.mapId = mapId;
        this.apid = apid;
    }

    public AppticsServer register(StubServer server) {
        server.route(HOST, "/sdk/", this::handle);
        server.route(HOST, "/hsdk/", this::handle);
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        // /sdk/v1/{portal}/{project}/{endpoint...}; the debug paths put "debug/" before the endpoint.
        String[] parts = exchange.getRequestURI().getPath().split("/", 6);
        String endpoint = parts.length == 6 ? parts[5].replaceFirst("^debug/", "") : "";
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = StubServer.body(exchange);
        String answer;
        try {
            if (!mapId.equals(exchange.getRequestHeaders().getFirst("mapid"))
                    || !apid.equals(exchange.getRequestHeaders().getFirst("apid"))) {
                answer = failure("INVALID_DATA");
            } else if (failing.contains(endpoint)) {
                failed.add(endpoint);
                StubServer.send(exchange, 500, "text/plain", "server error");
                return;
            } else if (endpoint.equals("app/bearertoken")) {
                answer = bearerToken(exchange, body);
            } else if (!authorized(exchange)) {
                answer = failure("SESSION_TOKEN_EXPIRED");
            } else {
                answer = authorizedCall(exchange, endpoint, query, body);
            }
        } catch (JSONException | IllegalArgumentException e) {
            answer = "{\"result\":\"failure\",\"error_code\":\"INVALID_DATA\"}";
        }
        StubServer.send(exchange, 200, "application/json", answer);
    }

    private String authorizedCall(HttpExchange exchange, String endpoint, Map<String, String> query, String body)
            throws IOException, JSONException {
        switch (endpoint) {
            case "device/add":
                return registerDevice(exchange, query, signed(body));
            case "anondevice/update":
                signed(body);
                return success(new JSONObject());
            case "device/updateconsent": {
                Map<String, String> consent = new HashMap<>();
                consent.put("deviceid", query.get("deviceid"));
                consent.put("devicestatus", query.get("devicestatus"));
                consents.add(consent);
                return success(new JSONObject());
            }
            case "user/register": {
                JSONObject user = signed(body);
                user.put("userid", query.containsKey("userid") ? query.get("userid") : String.valueOf(nextId()));
                user.put("deviceid", query.get("deviceid"));
                users.add(user);
                return success(new JSONObject().put("userid", user.getString("userid")));
            }
            case "getupdates":
                signed(body);
                return success(new JSONObject());
            case "engagement/add":
                engagements.add(new Upload(query, gzipped(body)));
                return success(new JSONObject());
            case "exception/fatal":
                crashes.add(new Upload(query, gzipped(body)));
                return success(new JSONObject());
            case "exception/nonfatal":
                nonFatals.add(new Upload(query, gzipped(body)));
                return success(new JSONObject());
            case "exception/anr":
                anrs.add(new Upload(query, gzipped(body)));
                return success(new JSONObject());
            case "log/add":
                logs.add(new Upload(query, gzipped(body)));
                return success(new JSONObject());
            default:
                return failure("INVALID_DATA");
        }
    }

    /** A token for a device that shows its uuid header; the body names the app version and aaid. */
    private String bearerToken(HttpExchange exchange, String body) throws JSONException {
        String uuid = exchange.getRequestHeaders().getFirst("uuid");
        JSONObject claims = signed(body);
        if (uuid == null || uuid.isEmpty() || !claims.has("appversionid")) {
            return failure("INVALID_UUID");
        }
        JSONObject data = new JSONObject().put("token", newToken());
        if (claims.has("anondeviceid")) { // a refresh of an anonymous device's token
            data.put("anon_token", newToken());
        }
        return success(data);
    }

    private String registerDevice(HttpExchange exchange, Map<String, String> query, JSONObject device) throws JSONException {
        String uuid = exchange.getRequestHeaders().getFirst("uuid");
        if (uuid == null || !device.has("model") || !device.has("appversionid")) {
            return failure("INVALID_DATA");
        }
        String deviceId = query.containsKey("deviceid") ? query.get("deviceid") : String.valueOf(nextId());
        device.put("deviceid", deviceId);
        device.put("devicestatus", query.get("devicestatus"));
        JSONObject data = new JSONObject()
                .put("deviceid", deviceId)
                .put("osversionid", nextId())
                .put("timezoneid", nextId())
                .put("modelid", nextId())
                .put("devicetypeid", nextId())
                .put("token", newToken());
        if (Boolean.parseBoolean(query.get("isanonrequired"))) {
            String anonymousId = UUID.randomUUID().toString();
            device.put("anonymousid", anonymousId);
            data.put("anonymousid", anonymousId).put("anon_token", newToken()).put("time", System.currentTimeMillis());
        }
        devices.add(device);
        return success(data);
    }

    private boolean authorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
    }

    private synchronized long nextId() {
        return nextId++;
    }

    /** The server ends every session: each token issued so far is refused from now on (set by tests). */
    public void expireTokens() {
        tokens.clear();
    }

    /** A token in the JWT form the SDK reads: its payload names the session (sessionToken). */
    private String newToken() throws JSONException {
        Base64.Encoder b64 = Base64.getEncoder(); // the SDK decodes the payload with the standard alphabet
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(new JSONObject().put("sessionToken", UUID.randomUUID().toString())
                        .toString().getBytes(StandardCharsets.UTF_8)) + ".";
        tokens.add(token);
        tokensIssued++;
        return token;
    }

    /** A JWS signed HS256 with the API key whose subject is the JSON payload. */
    private JSONObject signed(String jws) throws JSONException {
        String[] parts = checkSignature(jws);
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        return new JSONObject(claims.getString("sub"));
    }

    /** The same form with a gzipped payload, as uploads are sent. */
    private JSONObject gzipped(String jws) throws IOException, JSONException {
        String[] parts = checkSignature(jws);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(parts[1])))) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private String[] checkSignature(String jws) {
        String[] parts = jws.trim().split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("not a signed payload");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiKey, "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                throw new IllegalArgumentException("bad signature");
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
        return parts;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String success(JSONObject data) throws JSONException {
        return new JSONObject().put("result", "success").put("data", data).toString();
    }

    private static String failure(String code) throws JSONException {
        return new JSONObject().put("result", "failure").put("error_code", code).toString();
    }

    /** All events of the stored engagement batches, in the order they came. */
    public List<JSONObject> events() throws JSONException {
        return entries("events");
    }

    public List<JSONObject> screens() throws JSONException {
        return entries("screens");
    }

    public List<JSONObject> sessions() throws JSONException {
        return entries("sessions");
    }

    private List<JSONObject> entries(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        synchronized (engagements) {
            for (Upload upload : engagements) {
                JSONArray array = upload.body.optJSONArray(key);
                for (int i = 0; array != null && i < array.length(); i++) {
                    out.add(array.getJSONObject(i));
                }
            }
        }
        return out;
    }
}
