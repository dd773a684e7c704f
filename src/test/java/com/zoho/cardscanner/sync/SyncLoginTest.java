/*
 * Runs the SDK's Salesforce, Baihui and CRM Platform sign-in flows and checks their effects on the
 * sync server's records, read through sync.record. call returns a JsonObject on success and the
 * failure string otherwise, and ok turns a failure into an assertion that names it. One test shows
 * that once a login has stored a base domain and the SDK has been refreshed, contact pushes go to
 * that domain rather than the default one.
 */
package com.zoho.cardscanner.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter;
import com.zoho.cardscanner.sync.api.listeners.APICrmPlatformPortalListener;
import com.zoho.cardscanner.sync.api.listeners.APILoginResponseListener;
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.StubServer;

/** Salesforce, China and CRM Platform sign-ins through CardScanSyncSDK, as the app's login screens call them. */
public class SyncLoginTest extends SyncTestBase {

    /** Runs the call and gives its outcome: the response as parsed JSON, or "failure code message". */
    private static <T> Object call(Class<T> type, Consumer<T> call) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(listener(type, outcome));
        Object response = await(outcome);
        // A String outcome is a failure and is returned unchanged, while any other outcome is
        // converted to a JSON tree so that fields such as uniqueId can be read; a response that
        // serializes to anything but an object throws here.
        return response instanceof String ? response : new Gson().toJsonTree(response).getAsJsonObject();
    }

    private static JsonObject ok(Object outcome) {
        // The failure text becomes the assertion message.
        assertTrue(String.valueOf(outcome), outcome instanceof JsonObject);
        return (JsonObject) outcome;
    }

    @Test
    public void salesforceLoginAccountSearchAndLogout() {
        String email = "amelia.hart@example.com";
        // OAuthAccountActivity: access token, refresh token, e-mail, instance URL, user id
        JsonObject login = ok(call(APILoginResponseListener.class, l -> sdk.loginSalesforce("sf-token-amelia", "sf-refresh-1", email,
                "https://hart.my.salesforce.example", "0055g00000AbCdE", l)));
        // uniqueId identifies the server-side session for the search and logout calls below.
        String uniqueId = login.get("uniqueId").getAsString();
        // The server keys each session by uniqueId and records which service it came from.
        assertEquals("salesforce", sync.record("sessions", uniqueId).get("service").getAsString());

        ok(call(APIResponseListener.class, l -> sdk.searchAccount("birch", email, uniqueId, l)));
        ok(call(APIResponseListener.class, l -> sdk.logoutSalesforce(uniqueId, email, l)));
        // Logout removes the session, so record returns null for it.
        assertEquals(null, sync.record("sessions", uniqueId));
    }

    @Test
    public void chinaUserInfoThenLogin() {
        JsonObject info = ok(call(APIResponseListener.class, l -> sdk.getBaihuiUserInfo("china-token-li", l)));
        assertTrue(info.toString(), info.toString().contains("li.wei@example.com"));
        // Reuses the token from the user-info call, together with a zuid and the e-mail that call
        // returned.
        JsonObject login = ok(call(APILoginResponseListener.class, l -> sdk.loginBaihui("china-token-li", "70002002", "li.wei@example.com", l)));
        assertEquals("baihui", sync.record("sessions", login.get("uniqueId").getAsString()).get("service").getAsString());
    }

    @Test
    public void crmPlatformMetaUserInfoAndLogin() {
        JsonObject meta = ok(call(APICrmPlatformPortalListener.class, l -> sdk.getCrmPlatformPortalDetails("hartportal", l)));
        // The portal metadata holds the platform URL that the next call takes as its server.
        assertTrue(meta.toString(), meta.toString().contains("https://cardscan.zohoplatform.com"));
        JsonObject user = ok(call(APIResponseListener.class, l -> sdk.getCrmPlatformUserData("portal-token-amelia", "https://cardscan.zohoplatform.com", l)));
        assertTrue(user.toString(), user.toString().contains("amelia.hart@example.com"));
        JsonObject info = ok(call(APIResponseListener.class, l -> sdk.getCRMPlatformUserInfo("portal-token-amelia", "hartportal", "zoho.com", l)));
        assertTrue(info.toString(), info.toString().contains("70001001"));
        // CRMPlatformAccountActivity: token, zuid, e-mail, portal domain, base domain
        JsonObject login = ok(call(APILoginResponseListener.class, l -> sdk.loginCRMPlatform("portal-token-amelia", "70001001",
                "amelia.hart@example.com", "hartportal", "zoho.com", l)));
        // The session domain is the portal domain joined to zohoplatform.com, not the base domain
        // that was passed in.
        assertEquals("hartportal.zohoplatform.com", sync.record("sessions", login.get("uniqueId").getAsString()).get("domain").getAsString());
    }

    @Test
    public void afterALoginContactsAreSyncedToTheSavedBaseDomain() {
        // The login stores the user's data centre (AccountUtil.storeLoginCredentials); ZCardScannerLoginHelper then
        // refreshes the SDK. The default data centre does not hold ann's CRM.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPreference", 0).edit().putString("baseDomain", "stub.test").commit();
        // The SDK picks up the saved data centre only when refreshed, so this call must come after
        // the preference is written.
        sdk.refresCloudParams();
        // Every request to the default host's proxy path now fails with 401, so the push below
        // succeeds only if it went to the saved domain.
        server.route("scanner.zoho.com", "/zsappproxy/api/", e -> StubServer.send(e, 401, "application/json",
                "{\"code\":401,\"message\":\"No such user in this data centre\",\"status\":\"error\"}"));

        // Local id 7 matches the id passed to createOrUpdateContact.
        MemoryDataTemplate.records.put("contact:7", contact("Amelia", null));
        AtomicReference<Object> outcome = new AtomicReference<>();
        sdk.createOrUpdateContact(7, listener(APIContactAdapter.class, outcome));
        Object pushed = await(outcome);
        assertTrue(String.valueOf(pushed), pushed instanceof APIContactResponse);
        // The response carries the server id under which the contact was stored, and the stored
        // first name confirms the record's content.
        assertEquals("Amelia", sync.record("contacts", ((APIContactResponse) pushed).getServerId()).get("firstName").getAsString());
    }

    @Test
    public void anUnknownPortalDomainComesBackAsTheErrorBodyParsed() {
        JsonObject meta = ok(call(APICrmPlatformPortalListener.class, l -> sdk.getCrmPlatformPortalDetails("nosuchportal", l)));
        // An unknown portal still reaches the success path: the server's error body is parsed as
        // the portal response, and its code is what gets checked.
        assertEquals("INVALID_DOMAIN_OR_APP_NOT_PRESENT", meta.get("code").getAsString());
    }
}
