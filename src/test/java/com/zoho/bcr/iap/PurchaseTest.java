package com.zoho.bcr.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProxyBillingActivity;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.NewProcessRunner;
import com.zoho.bcr.Screens;
import com.zoho.bcr.activities.DefaultServicesActivity;
import com.zoho.bcr.activities.InitActivity;
import com.zoho.bcr.activities.SettingsActivity;
import com.zoho.bcr.applock.AppLockPreferences;
import com.zoho.bcr.camera.ZCamera;
import com.zoho.bcr.fragments.IAPFragment;
import com.zoho.bcr.ssologin.sf.OAuthAccountActivity;
import com.zoho.bcr.util.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.CameraDevice;
import stubs.PlayBillingService;

/** The plans sheet of Settings' Salesforce row (Salesforce is behind the purchase), against the store's stand-in. */
@RunWith(NewProcessRunner.class)
@Config(shadows = {CameraDevice.class, CameraDevice.Preview.class})
public class PurchaseTest extends AppTestBase {
    private static final String SALESFORCE = "com.zoho.android.cardscanner.integrations.salesforce";
    private static final String MONTHLY = "com.zoho.cardscanner.cloudsync.monthly";
    private static final String YEARLY = "com.zoho.cardscanner.cloudsync.yearly";

    private Screens screens;

    @Before
    public void setUp() {
        screens = new Screens();
        PlayBillingService.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        app.getSharedPreferences("onboard", 0).edit().putBoolean("onboardshow", true).commit();
    }

    /** The app's start (onboarding done), the camera, its Settings. */
    private SettingsActivity openSettings() throws InterruptedException {
        screens.start(InitActivity.class);
        return settingsFromTheCamera();
    }

    private SettingsActivity settingsFromTheCamera() throws InterruptedException {
        tap(screens.open(ZCamera.class).findViewById(R.id.camera_settings_container));
        return screens.open(SettingsActivity.class);
    }

    private static IAPFragment openPlans(SettingsActivity settings) throws InterruptedException {
        tap(settings.findViewById(R.id.sfloginbtn_layout));
        IAPFragment sheet = sheetOn(settings);
        assertTrue(sheet.getDialog().isShowing());
        return sheet;
    }

    /** Buys Salesforce on the sheet; the store's purchase screen answers this. */
    private void buy(IAPFragment sheet, Intent storeAnswer) throws InterruptedException {
        tap(sheet.getView().findViewById(R.id.iap_pricing_layout));
        answerOnTheStore(sheet, storeAnswer);
    }

    /** The store's purchase screen (opened by the library's proxy) for the product the sheet asked for gives this answer. */
    private void answerOnTheStore(IAPFragment sheet, Intent storeAnswer) throws InterruptedException {
        Activity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, screens.started(ProxyBillingActivity.class))
                .setup().get();
        ShadowActivity store = shadowOf(proxy);
        await(() -> store.getLastIntentSenderRequest() != null);
        store.callOnActivityResult(store.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, storeAnswer);
        await(() -> !sheet.isAdded());
    }

    @Test
    public void unpaidBuyAndRestoreUnlockNothing() throws InterruptedException {
        SettingsActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.buy).getVisibility());

        IAPFragment sheet = openPlans(settings);
        assertEquals("Salesforce integration", ((TextView) sheet.getView().findViewById(R.id.iap_plan_name)).getText().toString());
        tap(sheet.getView().findViewById(R.id.iap_pricing_layout));
        await(() -> !sheet.isAdded());
        assertFalse(BCRApplication.Companion.isPurchaseAvailable());
        assertNull(new SettingsUtil(app).getPurchaseReceipt());
        // The flow ended in the app: the next return from the background asks for the lock again
        assertFalse(new AppLockPreferences(app).isEventFromApp());

        tap(openPlans(settings).getView().findViewById(R.id.iap_restore));
        await(() -> "No purchases found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No purchases found", ShadowToast.getTextOfLatestToast());
        assertFalse(BCRApplication.Companion.isPurchaseAvailable());
    }

    @Test
    public void paidPurchaseAfterACancelledOneUnlocksSalesforce() throws Exception {
        SettingsActivity settings = openSettings();
        await(() -> ShadowLog.getLogsForTag("CardBilling").stream()
                .anyMatch(log -> log.msg.equals("restoreAllPurchases noPurchaseFound"))); // the start's restore
        PlayBillingService.owns(SALESFORCE, "inapp"); // from now on the store takes the payment: set by the test alone

        // The sheet's restore looks for subscriptions, and the store has none: a one-time product is not one
        IAPFragment sheet = openPlans(settings);
        tap(sheet.getView().findViewById(R.id.iap_restore));
        await(() -> "No purchases found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BCRApplication.Companion.isPurchaseAvailable());

        buy(sheet, new Intent().putExtra("RESPONSE_CODE", 1)); // the user cancels on the store's screen
        assertFalse(BCRApplication.Companion.isPurchaseAvailable());

        buy(openPlans(settings), PlayBillingService.purchaseScreenResult(SALESFORCE));
        assertTrue(BCRApplication.Companion.isPurchaseAvailable());
        assertEquals("token-" + SALESFORCE, app.getSharedPreferences("SettingsPrefs", 0).getString("userPurchaseToken", null));
        screens.started(OAuthAccountActivity.class); // Salesforce's sign-in follows the purchase
        assertEquals(View.GONE, settings.findViewById(R.id.buy).getVisibility()); // the sheet's caller saw it paid
    }

    @Test
    public void theStartRestoresABoughtSalesforce() throws InterruptedException {
        PlayBillingService.owns(SALESFORCE, "inapp"); // bought in an earlier run: set by the test alone
        screens.start(InitActivity.class);
        await(BCRApplication.Companion::isPurchaseAvailable);
        assertTrue(BCRApplication.Companion.isPurchaseAvailable());
        SettingsActivity settings = settingsFromTheCamera();
        assertEquals(View.GONE, settings.findViewById(R.id.buy).getVisibility());
    }

    /** The app's start has restored what the store owned (nothing): what the store owns from now on is the test's. */
    private static void awaitTheStartsRestore() throws InterruptedException {
        await(() -> ShadowLog.getLogsForTag("CardBilling").stream()
                .anyMatch(log -> log.msg.equals("restoreAllPurchases noPurchaseFound")));
    }

    private static IAPFragment sheetOn(FragmentActivity screen) throws InterruptedException {
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("IAP Fragment") != null);
        IAPFragment sheet = (IAPFragment) screen.getSupportFragmentManager().findFragmentByTag("IAP Fragment");
        assertNotNull(sheet);
        return sheet;
    }

    @Test
    public void aSubscriptionBoughtFromTheServicesScreenGoesOnToSalesforce() throws Exception {
        SettingsActivity settings = openSettings();
        awaitTheStartsRestore();
        PlayBillingService.owns(MONTHLY, "subs"); // from now on the store takes the payment: set by the test alone
        tap(settings.findViewById(R.id.selectdefaultservices_layout));
        DefaultServicesActivity services = screens.open(DefaultServicesActivity.class);
        assertEquals(View.VISIBLE, services.findViewById(R.id.buy_sf_contact).getVisibility());

        tap(services.findViewById(R.id.sfcrmcontact_layout));
        IAPFragment sheet = sheetOn(services);
        tap(sheet.getView().findViewById(R.id.subs_monthly_layout));
        answerOnTheStore(sheet, PlayBillingService.purchaseScreenResult(MONTHLY)); // the user pays
        assertTrue(BCRApplication.Companion.isPurchaseAvailable());
        assertEquals(View.GONE, services.findViewById(R.id.buy_sf_contact).getVisibility());
        screens.started(OAuthAccountActivity.class); // the Salesforce row goes on to Salesforce's sign-in
    }

    @Test
    public void theSheetShowsThePricesAndItsRestoreOfAnOwnedSubscriptionUnlocksSalesforce() throws Exception {
        SettingsActivity settings = openSettings();
        awaitTheStartsRestore();
        PlayBillingService.owns(YEARLY, "subs"); // bought on another device: set by the test alone
        IAPFragment sheet = openPlans(settings);
        TextView monthly = sheet.getView().findViewById(R.id.subs_monthly_pricing);
        await(() -> monthly.getText().length() > 0);
        assertEquals("$1.99", monthly.getText().toString()); // the store's prices
        assertEquals("$19.99", ((TextView) sheet.getView().findViewById(R.id.subs_yearly_pricing)).getText().toString());
        assertEquals("$9.99", ((TextView) sheet.getView().findViewById(R.id.iap_pricing)).getText().toString()); // the one-time row

        tap(sheet.getView().findViewById(R.id.iap_restore));
        await(() -> !sheet.isAdded());
        assertFalse(sheet.isAdded());
        assertTrue(BCRApplication.Companion.isPurchaseAvailable());
        assertEquals(View.GONE, settings.findViewById(R.id.buy).getVisibility());
        screens.started(OAuthAccountActivity.class); // Salesforce's sign-in follows the restore
    }
}
