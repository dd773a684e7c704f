/*
 * Drives IAMOAuth2SDK end to end under Robolectric against a stub accounts server, from the
 * account chooser through the browser redirect to stored users and tokens. setUp starts the stub
 * with one user signed in at its login page. It then initialises the SDK with scopes, scope
 * sending switched off, and a DC list of COM and CN. tearDown stops the server and deletes every
 * stored user, because the SDK's database outlives each test's application. signInFor plays the
 * whole flow but leaves the wait to the caller, so a test can alter the redirect or expect a
 * failure. The static await and removeStoredUsers are shared with the portal and sync tests.
 */
package com.zoho.accounts.zohoaccounts;

import static com.zoho.bcr.AppTestBase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import stubs.AccountsServer;
import stubs.StubServer;

/** Sign-in and tokens of the sign-in SDK, called as IAMOAuth2Manager, AccountUtil and SyncAccountUtils call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class SignInTest {
    private StubServer server;
    private AccountsServer accounts;
    private FragmentActivity activity;
    /**
     * Taken from the application context and used for all calls except handleRedirection, which
     * goes through the redirect activity.
     */
    private IAMOAuth2SDK sdk;

    /**
     * Subclasses IAMTokenCallback with protected overrides and keeps whichever outcome arrives:
     * the token, or the error code.
     */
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

        /**
         * Returns an IAMToken or an IAMErrorCodes once one is stored; it fails after the 20 s
         * limit.
         */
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
        // Scopes requested at sign-in; the enhance test calls init again with one scope added.
        sdk.init("ZohoCRM.modules.ALL,aaaserver.profile.READ", "Card Scanner");
        IAMConfig.Builder.getBuilder().skipSendingScopes(true);
        // COM and CN are both supported here; the redirect test narrows the list to COM, so a
        // redirect naming the CN server is refused.
        ArrayList<ZIAMLoginModel> dcs = new ArrayList<>();
        dcs.add(new ZIAMLoginModel(ZIAMDC.Companion.getCOM(), null, null));
        dcs.add(new ZIAMLoginModel(ZIAMDC.Companion.getCN(), null, null));
        sdk.setSupportedDC(dcs, EnvironmentType.LIVE);
    }

    @After
    public void tearDown() {
        server.stop();
        // Runs even after a failed test, so the next test starts with no stored users.
        removeStoredUsers(activity);
    }

    /** The SDK's database outlives a test's application: the next test starts without stored users (also used by the sync tests). */
    public static void removeStoredUsers(Context context) {
        // Each user stored in DBHelper is deleted through AccountsHandler.
        for (UserData user : DBHelper.getInstance(context).getAllUsers()) {
            AccountsHandler.Companion.getInstance(context).deleteAndRemoveUser(user);
        }
    }

    /** Idles the main looper until done, for at most 20 s (also used by the portal and sync tests). */
    public static void await(BooleanSupplier done) {
        // The deadline is 20_000 ms from now. The condition is checked before idling, so a
        // condition that is already true returns at once.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what is queued on the main looper, then sleeps 20 ms so work on other threads,
            // such as HTTP calls to the stub, can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The account chooser opens the sign-in page in a Custom Tab; the run plays the browser and delivers the redirect. */
    private IAMToken signIn() throws Exception {
        Object result = signInFor().await();
        // The message is the result's text, so a failure shows the error code received.
        assertTrue(String.valueOf(result), result instanceof IAMToken);
        return (IAMToken) result;
    }

    /** The chooser shown for the users stored, or null when none is (it goes on to the sign-in page). */
    private Dialog chooser() {
        // Idles first, so a chooser shown by presentAccountChooser is already added and showing.
        shadowOf(Looper.getMainLooper()).idle();
        AccountsChooserDialog chooser = (AccountsChooserDialog) activity.getFragmentManager().findFragmentByTag("account_chooser");
        // Null in each of three cases: no fragment under the tag, no dialog yet, or a dialog that
        // is not showing.
        return chooser == null || chooser.getDialog() == null || !chooser.getDialog().isShowing() ? null : chooser.getDialog();
    }

    private Callback signInFor() throws Exception {
        // The identity operator delivers the redirect unchanged.
        return signInFor(redirect -> redirect);
    }

    /** As signInFor, the redirect changed on its way back to the app. */
    private Callback signInFor(UnaryOperator<String> changed) throws Exception {
        Callback callback = new Callback();
        sdk.presentAccountChooser(activity, callback);
        Dialog chooser = chooser();
        // With users stored, the chooser appears and the add-account button leads on to the page;
        // with none, the page opens at once.
        if (chooser != null) {
            tap(chooser.findViewById(R.id.bAddAccount));
        }
        AtomicReference<Intent> started = new AtomicReference<>();
        // updateAndGet keeps the first intent found, so later polls do not consume another one.
        await(() -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        // In this flow the page is opened as a VIEW intent with the URL as data.
        assertEquals(Intent.ACTION_VIEW, started.get().getAction());
        String page = started.get().getDataString();
        assertTrue(page, page.startsWith("https://accounts.zoho.com/oauth/v2/mobile/auth?"));

        // Requests the page with redirects off, so the 302 and its Location can be read.
        HttpURLConnection browser = (HttpURLConnection) new URL(page).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        String redirect = browser.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("cardscanner://oauth/redirect?"));

        Activity redirectActivity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(changed.apply(redirect)))).create().get();
        // Finishes the flow begun by presentAccountChooser; its result reaches the returned
        // callback.
        IAMOAuth2SDK.getInstance(redirectActivity).handleRedirection(redirectActivity);
        return callback;
    }

    @Test
    public void signInStoresTheUserAsCurrentAndGetTokenAnswersFromStore() throws Exception {
        IAMToken token = signIn();

        assertEquals("ann@example.com", accounts.userOf(token.getToken()));
        assertTrue(sdk.isUserSignedIn());
        UserData user = sdk.getCurrentUser();
        assertEquals("ann@example.com", user.getEmail());
        // Base URL and domain come from the COM entry, the server the page was opened on.
        assertEquals("https://accounts.zoho.com", user.getAccountsBaseURL());
        assertEquals("zoho.com", user.getDCLData().getBaseDomain());
        Callback callback = new Callback();
        sdk.getToken(callback);
        assertEquals(token.getToken(), ((IAMToken) callback.await()).getToken());
        // The synchronous getToken(user) gives header tokens; Authorization is "Zoho-oauthtoken "
        // followed by the token string.
        assertEquals("Zoho-oauthtoken " + token.getToken(), sdk.getToken(user).getRequiredHeaderTokens().get("Authorization"));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheNewOneStored() throws Exception {
        // A lifetime of 0 at sign-in makes the first token stale; the long lifetime set afterwards
        // keeps the refreshed one valid for the next call.
        accounts.tokenLifetime(0);
        IAMToken first = signIn();
        accounts.tokenLifetime(3_600_000L);

        Callback refreshed = new Callback();
        sdk.getToken(refreshed);
        IAMToken second = (IAMToken) refreshed.await();
        // A different token string shows a refresh took place.
        assertNotEquals(first.getToken(), second.getToken());
        assertEquals("ann@example.com", accounts.userOf(second.getToken()));

        Callback stored = new Callback();
        sdk.getToken(stored);
        assertEquals(second.getToken(), ((IAMToken) stored.await()).getToken());
    }

    @Test
    public void checkAndLogoutRemovesTheUserWhenTheServerRefusesTheRefreshToken() throws Exception {
        signIn();
        // Ending every session makes the stored refresh token invalid.
        accounts.signOutEverywhere("ann@example.com");

        AtomicReference<Object> outcome = new AtomicReference<>();
        // With INVALID_OAUTH_TOKEN as the reason, retainUser records the token's status, so an
        // unexpected retain shows its code in the failure.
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

    /**
     * Asks for the scopes last given to init. Both callback paths deliver an IAMToken, and its
     * status tells success from refusal.
     */
    private IAMToken enhance() {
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
        return enhanced.get();
    }

    /** As AccountUtil.doScopeEnhancements: init with the scopes wanted, then enhance; nothing to add is refused. */
    @Test
    public void enhanceTokenGetsATokenWithTheAddedScopes() throws Exception {
        signIn();
        // Right after sign-in with unchanged scopes, the status is scope_already_enhanced.
        assertEquals(IAMErrorCodes.scope_already_enhanced, enhance().getStatus());

        // Adds ZohoBigin.modules.ALL. The scope check below lowercases the stored scopes, so the
        // comparison ignores case.
        sdk.init("ZohoCRM.modules.ALL,aaaserver.profile.READ,ZohoBigin.modules.ALL", "Card Scanner");
        IAMToken enhanced = enhance();
        assertEquals(IAMErrorCodes.OK, enhanced.getStatus());
        assertEquals("ann@example.com", accounts.userOf(enhanced.getToken()));
        assertTrue(sdk.getCurrentUser().getCurrScopes(), sdk.getCurrentUser().getCurrScopes().toLowerCase().contains("zohobigin.modules.all"));
    }

    /** Two users signed in: the chooser lists both, and picking one makes it the current user with its token. */
    @Test
    public void theAccountChooserListsTheUsersAndPickingOneMakesItCurrent() throws Exception {
        IAMToken annToken = signIn();
        // The stub's login page now signs in the second user, and the stored first user makes
        // signInFor tap add account.
        accounts.signIn("bob@example.com");
        signIn();
        assertEquals("bob@example.com", sdk.getCurrentUser().getEmail());

        Callback picked = new Callback();
        sdk.presentAccountChooser(activity, picked);
        Dialog chooser = chooser();
        RecyclerView list = chooser.findViewById(R.id.rvAccountsList);
        List<String> listed = new ArrayList<>();
        View annRow = null;
        // Reads the email of each visible row and keeps the first user's row to tap.
        for (int i = 0; i < list.getChildCount(); i++) {
            String email = ((TextView) list.getChildAt(i).findViewById(R.id.tvAccountEmail)).getText().toString();
            listed.add(email);
            if (email.equals("ann@example.com")) {
                annRow = list.getChildAt(i);
            }
        }
        // Sorted before comparing, so the chooser's order does not matter.
        assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), listed.stream().sorted().collect(Collectors.toList()));
        tap(annRow);

        // Picking a stored user returns its existing token, without a new sign-in.
        assertEquals(annToken.getToken(), ((IAMToken) picked.await()).getToken());
        assertEquals("ann@example.com", sdk.getCurrentUser().getEmail());
    }

    /** Signing in a user already stored keeps that user (and its session) and gives back the new grant. */
    @Test
    public void signingInAStoredUserAgainKeepsThatUser() throws Exception {
        IAMToken first = signIn();
        IAMToken again = signIn();
        // The same token, one stored user and one stub session show the second sign-in reused the
        // stored user rather than adding one.
        assertEquals(first.getToken(), again.getToken());
        assertEquals(1, DBHelper.getInstance(activity).getAllUsers().size());
        assertEquals(1, accounts.sessions("ann@example.com"));
    }

    /** A redirect without the state of the page the app opened, or naming an accounts server not configured, signs nobody in. */
    @Test
    public void aRedirectWithAnotherStateOrAccountsServerSignsNobodyIn() throws Exception {
        // Replacing the state parameter with state=other makes the sign-in fail as general_error.
        assertEquals(IAMErrorCodes.general_error, signInFor(r -> r.replaceFirst("state=[^&]*", "state=other")).await());
        ArrayList<ZIAMLoginModel> com = new ArrayList<>();
        com.add(new ZIAMLoginModel(ZIAMDC.Companion.getCOM(), null, null));
        sdk.setSupportedDC(com, EnvironmentType.LIVE);
        // With COM alone supported, rewriting the accounts host to the CN one names a server not
        // in the list.
        assertEquals(IAMErrorCodes.general_error, signInFor(r -> r.replace("accounts.zoho.com", "accounts.zoho.com.cn")).await());
        // Neither refused attempt leaves a user signed in.
        assertFalse(sdk.isUserSignedIn());
    }

    /** The codes the app is given when the accounts server refuses: a sign-in, a refresh, no user at all. */
    @Test
    public void refusalsReachTheAppAsTheirFailureCodes() throws Exception {
        // signIn(null) makes the stub refuse at its login page; the app gets general_error, whose
        // description reads back as access_denied.
        accounts.signIn(null);
        assertEquals(IAMErrorCodes.general_error, signInFor().await());
        assertEquals("access_denied", IAMErrorCodes.general_error.getDescription());

        Callback noUser = new Callback();
        // No user is stored yet, so the code is no_user.
        sdk.getToken(noUser);
        assertEquals(IAMErrorCodes.no_user, noUser.await());

        // The user signs in with a lifetime of 0, so the next getToken must refresh. With the
        // sessions ended, that refresh is refused as invalid_code, but unlike checkAndLogout the
        // user stays signed in.
        accounts.signIn("ann@example.com").tokenLifetime(0);
        signIn();
        accounts.signOutEverywhere("ann@example.com");
        Callback refused = new Callback();
        sdk.getToken(refused);
        assertEquals(IAMErrorCodes.invalid_code, refused.await());
        assertTrue(sdk.isUserSignedIn());
    }

    @Test
    public void logoutRevokesTheSessionAndRemovesTheUser() throws Exception {
        signIn();
        AtomicReference<String> outcome = new AtomicReference<>();
        // Success or failure sets outcome, so the wait below ends either way.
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
        // No session left on the stub shows the logout reached the server.
        assertFalse(accounts.hasSession("ann@example.com"));
    }
}
