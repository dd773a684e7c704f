package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.room.Room;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.SignInTest;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.SyncError;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelperTest;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.SingletonHolder;
import com.zoho.cardscanner.sync.data.SyncDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.AccountsServer;
import stubs.SyncServer;

/** A contact push that the CRM refuses shows as a sync error on the contact; signing in again from it saves the contact. */
@RunWith(RobolectricTestRunner.class)
public class SyncErrorTest extends AppTestBase {
    private AccountsServer accounts;

    @After
    public void signOut() {
        SignInTest.removeStoredUsers(app);
    }

    private Contact stored(int cid) throws Exception {
        return app.getHelper().getContactDao().queryForId(cid);
    }

    /** The sync SDK is one per process: this test's application gets its own, as a fresh process would. */
    private void freshSync() throws Exception {
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<CardScanSyncSDK> create = CardScanSyncSDK.class.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        instance.set(CardScanSyncSDK.Companion, create.newInstance(app));
        instance.set(SyncDB.Companion, Room.databaseBuilder(app, SyncDB.class, "cardscansync.db").build());
        app.initSync();
    }

    /** Ann signed in from Settings. */
    private IAMOAuth2SDK signInFromSettings() throws Exception {
        app.getSharedPreferences("loginPreference", 0).edit().putString("baseDomain", "stub.test").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        tap(settings.findViewById(R.id.zohologinbtn_layout));
        signInAtThePage(settings);
        IAMOAuth2SDK iam = IAMOAuth2SDK.getInstance(app);
        await(iam::isUserSignedIn);
        return iam;
    }

    private void awaitSyncAlert(int cid) throws InterruptedException {
        await(() -> {
            try {
                return stored(cid).getSyncAlert() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aRefusedPushIsShownAsASyncErrorAndSigningInAgainSavesTheContact() throws Exception {
        freshSync();
        accounts = AccountsServer.register(server).signIn("ann@example.com");
        Set<String> refused = ConcurrentHashMap.newKeySet();
        SyncServer sync = SyncServer.load().register(server).tokens((kind, token) -> {
            String email = "zoho".equals(kind) && !refused.contains(token) ? accounts.userOf(token) : null;
            return email == null ? null : new SyncServer.Identity(email, "70001001");
        });

        // Ann signs in from Settings; then the CRM refuses her token.
        IAMOAuth2SDK iam = signInFromSettings();
        refused.add(iam.getToken(iam.getCurrentUser()).getToken());

        // A contact saved to Zoho CRM is pushed as the detail screen pushes it: the push is refused.
        Contact contact = DatabaseHelperTest.contact("Amelia", "Hart", "+1 555 0100", "amelia.hart@example.com");
        contact.setCRMType(1);
        contact.setOrgId(60001001L);
        contact.setToBeSynced(true);
        new CardProcessHelper(app.getHelper(), app).saveContact(contact);
        int cid = contact.getCid();
        CardScanSyncSDK.Companion.getInstance(app).createOrUpdateContact(cid, null);
        awaitSyncAlert(cid);

        // The contact's screen (as the list opens it) shows the alert; it leads to the services screen, whose
        // Zoho CRM row shows the error and leads back to the sync alert screen.
        DetailContactActivity detail = Robolectric.buildActivity(DetailContactActivity.class,
                new Intent(app, DetailContactActivity.class).putExtra("contactid", cid)).setup().get();
        await(() -> detail.findViewById(R.id.alertmsg_layout) != null);
        View alert = detail.findViewById(R.id.alertmsg_layout);
        assertEquals(View.VISIBLE, alert.getVisibility());
        tap(alert);
        Intent services = started(detail, i -> i.getComponent().getClassName().equals(DefaultServicesActivity.class.getName()));
        Activity servicesScreen = Robolectric.buildActivity(DefaultServicesActivity.class, services).setup().get();
        assertEquals(View.VISIBLE, servicesScreen.findViewById(R.id.sync_error_crmcontact).getVisibility());
        tap(servicesScreen.findViewById(R.id.saved_zohocrmcontact_layout));
        shadowOf(detail).receiveResult(services, shadowOf(servicesScreen).getResultCode(), shadowOf(servicesScreen).getResultIntent());

        Intent alertIntent = started(detail, i -> i.getComponent().getClassName().equals(SyncAlertActivity.class.getName()));
        Activity syncAlert = Robolectric.buildActivity(SyncAlertActivity.class, alertIntent).setup().get();
        assertEquals(View.VISIBLE, syncAlert.findViewById(R.id.session_error_layout).getVisibility());
        assertEquals("zohocrm : " + app.getString(R.string.syncerror_message),
                ((TextView) syncAlert.findViewById(R.id.session_error__details_msg)).getText().toString());

        // Login signs Ann out and in again; the contact is saved again with her new token.
        tap(syncAlert.findViewById(R.id.session_error_fix_btn));
        await(() -> !iam.isUserSignedIn());
        signInAtThePage(syncAlert);
        await(syncAlert::isFinishing);
        shadowOf(detail).receiveResult(alertIntent, shadowOf(syncAlert).getResultCode(), shadowOf(syncAlert).getResultIntent());
        await(() -> {
            try {
                return stored(cid).isSynced();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Contact saved = stored(cid);
        assertEquals(0, saved.getSyncAlert());
        assertTrue(saved.getSyncError().isEmpty());
        assertEquals("Amelia", sync.record("contacts", saved.getRid()).get("firstName").getAsString());
    }

    /** A push that finds no sync server (a failure without a message) is shown as a sync error, not a crash. */
    @Test
    public void aPushThatReachesNoServerIsShownAsASyncError() throws Exception {
        freshSync();
        accounts = AccountsServer.register(server).signIn("ann@example.com");
        signInFromSettings();
        Contact contact = DatabaseHelperTest.contact("Amelia", "Hart", "+1 555 0100", "amelia.hart@example.com");
        contact.setCRMType(1);
        contact.setOrgId(60001001L);
        contact.setToBeSynced(true);
        new CardProcessHelper(app.getHelper(), app).saveContact(contact);
        CardScanSyncSDK.Companion.getInstance(app).createOrUpdateContact(contact.getCid(), null);
        awaitSyncAlert(contact.getCid());
    }

    /** A Zoho Contacts sync error shows on its own panel, whose Fix button opens that error. */
    @Test
    public void aZohoContactsSyncErrorIsOpenedFromItsOwnPanelsFixButton() throws Exception {
        Contact contact = DatabaseHelperTest.contact("Amelia", "Hart", "+1 555 0100", "amelia.hart@example.com");
        new CardProcessHelper(app.getHelper(), app).saveContact(contact);
        app.getHelper().getSyncErrorDao().create(new SyncError(contact, "ZohoContact", "Not saved", "Refused", "2001"));
        Activity syncAlert = Robolectric.buildActivity(SyncAlertActivity.class,
                new Intent(app, SyncAlertActivity.class).putExtra("contactId", contact.getCid())).setup().get();
        assertEquals(View.VISIBLE, syncAlert.findViewById(R.id.sync_error_zohocontact_layout).getVisibility());
        tap(syncAlert.findViewById(R.id.sync_error_zohocontact_fix_btn));
        Intent fix = started(syncAlert, i -> i.getComponent().getClassName().equals(SyncErrorAlertActivity.class.getName()));
        assertEquals("ZohoContact", fix.getStringExtra("service"));
    }
}
