package com.zoho.accounts.zohoaccounts;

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

import androidx.fragment.app.FragmentActivity;

import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason;
import com.zoho.accounts.zohoaccounts.listener.SsoKitAbiErrorListener;
import com.zoho.accounts.zohoaccounts.pojo.SilentVerificationConfigs;
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.AccountsServer;
import stubs.StubServer;

/** Sign-in and tokens of the sign-in SDK, called as IAMOAuth2Manager, AccountUtil and SyncAccountUtils call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own BCRApplication is not in the build yet
public class SignInTest {
    private StubServer server;
    private AccountsServer accounts;
    private FragmentActivity activity;
    private IAMOAuth2SDK sdk;

    private static final class Callback extends IAMTokenCallback {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        protected void onTokenFetchInitiated() {
        }

        @Override
        protected void onTokenFetchComplete(IAMToken iamToken) {
            result.set(iamToken);
        }

        @Override
        protected void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
            result.set(iamErrorCodes);
        }

        Object await() {
            SignInTest.await(() -> result.get() != null);
            return result.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        accounts = AccountsServer.register(server).signIn("ann@example.com");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as IAMOAuth2Manager.init does
        sdk = IAMOAuth2SDK.getInstance(activity.getApplicationContext());
        sdk.setAbiFailedListener(new SsoKitAbiErrorListener() {
            @Override
            public void onAbiFailed() {
            }
        });
        sdk.init("ZohoCRM.modules.ALL,aaaserver.profile.READ", "Card Scanner");
        IAMConfig.Builder.getBuilder().skipSendingScopes(true);
        ArrayList<ZIAMLoginModel> dcs = new ArrayList<>();
        dcs.add(new ZIAMLoginModel(ZIAMDC.Companion.getCOM(), null, null));
        dcs.add(new ZIAMLoginModel(ZIAMDC.Companion.getCN(), null, null));
        sdk.setSupportedDC(dcs, EnvironmentType.LIVE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until done, for at most 20 s (also used by the portal and sync tests). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The account chooser opens the sign-in page in a Custom Tab; the run plays the browser and delivers the redirect. */
    private IAMToken signIn() throws Exception {
        Callback callback = new Callback();
        sdk.presentAccountChooser(activity, callback);
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started.get().getAction());
        String page = started.get().getDataString();
        assertTrue(page, page.startsWith("https://accounts.zoho.com/oauth/v2/mobile/auth?"));

        HttpURLConnection browser = (HttpURLConnection) new URL(page).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        String redirect = browser.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("cardscanner://oauth/redirect?code="));

        Activity redirectActivity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create().get();
        IAMOAuth2SDK.getInstance(redirectActivity).handleRedirection(redirectActivity);
        Object result = callback.await();
        assertTrue(String.valueOf(result), result instanceof IAMToken);
        return (IAMToken) result;
    }

    @Test
    public void signInStoresTheUserAsCurrentAndGetTokenAnswersFromStore() throws Exception {
        IAMToken token = signIn();

        assertEquals("ann@example.com", accounts.userOf(token.getToken()));
        assertTrue(sdk.isUserSignedIn());
        UserData user = sdk.getCurrentUser();
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("https://accounts.zoho.com", user.getAccountsBaseURL());
        assertEquals("zoho.com", user.getDCLData().getBaseDomain());
        Callback callback = new Callback();
        sdk.getToken(callback);
        assertEquals(token.getToken(), ((IAMToken) callback.await()).getToken());
        assertEquals("Zoho-oauthtoken " + token.getToken(), sdk.getToken(user).getRequiredHeaderTokens().get("Authorization"));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheNewOneStored() throws Exception {
        accounts.tokenLifetime(0);
        IAMToken first = signIn();
        accounts.tokenLifetime(3_600_000L);

        Callback refreshed = new Callback();
        sdk.getToken(refreshed);
        IAMToken second = (IAMToken) refreshed.await();
        assertNotEquals(first.getToken(), second.getToken());
        assertEquals("ann@example.com", accounts.userOf(second.getToken()));

        Callback stored = new Callback();
        sdk.getToken(stored);
        assertEquals(second.getToken(), ((IAMToken) stored.await()).getToken());
    }

    @Test
    public void checkAndLogoutRemovesTheUserWhenTheServerRefusesTheRefreshToken() throws Exception {
        signIn();
        accounts.signOutEverywhere("ann@example.com");

        AtomicReference<Object> outcome = new AtomicReference<>();
        sdk.checkAndLogout(sdk.getCurrentUser(), ForceTokenReason.INVALID_OAUTH_TOKEN, new CheckAndLogoutCallBack() {
            @Override
            public void retainUser(IAMToken iamToken) {
                outcome.set(iamToken.getStatus());
            }

            @Override
            public void logoutUser() {
                outcome.set("logout");
            }
        });
        await(() -> outcome.get() != null);
        assertEquals("logout", outcome.get());
        assertFalse(sdk.isUserSignedIn());
    }

    @Test
    public void enhanceTokenGetsATokenWithTheAddedScopes() throws Exception {
        signIn();
        AtomicReference<IAMToken> enhanced = new AtomicReference<>();
        sdk.enhanceToken(new SilentVerificationConfigs(null, null), sdk.getCurrentUser(), false, new EnhanceTokenCallback() {
            @Override
            public void onTokenFetchComplete(IAMToken iamToken) {
                enhanced.set(iamToken);
            }

            @Override
            protected void onTokenFetchFailed(IAMToken iamToken) {
                enhanced.set(iamToken);
            }
        });
        await(() -> enhanced.get() != null);
        assertEquals(IAMErrorCodes.OK, enhanced.get().getStatus());
        assertEquals("ann@example.com", accounts.userOf(enhanced.get().getToken()));
    }

    @Test
    public void logoutRevokesTheSessionAndRemovesTheUser() throws Exception {
        signIn();
        AtomicReference<String> outcome = new AtomicReference<>();
        sdk.logoutAndRemoveCurrentUser(new IAMOAuth2SDK.OnLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                outcome.set("out");
            }

            @Override
            public void onLogoutFailed() {
                outcome.set("failed");
            }
        });
        await(() -> outcome.get() != null);
        assertEquals("out", outcome.get());
        assertFalse(sdk.isUserSignedIn());
        assertFalse(accounts.hasSession("ann@example.com"));
    }
}
