/*
 * Tests two sign-in paths that start from the Settings screen, each run under Robolectric against
 * stub accounts and sync servers registered on the shared test server. Each test taps a Settings
 * button and captures the intent that the screen starts. browse then fetches that page and turns
 * its redirect into the intent the browser would hand back. The redirect goes to the sign-in SDK,
 * and the test waits for the signed-in state. After each test, stored users are removed and the
 * SDK's data centre is reset.
 */
package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zoho.accounts.clientframework.IAMClientSDK;
import com.zoho.accounts.zohoaccounts.IAMConfig;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.SignInTest;
import com.zoho.accounts.zohoaccounts.UserData;
import com.zoho.accounts.zohoaccounts.ZIAMDC;
import com.zoho.accounts.zohoaccounts.ZIAMLoginModel;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.ssologin.crmplatform.CrmPlatformLoginActivity;
import com.zoho.notebook.onboarding.ZSigninOptionBottomSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.AccountsServer;
import stubs.SyncServer;

/** Sign-in from the Settings screen (as the camera's settings button opens it): Zoho China, a CRM Platform portal. */
@RunWith(RobolectricTestRunner.class)
public class SignInFromSettingsTest extends AppTestBase {
    /**
     * Kept as a field so the accounts stub registered in openSettings stays in scope for the whole
     * test.
     */
    private AccountsServer accounts;
    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        // The China test asserts this same address as the current user's email after the redirect.
        accounts = AccountsServer.register(server).signIn("li.wei@example.com");
        SyncServer.load().register(server);
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // can be tapped.
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    @After
    public void signOut() {
        // Without this, the next test would begin already signed in.
        SignInTest.removeStoredUsers(app);
        // The sign-in SDK's settings are process-wide: the next test starts at the first data centre again.
        IAMConfig.Builder.getBuilder().setCurrentZIAMLoginModel(new ZIAMLoginModel(ZIAMDC.Companion.getCOM(), null, null))
                .setAccountsBaseUrl(ZIAMDC.Companion.getCOM().getUrl());
    }

    /** The run plays the browser: the sign-in page (the user signed in there) answers with the app's redirect. */
    private static Activity browse(String page) throws Exception {
        HttpURLConnection browser = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302's Location header, the app's redirect URI, can be
        // read instead of fetched.
        browser.setInstanceFollowRedirects(false);
        // A page that answers with anything but a redirect fails the test here, before any intent
        // is built.
        assertEquals(302, browser.getResponseCode());
        // A bare Activity carries the redirect as ACTION_VIEW data; create() alone gives it the
        // intent that handleRedirection reads.
        return Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")))).create().get();
    }

    /** In China, Sign in asks for the domain; "China" signs in at the China data centre's accounts server. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaSignInGoesToTheChinaAccountsServer() throws Exception {
        tap(settings.findViewById(R.id.zohologinbtn_layout));
        // A one-element array, because the lambda cannot assign a local variable; the loop keeps
        // the last matching sheet it finds.
        ZSigninOptionBottomSheet[] sheet = new ZSigninOptionBottomSheet[1];
        await(() -> {
            for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
                sheet[0] = f instanceof ZSigninOptionBottomSheet ? (ZSigninOptionBottomSheet) f : sheet[0];
            }
            // The sheet is added asynchronously, and the China row lives in its dialog, so the
            // wait lasts until the dialog also exists.
            return sheet[0] != null && sheet[0].getDialog() != null;
        });
        tap(sheet[0].getDialog().findViewById(R.id.id_china_login_container));

        Intent page = started(settings, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The URL is passed as the assertion message, so a failure shows where the app actually
        // sent the browser.
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://" + AccountsServer.CN_ACCOUNTS_HOST + "/oauth/v2/mobile/auth?"));
        Activity redirect = browse(page.getDataString());
        IAMOAuth2SDK.getInstance(redirect).handleRedirection(redirect);

        // Sign-in finishes asynchronously after the redirect, so the state is polled, not read at
        // once.
        await(() -> IAMOAuth2SDK.getInstance(app).isUserSignedIn());
        UserData user = IAMOAuth2SDK.getInstance(app).getCurrentUser();
        assertEquals("li.wei@example.com", user.getEmail());
        assertEquals("https://" + AccountsServer.CN_ACCOUNTS_HOST, user.getAccountsBaseURL());
        assertEquals("zoho.com.cn", user.getDCLData().getBaseDomain());
    }

    /** CRM Platform: the portal's domain leads to its app_url, whose sign-in page signs the user in to the portal. */
    @Test
    public void portalSignInByDomain() throws Exception {
        tap(settings.findViewById(R.id.crm_platform_loginbtn_layout));
        Intent login = started(settings, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(CrmPlatformLoginActivity.class.getName()));
        // Built from the captured intent, so the login screen gets the same extras that Settings
        // gave it.
        CrmPlatformLoginActivity domain = Robolectric.buildActivity(CrmPlatformLoginActivity.class, login).setup().get();
        ((EditText) domain.findViewById(R.id.domain_txt)).setText("hartportal");
        tap(domain.findViewById(R.id.domain_proceed_btn));

        // The sign-in page travels as a string extra, not as intent data, so it is picked out by
        // that key.
        Intent tab = started(domain, i -> i.getStringExtra("com.zoho.accounts.url") != null);
        String page = tab.getStringExtra("com.zoho.accounts.url");
        // The portal id in this path, 90001001, is the same id checked as signed in at the end.
        assertTrue(page, page.startsWith("https://" + AccountsServer.PORTAL_HOST + "/accounts/op/90001001/"));
        Activity redirect = browse(page);
        IAMClientSDK.getInstance(redirect).handleRedirection(redirect);

        // The login screen finishing is the signal that the portal sign-in went through; its
        // result must then be OK.
        await(domain::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(domain).getResultCode());
        assertTrue(IAMClientSDK.getInstance(app).isPortalUserSignedIn("90001001"));
    }
}
