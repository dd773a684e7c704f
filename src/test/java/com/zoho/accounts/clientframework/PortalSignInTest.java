/*
 * Drives the portal sign-in of IAMClientSDK end to end under Robolectric, against a stub accounts
 * server running in the test process. setUp starts a new stub server, registers an accounts stub
 * whose login page signs in one user, and calls init on the SDK for a portal id. Each test first
 * runs signIn, which plays the browser: it fetches the login page over HTTP, reads the 302
 * redirect, and hands it back through handleRedirection. SDK results arrive on callbacks later, so
 * each wait goes through SignInTest.await, which idles the main looper until a result is stored.
 * tearDown stops the server.
 */
package com.zoho.accounts.clientframework;

import com.zoho.accounts.zohoaccounts.SignInTest;
import static com.zoho.accounts.zohoaccounts.SignInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.AccountsServer;
import stubs.StubServer;

/** The CRM Platform portal sign-in, as CrmPlatformLoginActivity, SyncProcessor and AccountUtil call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class PortalSignInTest {
    /**
     * signIn expects the login page to start with this base followed by /accounts/op/, the portal
     * id and /oauth/v2/default/mobile/auth?.
     */
    private static final String APP_URL = "https://" + AccountsServer.PORTAL_HOST;
    /**
     * Redirect URI given to init; the stub's 302 must point here with a code parameter, and the
     * VIEW intent built from that URI is what handleRedirection reads.
     */
    private static final String REDIRECT = "cardscanner://portal/redirect";
    /**
     * Given to init, then used as the key for isPortalUserSignedIn, getToken and revoke.
     */
    private static final String PORTAL_ID = "700123456";

    /**
     * Per test: created in setUp and stopped in tearDown, so tokens and sessions never carry over
     * between tests.
     */
    private StubServer server;
    /**
     * Tests use it to change token lifetime, end sessions, and map a token back to its user.
     */
    private AccountsServer accounts;
    /**
     * Context for the SDK, and the activity whose next started intent reveals the login page.
     */
    private Activity activity;

    /**
     * Keeps whichever outcome arrives: the token on success, the error code on failure;
     * onTokenFetchInitiated is ignored.
     */
    private static final class Callback implements IAMTokenCallback {
        /**
         * Holds an IAMToken or an IAMErrorCodes; it stays null until a callback fires, and await
         * polls for that.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onTokenFetchInitiated() {
        }

        @Override
        public void onTokenFetchComplete(IAMToken iamToken) {
            result.set(iamToken);
        }

        @Override
        public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
            result.set(iamErrorCodes);
        }

        /**
         * Idles the main looper until a result is set, then returns it; it fails after the 20 s
         * limit of SignInTest.await. The caller casts the result to the type it expects.
         */
        Object await() {
            SignInTest.await(() -> result.get() != null);
            return result.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Sets which user the stub's login page treats as signed in.
        accounts = AccountsServer.register(server).signIn("ann@example.com");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is configured with base URL, redirect, client id, portal id and scopes. This
        // must happen before presentLoginScreen is called.
        IAMClientSDK.getInstance(activity).init(APP_URL, REDIRECT, "1002.APPCLIENT00000001", PORTAL_ID,
                "ZohoCRM.modules.ALL,ZohoCRM.users.READ", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /** Sign-in: the login screen opens the portal's page, the run plays the browser and hands the redirect back. */
    private IAMToken signIn() throws Exception {
        Callback callback = new Callback();
        // Only starts an activity; the token comes later, through this callback, once the redirect
        // is handled.
        IAMClientSDK.getInstance(activity).presentLoginScreen(activity, callback, null);
        AtomicReference<Intent> started = new AtomicReference<>();
        // updateAndGet keeps the first intent found, so later polls do not consume another started
        // activity.
        await(() -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ChromeTabActivity.class.getName(), started.get().getComponent().getClassName());
        // The portal flow passes the page URL as an extra to ChromeTabActivity, not as intent
        // data.
        String page = started.get().getStringExtra("com.zoho.accounts.url");
        assertTrue(page, page.startsWith(APP_URL + "/accounts/op/" + PORTAL_ID + "/oauth/v2/default/mobile/auth?"));

        // Requests the page directly with redirects off, so the 302 status and its Location header
        // can be read.
        HttpURLConnection browser = (HttpURLConnection) new URL(page).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        String redirect = browser.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith(REDIRECT + "?code="));

        // The redirect is delivered as a VIEW intent to a new activity, as the system would do
        // when the link is opened.
        Activity redirectActivity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create().get();
        // Completes the sign-in begun by presentLoginScreen, so the result lands on that earlier
        // callback.
        IAMClientSDK.getInstance(redirectActivity).handleRedirection(redirectActivity);
        Object result = callback.await();
        // The message is the result's text, so a failure shows the error code received.
        assertTrue(String.valueOf(result), result instanceof IAMToken);
        return (IAMToken) result;
    }

    @Test
    public void signInStoresThePortalUserAndGetTokenAnswersFromStore() throws Exception {
        IAMToken token = signIn();

        assertEquals("ann@example.com", accounts.userOf(token.getToken()));
        IAMClientSDK sdk = IAMClientSDK.getInstance(activity);
        assertTrue(sdk.isPortalUserSignedIn(PORTAL_ID));
        assertEquals(PORTAL_ID, sdk.getCurrentUser().portalId);
        Callback callback = new Callback();
        // With a valid token stored, the answer is the same token string.
        sdk.getToken(PORTAL_ID, callback);
        assertEquals(token.getToken(), ((IAMToken) callback.await()).getToken());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheNewOneStored() throws Exception {
        // A lifetime of 0 at sign-in makes the first token already stale. A long lifetime is set
        // afterwards, so the refreshed token stays valid for the following call.
        accounts.tokenLifetime(0);
        IAMToken first = signIn();
        accounts.tokenLifetime(3_600_000L);
        IAMClientSDK sdk = IAMClientSDK.getInstance(activity);

        Callback refreshed = new Callback();
        sdk.getToken(PORTAL_ID, refreshed);
        IAMToken second = (IAMToken) refreshed.await();
        // A different token string shows the server was asked again.
        assertNotEquals(first.getToken(), second.getToken());
        assertEquals("ann@example.com", accounts.userOf(second.getToken()));

        // the refreshed token is stored, so the next call answers it without going to the server
        Callback stored = new Callback();
        sdk.getToken(PORTAL_ID, stored);
        assertEquals(second.getToken(), ((IAMToken) stored.await()).getToken());
    }

    @Test
    public void checkAndLogoutRemovesTheUserWhenTheServerRefusesTheRefreshToken() throws Exception {
        signIn();
        IAMClientSDK sdk = IAMClientSDK.getInstance(activity);
        // Ending every session on the stub invalidates the stored refresh token, so checkAndLogout
        // should choose logout.
        accounts.signOutEverywhere("ann@example.com");

        AtomicReference<Object> outcome = new AtomicReference<>();
        // retainUser records the error code, and logoutUser records "logout"; either one ends the
        // wait below.
        sdk.checkAndLogout(sdk.getCurrentUser(), new CheckAndLogoutCallBack() {
            @Override
            public void retainUser(IAMErrorCodes iamErrorCodes) {
                outcome.set(iamErrorCodes);
            }

            @Override
            public void logoutUser() {
                outcome.set("logout");
            }
        });
        await(() -> outcome.get() != null);
        assertEquals("logout", outcome.get());
        // The portal user is also removed from the SDK's store.
        assertFalse(sdk.isPortalUserSignedIn(PORTAL_ID));
    }

    @Test
    public void revokeEndsTheSessionOnTheServerAndRemovesTheUser() throws Exception {
        signIn();
        IAMClientSDK sdk = IAMClientSDK.getInstance(activity);
        AtomicReference<String> outcome = new AtomicReference<>();
        // Both listener methods set outcome, so the wait ends on success or failure.
        sdk.revoke(PORTAL_ID, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                outcome.set("revoked");
            }

            @Override
            public void onLogoutFailed() {
                outcome.set("failed");
            }
        });
        await(() -> outcome.get() != null);
        assertEquals("revoked", outcome.get());
        assertFalse(sdk.isPortalUserSignedIn(PORTAL_ID));
        // No session left on the stub shows the revoke reached the server, not just the local
        // store.
        assertFalse(accounts.hasSession("ann@example.com"));
    }
}
