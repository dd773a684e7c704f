/*
 * Answers the sign-in SDKs' OAuth calls from in-memory maps of codes, refresh tokens and access
 * tokens, each mapped to the grant it came from. A code turns into an access token and a refresh
 * token once, and a refresh token keeps giving access tokens until it is revoked. Unlike the real
 * accounts servers, it shows no sign-in form, and nothing it issues expires or survives the
 * process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in (README, "Stand-ins") for the sign-in servers: the accounts server of the sign-in SDK
 * (com.zoho.accounts.zohoaccounts; its data centres' URLs, https://accounts.zoho.com and, for China,
 * https://accounts.zoho.com.cn) and the CRM Platform
 * portal's accounts server ({app_url}/accounts/op/{portalId}/oauth/v2/..., the portal SDK
 * com.zoho.accounts.clientframework). It signs in the user that the run names (signIn), answers the auth page
 * with a redirect that carries a code and the page's state, exchanges codes and refresh tokens for access tokens, answers user
 * info, takes the device details a signed-in user sends, adds scopes and revokes refresh tokens. It keeps what it issued in memory and refuses what it did not
 * issue.
 */
public final class AccountsServer {
    /** The portal's app_url host (the portal meta answer's app_url), listed in stubs/server/hosts. */
    public static final String PORTAL_HOST = "cardscan.zohoplatform.com";
    /** The accounts server of the sign-in SDK's data centre (ZIAMDC.COM). */
    public static final String ACCOUNTS_HOST = "accounts.zoho.com";
    /** The accounts server of the China data centre (ZIAMDC.CN). */
    public static final String CN_ACCOUNTS_HOST = "accounts.zoho.com.cn";

    private static final class Grant {
        final String user;
        final String clientId;
        final String clientSecret;
        final String scopes;

        Grant(String user, String clientId, String clientSecret, String scopes) {
            this.user = user;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.scopes = scopes;
        }
    }

    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private String user;
    /**
     * This only sets the expires_in value that is reported. After that time, userOf, user info and
     * device modify still accept the token, where a real server would refuse it.
     */
    private long tokenLifetimeMillis = 3_600_000L;

    private AccountsServer() {
    }

    public static AccountsServer register(StubServer server) {
        AccountsServer accounts = new AccountsServer();
        server.route(PORTAL_HOST, "/accounts/op/", accounts::portal);
        server.route(ACCOUNTS_HOST, "/oauth/", accounts::accounts);
        server.route(CN_ACCOUNTS_HOST, "/oauth/", accounts::accounts);
        return accounts;
    }

    /** The user whom the next sign-in page signs in (as if the user typed their credentials there). */
    public synchronized AccountsServer signIn(String email) {
        this.user = email;
        return this;
    }

    /** Lifetime of the access tokens issued from now on. */
    public synchronized AccountsServer tokenLifetime(long millis) {
        this.tokenLifetimeMillis = millis;
        return this;
    }

    /** The user an access token was issued to, or null when this server did not issue it. */
    public synchronized String userOf(String accessToken) {
        Grant grant = accessTokens.get(accessToken);
        return grant == null ? null : grant.user;
    }

    /** Whether the user holds a refresh token that this server has not revoked. */
    public synchronized boolean hasSession(String email) {
        return refreshTokens.values().stream().anyMatch(g -> g.user.equals(email));
    }

    /** How many refresh tokens of the user this server has not revoked. */
    public synchronized long sessions(String email) {
        return refreshTokens.values().stream().filter(g -> g.user.equals(email)).count();
    }

    /** Revokes every refresh token of the user, as a sign-out on another device or the web does. */
    public synchronized void signOutEverywhere(String email) {
        refreshTokens.values().removeIf(g -> g.user.equals(email));
    }

    private synchronized void portal(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/oauth/v2/default/mobile/auth")) {
            portalAuthPage(exchange);
        } else if (path.endsWith("/oauth/v2/token/revoke")) {
            Map<String, String> form = parse(StubServer.body(exchange));
            boolean known = refreshTokens.remove(String.valueOf(form.get("token"))) != null;
            json(exchange, known ? "{\"status\":\"success\"}" : "{\"status\":\"failure\",\"error\":\"invalid_token\"}");
        } else if (path.endsWith("/oauth/v2/token")) {
            portalToken(exchange, parse(StubServer.body(exchange)));
        } else {
            StubServer.send(exchange, 404, "text/plain", "no such endpoint " + path);
        }
    }

    /**
     * The sign-in page after the user has signed in: redirects to redirect_uri with a code, and with the
     * client id and secret made for this device encrypted with the device's public key (ss_id).
     */
    private void portalAuthPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        if (redirect == null || query.get("client_id") == null || query.get("ss_id") == null) {
            StubServer.send(exchange, 400, "text/plain", "missing client_id, redirect_uri or ss_id");
            return;
        }
        // The login form the real server shows is skipped: the page signs in whoever signIn last
        // named, or redirects with access_denied when no one has been named.
        if (user == null) {
            location(exchange, redirect + "?error=access_denied");
            return;
        }
        Grant grant = new Grant(user, "1000." + token(), token() + token(), query.get("scope"));
        String code = token();
        // A code stays valid until it is exchanged, with none of the short time limit that an
        // OAuth server puts on its codes.
        codes.put(code, grant);
        try {
            location(exchange, redirect + "?code=" + enc(code) + "&gt_hash=" + enc(token())
                    + "&ga_id=" + enc(encrypt(query.get("ss_id"), grant.clientId))
                    + "&gt_sec=" + enc(encrypt(query.get("ss_id"), grant.clientSecret))
                    + (query.get("state") != null ? "&state=" + enc(query.get("state")) : ""));
        } catch (Exception e) {
            StubServer.send(exchange, 400, "text/plain", "bad ss_id: " + e);
        }
    }

    private void portalToken(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grantType = String.valueOf(form.get("grant_type"));
        Grant grant;
        if (grantType.equals("authorization_code")) {
            grant = codes.remove(String.valueOf(form.get("code")));
        } else if (grantType.equals("refresh_token")) {
            grant = refreshTokens.get(String.valueOf(form.get("refresh_token")));
        } else {
            json(exchange, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (grant == null || !grant.clientId.equals(form.get("client_id")) || !grant.clientSecret.equals(form.get("client_secret"))) {
            json(exchange, "{\"error\":\"invalid_code\"}");
            return;
        }
        String accessToken = token();
        accessTokens.put(accessToken, grant);
        StringBuilder body = new StringBuilder("{\"access_token\":\"").append(accessToken).append('"');
        if (grantType.equals("authorization_code")) {
            String refreshToken = token();
            refreshTokens.put(refreshToken, grant);
            body.append(",\"refresh_token\":\"").append(refreshToken).append('"');
        }
        body.append(",\"expires_in\":").append(tokenLifetimeMillis).append(",\"token_type\":\"Bearer\"}");
        json(exchange, body.toString());
    }

    private synchronized void accounts(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean china = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).startsWith(CN_ACCOUNTS_HOST);
        if (path.equals("/oauth/v2/mobile/auth")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String redirect = query.get("redirect_uri");
            if (redirect == null || query.get("client_id") == null) {
                StubServer.send(exchange, 400, "text/plain", "missing client_id or redirect_uri");
            } else if (user == null) {
                location(exchange, redirect + "?error=access_denied");
            } else {
                String code = token();
                codes.put(code, new Grant(user, query.get("client_id"), "", query.get("scope")));
                location(exchange, redirect + "?code=" + enc(code) + "&location=" + (china ? "cn" : "us")
                        + "&accounts-server=" + enc("https://" + (china ? CN_ACCOUNTS_HOST : ACCOUNTS_HOST))
                        + (query.get("state") != null ? "&state=" + enc(query.get("state")) : ""));
            }
        } else if (path.equals("/oauth/user/info")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            Grant grant = accessTokens.get(authorization.replaceFirst("^Zoho-oauthtoken ", ""));
            if (grant == null) {
                json(exchange, "{\"error\":\"INVALID_OAUTHTOKEN\"}");
            } else {
                // Both names are the part of the address before '@', and the last name is empty,
                // whereas the real server answers with the account's stored names.
                String name = grant.user.substring(0, grant.user.indexOf('@'));
                json(exchange, "{\"ZUID\":\"" + zuid(grant.user) + "\",\"Email\":\"" + grant.user + "\",\"Display_Name\":\""
                        + name + "\",\"First_Name\":\"" + name + "\",\"Last_Name\":\"\"}");
            }
        } else if (path.equals("/oauth/device/modify")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            // The device details sent are neither read nor kept; only the token is checked.
            boolean known = accessTokens.containsKey(authorization.replaceFirst("^Zoho-oauthtoken ", ""));
            json(exchange, known ? "{\"status\":\"success\"}" : "{\"error\":\"INVALID_OAUTHTOKEN\"}");
        } else if (path.equals("/oauth/v2/token/revoke")) {
            boolean known = refreshTokens.remove(String.valueOf(parse(StubServer.body(exchange)).get("token"))) != null;
            json(exchange, known ? "{\"status\":\"success\"}" : "{\"status\":\"failure\",\"error\":\"invalid_token\"}");
        } else if (path.equals("/oauth/v2/token") || path.equals("/oauth/v2/mobile/addextrascopes")) {
            Map<String, String> form = parse(StubServer.body(exchange));
            boolean enhance = path.endsWith("addextrascopes");
            String grantType = enhance ? "refresh_token" : String.valueOf(form.get("grant_type"));
            Grant grant = grantType.equals("authorization_code") ? codes.remove(String.valueOf(form.get("code")))
                    : grantType.equals("refresh_token") ? refreshTokens.get(String.valueOf(form.get("refresh_token"))) : null;
            if (grant == null || !grant.clientId.equals(form.get("client_id"))) {
                json(exchange, "{\"error\":\"invalid_code\"}");
                return;
            }
            String accessToken = token();
            accessTokens.put(accessToken, grant);
            StringBuilder body = new StringBuilder("{\"access_token\":\"").append(accessToken).append('"');
            if (grantType.equals("authorization_code")) {
                String refreshToken = token();
                refreshTokens.put(refreshToken, grant);
                body.append(",\"refresh_token\":\"").append(refreshToken).append('"')
                        .append(",\"location_meta\":\"[{\\\"location\\\":\\\"").append(china ? "cn" : "us")
                        .append("\\\",\\\"basedomain\\\":\\\"").append(china ? "zoho.com.cn" : "zoho.com")
                        .append("\\\",\\\"is_prefixed\\\":false}]\"");
            }
            if (enhance) {
                // The added scope is only echoed back: the grant keeps the scopes it was first
                // given.
                body.append(",\"scope\":\"").append(form.get("scope")).append('"');
            }
            body.append(",\"expires_in\":").append(tokenLifetimeMillis / 1000)
                    .append(",\"api_domain\":\"https://www.zohoapis.com\",\"token_type\":\"Bearer\"}");
            json(exchange, body.toString());
        } else {
            StubServer.send(exchange, 404, "text/plain", "no such endpoint " + path);
        }
    }

    private final Map<String, String> zuids = new HashMap<>();

    private String zuid(String email) {
        // ZUIDs are handed out in the order addresses are first looked up in this run, so 60000000
        // goes to the first and 60000001 to the second. The same address can therefore get a
        // different ZUID in another run, unlike a real account's fixed ZUID.
        return zuids.computeIfAbsent(email, e -> String.valueOf(60000000 + zuids.size()));
    }

    private static String encrypt(String publicKey, String text) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getUrlDecoder().decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void location(HttpExchange exchange, String url) throws IOException {
        exchange.getResponseHeaders().set("Location", URI.create(url).toString());
        StubServer.send(exchange, 302, "text/plain", "");
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        StubServer.send(exchange, 200, "application/json", body);
    }
}
