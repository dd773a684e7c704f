/*
 * Drives the app's sign-in, upload, task, note, event and mail flows end to end under Robolectric,
 * with an accounts server and a sync server registered on the test base's server before each test.
 * Each test builds its first screen itself, taps views, catches the intent that screen started,
 * builds the next screen from that intent and, where a screen returns a result, hands it back to
 * its caller with receiveResult, because separately built activities don't pass results to each
 * other. Web sign-in is played by fetching the sign-in page, reading its redirect and delivering
 * it as the VIEW intent a browser would send. Outcomes are checked on screen, in the DAOs and in
 * the records the sync server holds.
 */
package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonObject;
import com.zoho.accounts.clientframework.ChromeTabActivity;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.SignInTest;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.Task;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelperTest;
import com.zoho.bcr.ssologin.crmplatform.CrmPlatformLoginActivity;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.AccountsServer;
import stubs.PlayBillingService;
import stubs.SyncServer;

/**
 * The CRM jobs as a user does them. The list screen (NewContactListActivity) is left out: each test starts at the
 * screen that the list opens, with the intent that the list builds (its drawer's Settings; a row's DetailContactActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CrmJobsTest extends AppTestBase {
    /**
     * Accounts server set up fresh for each test; it issues the tokens, reports which user a token
     * belongs to and tracks which users hold a session.
     */
    private AccountsServer accounts;
    /**
     * Sync server whose stored records ("contacts", "tasks", "notes", "campaigns", "mails") are
     * what the tests read to see what the app pushed.
     */
    private SyncServer sync;

    @Before
    public void startServers() throws Exception {
        // Signing the user in here means the sign-in page later answers with a redirect for this
        // user without any typing.
        accounts = AccountsServer.register(server).signIn("amelia@example.com");
        // The sync replacement knows the tokens that the sign-in stand-in issued (Zoho's and the portal's).
        sync = SyncServer.load().register(server).tokens((kind, token) -> {
            // A token the accounts server can't map to a user yields null, so no identity is given
            // for it; a known token maps to that user's email with the fixed second field.
            String email = accounts.userOf(token);
            return email == null ? null : new SyncServer.Identity(email, "70001001");
        });
    }

    @After
    public void removeUsers() {
        // Stored users are cleared after every test so one test's sign-in can't carry into the
        // next.
        SignInTest.removeStoredUsers(app);
    }

    /** As the list's drawer opens Settings (NewContactListActivity.openSettings). */
    private SettingsActivity openSettings() {
        // setup() runs create, start and resume, so the Settings views exist and can be tapped
        // when this returns.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    /** The next screen that the activity opened (loading overlays passed over). */
    private static Intent started(Activity activity) throws InterruptedException {
        // Holds the match across await's repeated checks, since the lambda can only return a
        // boolean.
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            // Drains the queue of started intents until one is kept; the loop stops at the first
            // match, so later intents stay queued for the next call.
            for (Intent next; started.get() == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // An intent with no component, such as the implicit VIEW intent for the sign-in
                // page, counts as a screen; only the loading overlay is passed over.
                if (next.getComponent() == null || !next.getComponent().getClassName().equals(LoadingProgressActivity.class.getName())) {
                    started.set(next);
                }
            }
            return started.get() != null;
        });
        assertNotNull("nothing started by " + activity, started.get());
        return started.get();
    }

    /** The run plays the browser: the sign-in page (the user signed in there) answers with its redirect. */
    private static String browse(String page) throws IOException {
        HttpURLConnection browser = (HttpURLConnection) new URL(page).openConnection();
        // The 302's Location points at the app's own scheme, which the connection couldn't fetch;
        // with redirects off the header can be read instead of followed.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        return browser.getHeaderField("Location");
    }

    /** The browser hands the redirect on as an implicit VIEW intent; the screen that the manifest resolves takes it. */
    private Activity deliver(String redirect) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE);
        // MATCH_DEFAULT_ONLY resolves as an implicit start would, so only an activity the manifest
        // declares for this VIEW intent is found.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no screen takes " + redirect, target);
        // An activity a browser can reach must be exported; a non-exported taker fails here.
        assertTrue(target.activityInfo.exported);
        // Makes the intent explicit so Robolectric can build the resolved class while the data URI
        // stays the same.
        view.setClassName(app, target.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), view).setup().get();
    }

    /** Settings' Zoho row: the account chooser opens the sign-in page in a Custom Tab, whose redirect comes back. */
    private void signInToZoho(SettingsActivity settings) throws Exception {
        tap(settings.findViewById(R.id.zohologinbtn_layout));
        // The Custom Tab shows up as an implicit VIEW intent whose data string is the sign-in
        // page.
        Intent tab = started(settings);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        String redirect = browse(tab.getDataString());
        assertTrue(redirect, redirect.startsWith("cardscanner://oauth/redirect?"));
        Activity taker = deliver(redirect);
        // The redirect taker only passes the code on and finishes during setup.
        assertTrue(taker.isFinishing());
        // The sign-out button appears only once the sign-in has completed, which serves as the
        // signal that Settings has caught up.
        await(() -> settings.findViewById(R.id.zohologout_btn).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void zohoSignInTakesTheBrowsersRedirectAndSignOutEndsTheSession() throws Exception {
        SettingsActivity settings = openSettings();
        signInToZoho(settings);
        // The settings row masks the user's email: the first three characters, then asterisks,
        // then the domain.
        assertEquals("ame***@example.com", text(settings, R.id.settings_uid));
        assertTrue(accounts.hasSession("amelia@example.com"));

        tap(settings.findViewById(R.id.zohologout_btn));
        // Sign-out asks for confirmation; the positive button of the newest dialog confirms it.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> !accounts.hasSession("amelia@example.com"));
        // Sign-out is complete once the row shows the sign-in caption again instead of the masked
        // email.
        await(() -> text(settings, R.id.settings_uid).equals(settings.getString(R.string.zohologin_capt)));
        assertEquals(settings.getString(R.string.zohologin_capt), text(settings, R.id.settings_uid));
        // The stored "zoho" account must be gone too, not just the row text.
        assertFalse(new AccountUtil(app).isLoggedIn("zoho"));
        assertFalse(accounts.hasSession("amelia@example.com"));

        // Signed in again, the session then ended on the web: the server calls the token invalid, and sign-out ends here too
        signInToZoho(settings);
        // Ends the session on the server only, so the app still holds a token the server now
        // rejects.
        accounts.signOutEverywhere("amelia@example.com");
        tap(settings.findViewById(R.id.zohologout_btn));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Even with the server refusing the token, the app has to clear the local sign-in and
        // reset the row.
        await(() -> text(settings, R.id.settings_uid).equals(settings.getString(R.string.zohologin_capt)));
        assertEquals(settings.getString(R.string.zohologin_capt), text(settings, R.id.settings_uid));
        assertFalse(new AccountUtil(app).isLoggedIn("zoho"));
    }

    @Test
    public void portalSignInByItsDomainAndAnUnknownDomainRefused() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings.findViewById(R.id.crm_platform_loginbtn_layout));
        Intent domainScreen = started(settings);
        // The CRM Platform row first opens the domain screen explicitly, not a browser.
        assertEquals(CrmPlatformLoginActivity.class.getName(), domainScreen.getComponent().getClassName());
        CrmPlatformLoginActivity login = Robolectric.buildActivity(CrmPlatformLoginActivity.class, domainScreen).setup().get();
        EditText domain = login.findViewById(R.id.domain_txt);

        domain.setText("nosuchportal");
        tap(login.findViewById(R.id.domain_proceed_btn));
        // An unknown domain is reported as an error on the domain field, and no tab is started.
        await(() -> domain.getError() != null);
        assertEquals("No app for domain nosuchportal", String.valueOf(domain.getError()));

        domain.setText("hartportal");
        tap(login.findViewById(R.id.domain_proceed_btn));
        Intent tab = started(login);
        // Unlike the "zoho" row, this sign-in starts the tab activity explicitly and carries the
        // page URL as the "com.zoho.accounts.url" extra rather than as intent data.
        assertEquals(ChromeTabActivity.class.getName(), tab.getComponent().getClassName());
        String redirect = browse(tab.getStringExtra("com.zoho.accounts.url"));
        // The portal's redirect uses its own scheme with the code in the query, so the manifest
        // routes it to a different taker.
        assertTrue(redirect, redirect.startsWith("cardscanner-portal://?code="));
        assertTrue(deliver(redirect).isFinishing());
        await(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Settings refreshes only once it receives the domain screen's result, which is handed on
        // by hand here.
        shadowOf(settings).receiveResult(domainScreen, Activity.RESULT_OK, null);
        assertTrue(new AccountUtil(app).isLoggedIn("crmplatform"));
        assertEquals("ame***@example.com", text(settings, R.id.crm_platform_settings_uid));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.crm_platform_logout_btn).getVisibility());
    }

    /** Settings' CRM Platform row: the portal's domain, then its sign-in page in a Custom Tab, whose redirect comes back. */
    private void signInToPortal(SettingsActivity settings) throws Exception {
        tap(settings.findViewById(R.id.crm_platform_loginbtn_layout));
        Intent domainScreen = started(settings);
        CrmPlatformLoginActivity login = Robolectric.buildActivity(CrmPlatformLoginActivity.class, domainScreen).setup().get();
        ((EditText) login.findViewById(R.id.domain_txt)).setText("hartportal");
        tap(login.findViewById(R.id.domain_proceed_btn));
        assertTrue(deliver(browse(started(login).getStringExtra("com.zoho.accounts.url"))).isFinishing());
        await(() -> login.isFinishing());
        // The login screen's result code is forwarded as is, so a failed sign-in reaches Settings
        // as a failure.
        shadowOf(settings).receiveResult(domainScreen, shadowOf(login).getResultCode(), null);
        assertTrue(new AccountUtil(app).isLoggedIn("crmplatform"));
    }

    @Test
    public void signingOutOfThePortalKeepsTheContactsSyncedWithZoho() throws Exception {
        // Builds the full "zoho" contact upload first and keeps the local id of the synced
        // contact.
        int amelia = syncedContactDetail().getIntent().getIntExtra("contactid", 0); // uploaded to Zoho CRM
        SettingsActivity settings = openSettings();
        // The accounts server now answers sign-in for a second user, so the portal sign-in belongs
        // to that account.
        accounts.signIn("hart.portal@example.com"); // the portal's own account
        signInToPortal(settings);

        tap(settings.findViewById(R.id.crm_platform_logout_btn));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> !new AccountUtil(app).isLoggedIn("crmplatform"));
        assertFalse(new AccountUtil(app).isLoggedIn("crmplatform"));
        // Signing out of "crmplatform" must leave the "zoho" account signed in.
        assertTrue(new AccountUtil(app).isLoggedIn("zoho"));
        // The contact uploaded through the other account must still be in the local database after
        // the portal sign-out.
        assertNotNull("the contact synced with Zoho was deleted", app.getHelper().getContactDataDao().queryForId(amelia));
    }

    @Test
    public void salesforceSignInOpensThePlansSheetWhileUnpaid() throws Exception {
        // Installs the billing service before Settings opens, so the purchase sheet can load plans
        // while the user hasn't paid.
        PlayBillingService.install(app);
        SettingsActivity settings = openSettings();
        tap(settings.findViewById(R.id.sfloginbtn_layout));
        // Fragment commits are asynchronous; running pending transactions makes the tagged sheet
        // findable right away.
        settings.getSupportFragmentManager().executePendingTransactions();
        DialogFragment sheet = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("IAP Fragment");
        assertNotNull(sheet);
        assertTrue(sheet.getDialog().isShowing());
        // No sign-in screen is started; the sheet stands in front of the sign-in.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(new AccountUtil(app).isLoggedIn("salesforce"));
    }

    /** A contact as the edit screen saves it (CardProcessHelper.saveContact). */
    private Contact savedContact(String first, String last, String email) {
        Contact contact = DatabaseHelperTest.contact(first, last, "+1 555 0100", email);
        // Saving gives the contact the local id that openDetail passes as "contactid".
        new CardProcessHelper(app.getHelper(), app).saveContact(contact);
        return contact;
    }

    /** As the list opens a row's detail screen. */
    private ActivityController<DetailContactActivity> openDetail(Contact contact) throws InterruptedException {
        Intent intent = new Intent(app, DetailContactActivity.class).putExtra("contactid", contact.getCid());
        ActivityController<DetailContactActivity> detail = Robolectric.buildActivity(DetailContactActivity.class, intent).setup();
        // The upload row gets its click listener once the screen has loaded the contact; waiting
        // here means upload's first tap isn't lost.
        await(() -> detail.get().findViewById(R.id.syncimages_layout).hasOnClickListeners());
        return detail;
    }

    /** Detail's upload button, then the service row chosen on the services screen; its result goes back to the detail screen. */
    private void upload(DetailContactActivity detail, int serviceRow) throws Exception {
        tap(detail.findViewById(R.id.syncimages_layout));
        Intent chooser = started(detail);
        assertEquals(DefaultServicesActivity.class.getName(), chooser.getComponent().getClassName());
        DefaultServicesActivity services = Robolectric.buildActivity(DefaultServicesActivity.class, chooser).setup().get();
        tap(services.findViewById(serviceRow));
        // Tapping a service row finishes the services screen at once with its result set.
        assertTrue(services.isFinishing());
        // The detail screen acts on the chosen service only through this forwarded result.
        shadowOf(detail).receiveResult(chooser, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());
    }

    private JsonObject pushed(Contact contact) throws InterruptedException {
        await(() -> {
            Contact stored = app.getHelper().getContactDataDao().queryForId(contact.getCid());
            // A contact counts as pushed only once it has a non-empty server id and is marked
            // synced; the id alone isn't enough.
            return stored.getRid() != null && !stored.getRid().isEmpty() && stored.isSynced();
        });
        String rid = app.getHelper().getContactDataDao().queryForId(contact.getCid()).getRid();
        // The server id stored locally is the key of the contact's record on the sync server.
        JsonObject record = sync.record("contacts", rid);
        assertNotNull("the server holds no contact " + rid, record);
        return record;
    }

    @Test
    public void contactsUploadedAsLeadAndAsContactFromTheirDetailScreens() throws Exception {
        signInToZoho(openSettings());
        Contact amelia = savedContact("Amelia", "Hart", "amelia.hart@example.com");
        Contact bruno = savedContact("Bruno", "Diaz", "bruno.diaz@example.com");

        DetailContactActivity detail = openDetail(amelia).get();
        upload(detail, R.id.zohocrmlead_layout);
        // With no default organization yet and two to pick from, the upload stops at the
        // organization chooser.
        Intent orgs = started(detail); // two organizations: the user picks one
        assertEquals(ChooseOrganizationActivity.class.getName(), orgs.getComponent().getClassName());
        // Row 1 is the second organization, which is why org id 60001002 is expected below.
        pickOrganization(detail, orgs, 1);
        JsonObject lead = pushed(amelia);
        assertEquals("Amelia", lead.get("firstName").getAsString());
        JsonObject crm = lead.getAsJsonObject("servicesInfo").getAsJsonObject("zohocrm");
        assertEquals("crmlead", crm.get("type").getAsString());
        assertEquals(60001002L, crm.get("org_id").getAsLong());

        DetailContactActivity brunoDetail = openDetail(bruno).get();
        // No chooser is started here; the upload goes straight through using the organization
        // picked for the first contact.
        upload(brunoDetail, R.id.zohocrmcontact_layout); // the organization chosen before is the default now
        JsonObject contact = pushed(bruno);
        assertEquals("Bruno", contact.get("firstName").getAsString());
        crm = contact.getAsJsonObject("servicesInfo").getAsJsonObject("zohocrm");
        assertEquals("crmcontact", crm.get("type").getAsString());
        assertEquals(60001002L, crm.get("org_id").getAsLong());
    }

    /** The organization chooser lists the two organizations; the user picks one and the caller gets the result. */
    private static void pickOrganization(Activity caller, Intent orgs, int row) throws InterruptedException {
        ChooseOrganizationActivity chooseOrg = Robolectric.buildActivity(ChooseOrganizationActivity.class, orgs).setup().get();
        ListView list = chooseOrg.findViewById(R.id.organization_list_view);
        // The list fills in after loading; waiting for exactly two rows makes the row index point
        // at the organization the caller expects.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A fresh row view from the adapter is enough for performItemClick, which only needs a
        // view, a position and an id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(chooseOrg.isFinishing());
        shadowOf(caller).receiveResult(orgs, shadowOf(chooseOrg).getResultCode(), shadowOf(chooseOrg).getResultIntent());
    }

    /** Signed in from Settings, with Hart Trading chosen there as the default organization. */
    private SettingsActivity signedInWithDefaultOrganization() throws Exception {
        SettingsActivity settings = openSettings();
        signInToZoho(settings);
        tap(settings.findViewById(R.id.organization_btn));
        // Row 0 here, so the default organization id is 60001001, unlike row 1 in the upload test.
        pickOrganization(settings, started(settings), 0);
        assertEquals(60001001L, (long) new SettingsUtil(app).getDefaultOrganizationID());
        return settings;
    }

    /** Amelia uploaded as a Zoho CRM contact; her detail screen opened again from the list. */
    private DetailContactActivity syncedContactDetail() throws Exception {
        signedInWithDefaultOrganization();
        Contact amelia = savedContact("Amelia", "Hart", "amelia.hart@example.com");
        upload(openDetail(amelia).get(), R.id.zohocrmcontact_layout);
        pushed(amelia);
        // A second detail screen is opened so it reflects the synced state, as reopening from the
        // list would.
        return openDetail(amelia).get();
    }

    @Test
    public void aContactSavedToTheCrmOfflineIsSentByBackgroundSync() throws Exception {
        SettingsActivity settings = signedInWithDefaultOrganization();
        Contact amelia = savedContact("Amelia", "Hart", "amelia.hart@example.com");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline upload.
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network makes the upload run as if offline.
        shadowOf(network).setActiveNetworkInfo(null);
        upload(openDetail(amelia).get(), R.id.zohocrmlead_layout);
        // One second of wall time gives the upload its try; until then nothing may reach the
        // server.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end); // the SDK has tried and kept it
        assertTrue(sync.records("contacts").isEmpty());
        // The contact stays local and unsynced, waiting for background sync.
        assertFalse(app.getHelper().getContactDataDao().queryForId(amelia.getCid()).isSynced());

        shadowOf(network).setActiveNetworkInfo(online);
        // Sync now enqueues the unique work "PENDING_SYNC_PROCESSOR", which then waits on its
        // network constraint.
        tap(settings.findViewById(R.id.syncnowbtn_layout));
        // the worker waits for a network; the device's is up
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork("PENDING_SYNC_PROCESSOR").get()) {
            if (!work.getState().isFinished()) {
                // The test driver doesn't watch the shadowed connectivity, so each unfinished run
                // has its constraints marked met by hand; finished runs are skipped.
                WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
            }
        }
        JsonObject lead = pushed(amelia);
        // The background run keeps the service type chosen while offline.
        assertEquals("crmlead", lead.getAsJsonObject("servicesInfo").getAsJsonObject("zohocrm").get("type").getAsString());
    }

    /** A left swipe over the row shows its delete button; its tap deletes the row. */
    private static void swipeToDelete(ListView list, int position) throws InterruptedException {
        // Turns the adapter position into a child index; with the first visible position 0,
        // position 1 is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // Touches at the row's vertical center and 10 px inside its right edge, so the gesture
        // starts on the row itself.
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves 150 px, then 300 px to the left in 50 ms steps, then lifts; all four events share
        // the same down time so the list reads them as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 300, y, 0));
        View delete = row.findViewById(R.id.delete_proxy_view);
        // The delete button appears only after the swipe has been recognized.
        await(() -> delete.getVisibility() == View.VISIBLE);
        tap(delete);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row with no view to reuse, so the text comes from the adapter's data even
        // before the list lays out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static <T> T awaitRecord(java.util.function.Supplier<T> record) throws InterruptedException {
        AtomicReference<T> found = new AtomicReference<>();
        // Each check stores the latest result; the wait ends on the first non-null one, and that
        // value is returned.
        await(() -> found.updateAndGet(r -> record.get()) != null);
        assertNotNull(found.get());
        return found.get();
    }

    @Test
    public void aTaskAddedEditedAndDeleted() throws Exception {
        DetailContactActivity detail = syncedContactDetail();
        tap(detail.findViewById(R.id.tasks_btn));
        TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class, started(detail)).setup().get();
        View panel = tasks.findViewById(R.id.edit_panel);
        // The edit panel opening by itself is the sign that the task list loaded empty.
        await(() -> panel.getVisibility() == View.VISIBLE); // no tasks yet: the panel opens to add one
        EditText text = tasks.findViewById(R.id.task_edit_text);
        text.setText("Send the brochure");
        // The editor's Done both saves the task and closes the panel.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, panel.getVisibility());
        ListView list = tasks.findViewById(R.id.task_list_view);
        assertEquals("Send the brochure", rowText(list, 0, R.id.task_title));
        // The only task in the database is the one just typed.
        Task task = app.getHelper().getTaskDao().queryForAll().get(0);
        String rid = awaitRecord(() -> app.getHelper().getTaskDao().queryForId(task.getId()).getRid());
        assertEquals("Send the brochure", sync.record("tasks", rid).get("subject").getAsString());

        // performItemClick below needs a laid-out child, not just adapter data.
        await(() -> list.getChildCount() == 1);
        // Clicking the row opens the edit panel filled with its text; the id passed is the task's
        // local id.
        list.performItemClick(list.getChildAt(0), 0, task.getId());
        await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Send the brochure", text.getText().toString());
        text.setText("Send the price list");
        // Tapping outside the panel commits the edit.
        tap(tasks.findViewById(R.id.blank_area));
        assertEquals("Send the price list", rowText(list, 0, R.id.task_title));
        await(() -> sync.record("tasks", rid).get("subject").getAsString().equals("Send the price list"));
        assertEquals("Send the price list", sync.record("tasks", rid).get("subject").getAsString());

        await(() -> list.getChildCount() == 1);
        swipeToDelete(list, 0);
        // With no rows left, the add prompt is shown again.
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.tap_to_add).getVisibility());
        // Deleting the row also deletes the record on the server.
        await(() -> sync.record("tasks", rid) == null);
        assertNull(sync.record("tasks", rid));
    }

    /** Notes are typed on the input screen that the notes screen opens; its Done hands the text back. */
    private static void typeNote(NotesActivity notes, String text) throws InterruptedException {
        Intent input = started(notes);
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        InputActivity screen = Robolectric.buildActivity(InputActivity.class, input).setup().get();
        ((EditText) screen.findViewById(R.id.input_edit_text)).setText(text);
        // Done sits in the action bar's custom view, not in the content layout.
        tap(screen.getSupportActionBar().getCustomView().findViewById(R.id.edit_btn));
        assertTrue(screen.isFinishing());
        // The notes screen saves or updates the note only when this result reaches it.
        shadowOf(notes).receiveResult(input, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void aNoteAddedEditedAndDeleted() throws Exception {
        DetailContactActivity detail = syncedContactDetail();
        tap(detail.findViewById(R.id.notes_btn));
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, started(detail)).setup().get();
        // With no notes, the notes screen starts the input screen itself, so typeNote finds it
        // already started.
        typeNote(notes, "Met at the fair"); // no notes yet: the input screen opens to add one
        ListView list = notes.findViewById(R.id.notes_list_view);
        assertEquals("Met at the fair", rowText(list, 0, R.id.note_title));
        Note note = app.getHelper().getNoteDao().queryForAll().get(0);
        String rid = awaitRecord(() -> app.getHelper().getNoteDao().queryForId(note.getId()).getRid());
        assertEquals("Met at the fair", sync.record("notes", rid).get("content").getAsString());

        await(() -> list.getChildCount() == 1);
        // Clicking a note reopens the input screen with that note, and the returned text updates
        // it instead of adding a new note.
        list.performItemClick(list.getChildAt(0), 0, note.getId());
        typeNote(notes, "Met at the spring fair");
        assertEquals("Met at the spring fair", rowText(list, 0, R.id.note_title));
        await(() -> sync.record("notes", rid).get("content").getAsString().equals("Met at the spring fair"));
        assertEquals("Met at the spring fair", sync.record("notes", rid).get("content").getAsString());

        await(() -> list.getChildCount() == 1);
        swipeToDelete(list, 0);
        await(() -> sync.record("notes", rid) == null);
        assertNull(sync.record("notes", rid));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.tap_to_add).getVisibility());
    }

    /** As the edit screen opens the events of the contact's organization (EditContactActivity.callEventListActivity). */
    private EventsListActivity openEvents() {
        // A selection of -1 means no event is chosen yet.
        Intent intent = new Intent(app, EventsListActivity.class).putExtra("organizationID", 60001001L).putExtra("selection", -1);
        return Robolectric.buildActivity(EventsListActivity.class, intent).setup().get();
    }

    @Test
    public void anEventAddedAndDeleted() throws Exception {
        signedInWithDefaultOrganization();
        EventsListActivity events = openEvents();
        tap(events.getSupportActionBar().getCustomView().findViewById(R.id.addevent_btn));
        Intent add = started(events);
        AddEventActivity addEvent = Robolectric.buildActivity(AddEventActivity.class, add).setup().get();
        ((EditText) addEvent.findViewById(R.id.event_name_edit_text)).setText("Autumn Fair 2025");
        tap(addEvent.getSupportActionBar().getCustomView().findViewById(R.id.save_event));
        // Saving finishes the add screen once the campaign is stored.
        await(addEvent::isFinishing);
        // The result carries the new campaign's local id under "selection".
        int id = shadowOf(addEvent).getResultIntent().getIntExtra("selection", -1);
        String rid = awaitRecord(() -> app.getHelper().getCampaignDao().queryForId(id).getRid());
        assertEquals("Autumn Fair 2025", sync.record("campaigns", rid).get("name").getAsString());
        shadowOf(events).receiveResult(add, Activity.RESULT_OK, shadowOf(addEvent).getResultIntent());
        // The events screen passes the new id on as its own result.
        assertEquals(id, shadowOf(events).getResultIntent().getIntExtra("selection", -1)); // the edit screen gets the new event

        // Reopened so the list is loaded fresh from the database with the new event.
        events = openEvents();
        ListView list = events.findViewById(R.id.language_list);
        // Row 0 is always the "No Event" entry, so the new event sits at row 1.
        assertEquals("Autumn Fair 2025", rowText(list, 1, R.id.template_title)); // after "No Event"
        ListView shown = list;
        await(() -> shown.getChildCount() == 2);
        swipeToDelete(list, 1);
        await(() -> sync.record("campaigns", rid) == null);
        assertNull(sync.record("campaigns", rid));
        // Only the "No Event" row is left.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aCrmMailFromATemplateIsSent() throws Exception {
        DetailContactActivity detail = syncedContactDetail();
        // The only contact in the database is the synced one; the sent mail must reference this
        // server id.
        String serverId = app.getHelper().getContactDataDao().queryForAll().get(0).getRid();
        // The email is found by its text because it is a clickable view built at runtime, not by
        // an id.
        View email = find(detail.getWindow().getDecorView(), "amelia.hart@example.com");
        tap(email);
        Intent templatesIntent = started(detail);
        assertEquals(TemplateListActivity.class.getName(), templatesIntent.getComponent().getClassName());
        TemplateListActivity templates = Robolectric.buildActivity(TemplateListActivity.class, templatesIntent).setup().get();
        ListView list = templates.findViewById(R.id.index_list_view);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        int row = -1; // the rows show the templates' subjects
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Keeps the last row whose title matches; it stays -1 if none matches.
            row = rowText(list, i, R.id.email_template_title).equals("Great to meet you") ? i : row;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        Intent from = started(templates); // two sender addresses: the user picks one
        assertEquals(ChoiceListActivity.class.getName(), from.getComponent().getClassName());
        ChoiceListActivity choice = Robolectric.buildActivity(ChoiceListActivity.class, from).setup().get();
        ListView addresses = choice.findViewById(R.id.language_list);
        // The addresses are offered in the order of the "choice" extra, so the index of the wanted
        // sender in that list is the row to click.
        int sales = ((List<?>) from.getSerializableExtra("choice")).indexOf("sales@example.com");
        addresses.performItemClick(addresses.getAdapter().getView(sales, null, addresses), sales, sales);
        shadowOf(templates).receiveResult(from, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());

        // After the sender is chosen, the templates screen starts the compose screen, prefilled
        // with recipient and subject.
        EmailActivity mail = Robolectric.buildActivity(EmailActivity.class, started(templates)).setup().get();
        assertEquals("amelia.hart@example.com", text(mail, R.id.email_to_address));
        assertEquals("Great to meet you", text(mail, R.id.email_subject));
        tap(mail.getSupportActionBar().getCustomView().findViewById(R.id.send_btn));
        await(mail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
        // Sending stores exactly one mail on the server.
        assertEquals(1, sync.records("mails").size());
        JsonObject sent = sync.records("mails").get(0);
        assertEquals("sales@example.com", sent.get("fromAddress").getAsString());
        assertEquals("amelia.hart@example.com", sent.get("toAddress").getAsString());
        assertEquals("Great to meet you", sent.get("subject").getAsString());
        // The body holds both the template text and the greeting filled in with the contact's
        // first name.
        assertTrue(sent.get("description").getAsString(), sent.get("description").getAsString().contains("It was good to meet you."));
        assertTrue(sent.get("description").getAsString(), sent.get("description").getAsString().contains("Hello Amelia,"));
        assertEquals(serverId, sent.get("entId").getAsString());
    }

    /** The view in the tree that shows this text and takes taps. */
    private static View find(View view, String text) {
        // Clickability is required so a plain label showing the same text isn't picked instead of
        // the tappable field.
        if (view instanceof TextView && view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth first in child order and returns the first match; it returns null if
            // no view in the tree matches.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
