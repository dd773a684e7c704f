package com.zoho.bcr.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProxyBillingActivity;
import com.zoho.android.billing.BillingProcessor;
import com.zoho.android.billing.IBillingListener;
import com.zoho.android.billing.ResponseType;
import com.zoho.android.billing.SkuDetail;
import com.zoho.android.billing.TransactionDetail;
import com.zoho.accounts.zohoaccounts.SignInTest;
import com.zoho.bcr.util.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Ref;
import stubs.PlayBillingService;

/** Buying the Salesforce integration and restoring purchases, through BillingProcessor and the app's listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class PurchaseTest {
    private static final String SALESFORCE = "com.zoho.android.cardscanner.integrations.salesforce";

    private FragmentActivity activity;

    /** The callback IAPFragment hands to PaidUtils.initBilling. */
    private static final class Outcome extends PaidUtilCallbackImpl {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onPurchaseSuccess(Bundle bundle) {
            result.set(bundle);
        }

        @Override
        public void onPurchaseFailure() {
            result.set("failed");
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlayBillingService.install(activity);
    }

    /** As PaidUtils.startBilling builds it. */
    private Ref.ObjectRef<BillingProcessor> buy(Outcome outcome, Bundle extra) {
        Ref.ObjectRef<BillingProcessor> processor = new Ref.ObjectRef<>();
        processor.element = BillingProcessor.Companion.newBuild(activity.getApplicationContext(), activity)
                .setListener(new PurchaseFlowListener(processor, activity, outcome, extra))
                .purchase(Collections.singletonList(SALESFORCE))
                .build();
        processor.element.startBillingClient();
        return processor;
    }

    @Test
    public void unpaidPurchaseFlowFailsAndSavesNoReceipt() {
        Outcome outcome = new Outcome();
        buy(outcome, new Bundle());
        SignInTest.await(() -> outcome.result.get() != null);

        assertEquals("failed", outcome.result.get());
        assertNull(new SettingsUtil(activity).getPurchaseReceipt());
        assertFalse(activity.getSharedPreferences("SettingsPrefs", 0).getBoolean("isOneTimePurchased", false));
    }

    @Test
    public void paidPurchaseIsReportedAndItsReceiptSaved() throws Exception {
        PlayBillingService.owns(SALESFORCE);
        Outcome outcome = new Outcome();
        Bundle extra = new Bundle();
        buy(outcome, extra);

        // The library opens its proxy activity, which starts the store's purchase screen
        AtomicReference<Intent> proxy = new AtomicReference<>();
        SignInTest.await(() -> {
            proxy.set(shadowOf(activity).getNextStartedActivity());
            return proxy.get() != null;
        });
        assertEquals(ProxyBillingActivity.class.getName(), proxy.get().getComponent().getClassName());
        Activity proxyActivity = Robolectric.buildActivity(ProxyBillingActivity.class, proxy.get()).setup().get();
        ShadowActivity shadow = shadowOf(proxyActivity);
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                PlayBillingService.purchaseScreenResult(SALESFORCE));
        SignInTest.await(() -> outcome.result.get() != null);

        assertSame(extra, outcome.result.get());
        SettingsUtil settings = new SettingsUtil(activity);
        assertTrue(settings.getPurchaseReceipt() != null);
        assertEquals("token-" + SALESFORCE,
                activity.getSharedPreferences("SettingsPrefs", 0).getString("userPurchaseToken", null));
    }

    @Test
    public void restoreFindsNoPurchase() {
        AtomicReference<List<TransactionDetail>> restored = new AtomicReference<>();
        Ref.ObjectRef<BillingProcessor> processor = new Ref.ObjectRef<>();
        // Listens as RestoreSubscriptionsListener does: restore once connected
        processor.element = BillingProcessor.Companion.newBuild(activity.getApplicationContext(), activity)
                .setListener(new IBillingListener() {
                    @Override
                    public void onReceive(List<SkuDetail> skuDetails) {
                        processor.element.restoreSubscriptions();
                    }

                    @Override
                    public void onTransactionSuccess(List<TransactionDetail> transactions) {
                        restored.set(transactions);
                    }

                    @Override
                    public void onTransactionFailed(ResponseType type, String message) {
                    }
                })
                .build();
        processor.element.startBillingClient();
        SignInTest.await(() -> restored.get() != null);

        assertTrue(restored.get().isEmpty());
    }
}
