/*
 * Exercises SettingsActivity and the screens reached from it, most tests opening Settings through
 * settings() and walking the UI with tap. started drains Robolectric's queue of started intents
 * until one is aimed at the wanted class, and open builds that activity from the intent so its
 * extras arrive. returnTo hands a screen's result back to its caller with the pause and resume
 * order a device uses. The tests cover the default country and scan language, name order in Japan,
 * the offline terms page, the usage-report switch, feedback sent or failed, sign-in with the
 * default service and a contact upload, the invoice organization picker, custom fields per
 * organization, onboarding, and rating. The stub servers are registered on the base class's
 * server, and signOut clears the stored users after each test.
 */
package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zoho.apptics.common.AppticsSettings;
import com.zoho.apptics.common.AppticsTrackingState;
import com.zoho.accounts.zohoaccounts.SignInTest;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.camera.ZCamera;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.Name;
import com.zoho.bcr.feedback.ZFeedbackActivity;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelperTest;
import com.zoho.bcr.rating.ZRatingActivity;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.PreferenceUtils;
import com.zoho.bcr.util.SettingsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.AccountsServer;
import stubs.FeedbackServer;
import stubs.SyncServer;

/** Settings' jobs, Settings opened as the camera's settings button opens it (ZCameraScanner.openSettings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private ActivityController<SettingsActivity> settings() {
        // setup() runs create, start and resume, so the returned controller holds a Settings
        // screen ready for taps.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
    }

    /** The next screen of the given class that this one starts (others it starts, such as the app lock, passed over). */
    private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        // A one-element array lets the lambda passed to await write back the intent it finds.
        Intent[] found = new Intent[1];
        await(() -> {
            // Each getNextStartedActivity call removes an intent from the queue, so intents for
            // other screens are dropped for good. The loop stops at the first match or when the
            // queue is empty, and await runs it again because the screen may start later.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // This fails with the screen's name rather than letting a null intent fail further on.
        assertNotNull(screen.getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) throws InterruptedException {
        // The activity is built from the very intent that was started, so it sees the caller's
        // extras.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** The rating screen that Settings' Rate us opens, a face tapped and its options slid in over the faces. */
    private ZRatingActivity ratingWithFace(int face, int options) throws InterruptedException {
        // Every call opens a new Settings screen.
        SettingsActivity settings = settings().get();
        tap(settings.findViewById(R.id.rateus_btn));
        ZRatingActivity rating = open(settings, ZRatingActivity.class);
        tap(rating.findViewById(face));
        View shown = rating.findViewById(options);
        // The options slide in by animation; a translation of 0 means they have arrived and can be
        // tapped.
        await(() -> shown.getTranslationX() == 0f);
        return rating;
    }

    /** The result of the screen that an activity started for it, handed back as a phone does (paused, result, resumed). */
    private static void returnTo(ActivityController<? extends Activity> caller, Intent request, Activity screen) {
        // Pausing before the result and resuming after it runs onActivityResult before onResume,
        // as on a device, so a resume that refreshes rows sees the new value.
        caller.pause();
        shadowOf(caller.get()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        caller.resume();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void countryAndScanLanguageChosenInSettingsAreTheFormsAndTheReadersDefaults() throws Exception {
        ActivityController<SettingsActivity> controller = settings();
        SettingsActivity settings = controller.get();
        // Outside Japan there is no field-options row.
        assertEquals(View.GONE, settings.findViewById(R.id.field_options_btn).getVisibility());

        tap(settings.findViewById(R.id.default_country_btn));
        Intent ask = started(settings, ChoiceListActivity.class);
        ChoiceListActivity countries = Robolectric.buildActivity(ChoiceListActivity.class, ask).setup().get();
        ListView list = countries.findViewById(R.id.index_list_view);
        // The row position equals the country's index in the "choice" extra the list was started
        // with.
        list.performItemClick(null, ask.getStringArrayListExtra("choice").indexOf("Germany"), 0);
        // Picking a row finishes the list at once, with no confirm step.
        assertTrue(countries.isFinishing());
        returnTo(controller, ask, countries);
        assertEquals("Germany", text(settings, R.id.default_country_value));

        tap(settings.findViewById(R.id.card_scan_lang_btn));
        LanguageListActivityNew languages = open(settings, LanguageListActivityNew.class);
        ListView rows = languages.findViewById(R.id.language_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by item id 50, which is the key for German; the same id is passed
            // to the click.
            if (rows.getAdapter().getItemId(i) == 50) { // German (Recognition_language_list_key)
                rows.performItemClick(null, i, 50);
            }
        }
        // The test finishes the language list itself, and pausing and resuming Settings makes it
        // read the choice again.
        languages.finish();
        controller.pause().resume();
        assertEquals("German", text(settings, R.id.scan_language_value));
        // What the card reader is asked to read, and the country a typed contact's address starts with.
        assertEquals(50, PreferenceUtils.getRecognitionLanguageKeys(app)[0]);
        assertEquals("German", PreferenceUtils.getRecognitionLanguage(app));
        assertEquals("Germany", new SettingsUtil(app).getSelectedDefaultCountry()); // as EditContactActivity.onCreate
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void inJapanFieldOptionsSetTheOrderOfTheNamesThatContactsShow() throws Exception {
        SettingsActivity settings = settings().get();
        View fieldOptions = settings.findViewById(R.id.field_options_btn);
        assertEquals(View.VISIBLE, fieldOptions.getVisibility());
        tap(fieldOptions);
        FieldOptionsActivity options = open(settings, FieldOptionsActivity.class);
        // Name format 1 is selected until the user changes it.
        assertEquals(app.getString(R.string.name_format_1), text(options, R.id.name_format_selected));

        tap(options.findViewById(R.id.name_format_layout));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The tick marks the current choice, so only option 1 shows one.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.option_1_tick).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.option_2_tick).getVisibility());
        tap(chooser.findViewById(R.id.option_2));

        // Tapping option 2 updates the label right away, without a separate save.
        assertEquals(app.getString(R.string.name_format_2), text(options, R.id.name_format_selected));
        Name name = new Name();
        name.setFname("Ann");
        name.setLname("Ray");
        // With format 2 chosen, Name.getName puts the last name first, giving "Ray Ann" for first
        // name Ann and last name Ray.
        assertEquals("Ray Ann", name.getName());
    }

    @Test
    public void theTermsOfServiceShowOfflineFromTheApp() throws Exception {
        // Null network info makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SettingsActivity settings = settings().get();
        tap(settings.findViewById(R.id.security_btn));
        PrivacySecurityActivity privacy = open(settings, PrivacySecurityActivity.class);
        tap(privacy.findViewById(R.id.eula_btn));
        WebViewActivity page = open(privacy, WebViewActivity.class);

        String url = shadowOf((WebView) page.findViewById(R.id.terms_webview)).getLastLoadedUrl();
        // The page must come from the app's packaged assets rather than the network.
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        // Stripping the prefix leaves the asset's path, which is opened to confirm it holds the
        // terms heading.
        try (InputStream in = app.getAssets().open(url.substring(prefix.length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Terms of Service</h1>"));
        }
    }

    /** Usage reports switched off in Privacy and Security leave crash reports on, without personal data. */
    @Test
    public void usageReportsSwitchedOffLeaveCrashReportsWithoutPersonalData() throws Exception {
        SettingsActivity settings = settings().get();
        tap(settings.findViewById(R.id.security_btn));
        PrivacySecurityActivity privacy = open(settings, PrivacySecurityActivity.class);
        tap(privacy.findViewById(R.id.usageReportSwitch));
        // A single tap turns usage tracking off, leaving crash tracking without personal data in
        // the analytics settings singleton.
        assertEquals(AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII, AppticsSettings.INSTANCE.getTrackingStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the attachment list shows the screenshots
    public void feedbackWithTwoScreenshotsAndTheLogReachesTheFeedbackServerOnceTheAddressIsValid() throws Exception {
        // The stub records every feedback it receives, which the asserts read below.
        FeedbackServer feedbackServer = FeedbackServer.register(server);
        // The sad face reveals the options that include send feedback.
        ZRatingActivity rating = ratingWithFace(R.id.sad_btn, R.id.sad_options);
        tap(rating.findViewById(R.id.send_feedback_btn));
        ZFeedbackActivity feedback = open(rating, ZFeedbackActivity.class);

        ((EditText) feedback.findViewById(R.id.userComment)).setText("The scan of a dark card missed the phone number.");
        EditText email = feedback.findViewById(R.id.userEmail);
        // An address with nothing after "@" fails validation, so the send shows an error on the
        // field and the server receives nothing.
        email.setText("ann@");
        shadowOf(feedback).clickMenuItem(R.id.feedback_sent);
        assertEquals(app.getString(R.string.invalid_email_error), String.valueOf(email.getError()));
        assertTrue(feedbackServer.received().isEmpty());

        tap(feedback.findViewById(R.id.add_attachments));
        // Add attachments starts a picker for a result; the test answers it with its own intent.
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // Two file URIs in ClipData imitate a multi-select pick; newRawUri takes an empty label,
        // and the second URI is added as an extra item.
        ClipData screenshots = ClipData.newRawUri("", screenshot("one.jpg"));
        screenshots.addItem(new ClipData.Item(screenshot("two.jpg")));
        Intent picked = new Intent();
        picked.setClipData(screenshots);
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, picked);
        email.setText("ann@example.com");
        // Attaching the log adds a third file to the two screenshots, hence the count of 3 below.
        tap(feedback.findViewById(R.id.attach_log_btn));
        shadowOf(feedback).clickMenuItem(R.id.feedback_sent);

        // The upload is asynchronous, so the test waits until the server has something and the
        // screen is finishing.
        await(() -> !feedbackServer.received().isEmpty() && feedback.isFinishing());
        List<FeedbackServer.Feedback> received = feedbackServer.received();
        assertEquals(1, received.size());
        FeedbackServer.Feedback sent = received.get(0);
        assertEquals("ann@example.com", sent.sender);
        assertTrue(sent.content, sent.content.startsWith("The scan of a dark card missed the phone number.\n\n\n"));
        assertTrue(sent.content, sent.content.endsWith("3.8.7 (197)"));
        // If the count differs, the message lists the attachment names that arrived.
        assertEquals(sent.attachments.keySet().toString(), 3, sent.attachments.size());
        assertTrue(sent.attachments.keySet().stream().anyMatch(n -> n.endsWith("one.jpg")));
        assertTrue(sent.attachments.keySet().stream().anyMatch(n -> n.endsWith("two.jpg")));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackThatTheServerFailsToTakeIsOfferedToTheMailApp() throws Exception {
        // No feedback server answers (the stub server has no route for it): the screen offers the mail app instead.
        ZFeedbackActivity feedback = Robolectric.buildActivity(ZFeedbackActivity.class,
                new Intent(app, ZFeedbackActivity.class)).setup().get(); // as BaseAppCompatActivity.openFeedBack
        ((EditText) feedback.findViewById(R.id.userComment)).setText("Export stops at the second contact.");
        ((EditText) feedback.findViewById(R.id.userEmail)).setText("ann@example.com");
        // No stub route exists for this request, so the send fails.
        shadowOf(feedback).clickMenuItem(R.id.feedback_sent);

        Dialog[] shown = new Dialog[1];
        // The assignment inside the lambda keeps the latest dialog. Requiring an appcompat
        // AlertDialog that is showing skips other dialogs, such as a progress one, that may appear
        // first.
        await(() -> (shown[0] = ShadowDialog.getLatestDialog()) instanceof androidx.appcompat.app.AlertDialog && shown[0].isShowing());
        androidx.appcompat.app.AlertDialog failed = (androidx.appcompat.app.AlertDialog) shown[0];
        assertEquals(app.getString(R.string.feedback_failed),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // Accepting the offer opens the mail app instead of retrying.
        tap(failed.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent[] mail = new Intent[1];
        await(() -> (mail[0] = shadowOf(feedback).getNextStartedActivity()) != null);
        // The message/rfc822 type addresses the intent to email apps.
        assertEquals("message/rfc822", mail[0].getType());
        assertEquals("CardScanner-Android Feedback", mail[0].getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(feedback.isFinishing());
    }

    private Uri screenshot(String name) throws Exception {
        // Each screenshot is a blank 36 by 64 JPEG in the cache dir, referred to by a file URI.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @After
    public void signOut() {
        // Removing stored users after each test means the next test starts signed out.
        SignInTest.removeStoredUsers(app); // the sign-in SDK is a process-wide singleton
    }

    /** Signs ann in with Settings' Zoho button, the run playing the browser: it opens the page and hands the redirect back. */
    private static void signInFromSettings(SettingsActivity settings) throws Exception {
        // Tapping starts sign-in, and signInAtThePage from the base class plays the browser's
        // part.
        tap(settings.findViewById(R.id.zohologinbtn_layout));
        signInAtThePage(settings);
        // The logout button showing means Settings has picked up the signed-in state; the account
        // check confirms it.
        await(() -> settings.findViewById(R.id.zohologout_btn).getVisibility() == View.VISIBLE);
        assertTrue(new AccountUtil(settings).isLoggedIn("zoho"));
    }

    @Test
    public void zohoContactsChosenAsTheDefaultServiceAndAContactUploadedThere() throws Exception {
        // The accounts stub signs the user in. The sync stub gives an identity only to "zoho"
        // tokens whose user the accounts stub knows, and refuses any other token with null.
        AccountsServer accounts = AccountsServer.register(server).signIn("ann@example.com");
        SyncServer sync = SyncServer.load().register(server).tokens((kind, token) ->
                "zoho".equals(kind) && accounts.userOf(token) != null ? new SyncServer.Identity(accounts.userOf(token), "70001001") : null);
        Contact saved = DatabaseHelperTest.contact("Amelia", "Hart", "+1 555 0100", "amelia.hart@example.com");
        // The contact is saved locally before sign-in and is uploaded only later, from its detail
        // screen.
        new CardProcessHelper(app.getHelper(), app).saveContact(saved);
        ActivityController<SettingsActivity> controller = settings();
        SettingsActivity settings = controller.get();
        signInFromSettings(settings);

        tap(settings.findViewById(R.id.selectdefaultservices_layout));
        Intent ask = started(settings, DefaultServicesActivity.class);
        DefaultServicesActivity services = Robolectric.buildActivity(DefaultServicesActivity.class, ask).setup().get();
        tap(services.findViewById(R.id.zohocontacts_layout));
        returnTo(controller, ask, services);
        assertEquals(app.getString(R.string.servicename_zohocontacts), text(settings, R.id.serviceslist_text));
        // Choosing the service in the list stores service type 4.
        assertEquals(4, new SettingsUtil(app).getServiceType()); // what the form's save and the list's upload use

        // The saved contact uploaded from its detail screen (as the list opens it) to Zoho Contacts.
        DetailContactActivity detail = Robolectric.buildActivity(DetailContactActivity.class,
                new Intent(app, DetailContactActivity.class).putExtra("contactid", saved.getCid())).setup().get();
        // The upload row gets its click listener only after the screen loads, so the test waits
        // for it.
        await(() -> detail.findViewById(R.id.syncimages_layout).hasOnClickListeners());
        tap(detail.findViewById(R.id.syncimages_layout));
        // Uploading asks for the service again through the same services screen.
        Intent upload = started(detail, DefaultServicesActivity.class);
        DefaultServicesActivity choice = Robolectric.buildActivity(DefaultServicesActivity.class, upload).setup().get();
        tap(choice.findViewById(R.id.zohocontacts_layout));
        shadowOf(detail).receiveResult(upload, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());

        String[] serverId = new String[1];
        // The server id is written to the stored contact once the upload completes, so the test
        // polls the database for a non-empty one.
        await(() -> !TextUtils.isEmpty(serverId[0] = stored(saved.getCid()).getRid()));
        // The record stored by the sync stub under that id must exist and carry the service and
        // first name.
        JsonObject pushed = sync.record("contacts", serverId[0]);
        assertNotNull(serverId[0], pushed);
        assertEquals("[\"zohocontact\"]", pushed.get("services").toString());
        assertEquals("Amelia", pushed.get("firstName").getAsString());
    }

    private Contact stored(int cid) {
        try {
            // The checked SQLException is wrapped in an AssertionError so this can be called
            // inside await's lambda.
            return app.getHelper().getContactDao().queryForId(cid);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** The organization picker for invoices opens on its list, and its Save answers the caller with the choice. */
    @Test
    public void theInvoiceOrganizationPickerOpensAndSaveAnswersTheChoice() {
        // The picker is opened directly, with no extras.
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, new Intent(app, InvoiceActivity.class)).setup().get();
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.organization_list).getVisibility());
        tap(invoice.getSupportActionBar().getCustomView().findViewById(R.id.edit_btn));
        assertEquals(Activity.RESULT_OK, shadowOf(invoice).getResultCode());
        // With no organization chosen, Save answers with an empty string.
        assertEquals("", shadowOf(invoice).getResultIntent().getStringExtra("invoicecompany"));
    }

    @Test
    public void customFieldsChosenInSettingsForTheChosenOrganizationAreReadBackAsChosen() throws Exception {
        AccountsServer accounts = AccountsServer.register(server).signIn("ann@example.com");
        // This uses the same token rule as the upload test, so the signed-in user can reach the
        // sync stub.
        SyncServer.load().register(server).tokens((kind, token) ->
                "zoho".equals(kind) && accounts.userOf(token) != null ? new SyncServer.Identity(accounts.userOf(token), "70001001") : null);
        ActivityController<SettingsActivity> controller = settings();
        SettingsActivity settings = controller.get();
        signInFromSettings(settings);

        tap(settings.findViewById(R.id.organization_btn));
        Intent ask = started(settings, ChooseOrganizationActivity.class);
        ChooseOrganizationActivity organizations = Robolectric.buildActivity(ChooseOrganizationActivity.class, ask).setup().get();
        ListView orgList = organizations.findViewById(R.id.organization_list_view);
        // The organizations come from the stub asynchronously; the test waits until both rows are
        // listed.
        await(() -> orgList.getAdapter() != null && orgList.getAdapter().getCount() == 2);
        orgList.performItemClick(null, 0, 0);
        returnTo(controller, ask, organizations);
        assertEquals("Hart Trading", text(settings, R.id.selected_organization_tv));

        tap(settings.findViewById(R.id.settings_custom_fields_btn));
        ListView fields = open(settings, CustomFieldsListActivity.class).findViewById(R.id.customField_list);
        // Clicking the Budget row switches it to shown.
        fields.performItemClick(null, position(fields, "Budget"), 0);
        // Opened again, the list read back from the app's store and the server shows the choice.
        tap(settings.findViewById(R.id.settings_custom_fields_btn));
        // The list is opened a second time, so it has to read its state back rather than keep it
        // in memory.
        ListView again = open(settings, CustomFieldsListActivity.class).findViewById(R.id.customField_list);
        int budget = position(again, "Budget");
        int expectedClose = position(again, "Expected Close");
        assertTrue(((CustomField) again.getAdapter().getItem(budget)).isFieldShow());
        // Expected Close was never clicked, so it stays hidden.
        assertFalse(((CustomField) again.getAdapter().getItem(expectedClose)).isFieldShow());
    }

    /** The row of the custom field with this label, once the list has loaded. */
    private static int position(ListView fields, String label) throws InterruptedException {
        // The value -1 means not found. The adapter may still be null while loading, and if labels
        // repeat the last matching row wins.
        int[] at = {-1};
        await(() -> {
            for (int i = 0; fields.getAdapter() != null && i < fields.getAdapter().getCount(); i++) {
                if (label.equals(((CustomField) fields.getAdapter().getItem(i)).getFieldLabel())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        assertTrue(label + " not listed", at[0] >= 0);
        return at[0];
    }

    @Test
    public void theOnboardingTourFromSettingsEndsOnTheCamera() throws Exception {
        // Permissions are granted up front so the camera can start without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity settings = settings().get();
        tap(settings.findViewById(R.id.onbording_btn));
        OnBoardActivity tour = open(settings, OnBoardActivity.class);
        // Skip jumps to the last page, the one with the get started button.
        tap(tour.findViewById(R.id.skip_btn)); // the last page, which shows Get started
        tap(tour.findViewById(R.id.get_start_btn));
        // started fails the test if the camera screen was not launched.
        started(tour, ZCamera.class);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void rateUsWithTheHappyFaceOpensTheAppsStorePage() throws Exception {
        ZRatingActivity rating = ratingWithFace(R.id.happy_btn, R.id.happy_options);
        tap(rating.findViewById(R.id.rate_us_btn1));

        // This uses the base class's predicate form of started, matching any VIEW intent.
        Intent store = started(rating, next -> Intent.ACTION_VIEW.equals(next.getAction()));
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(PrefUtil.isAppRated(app)); // the app asks no more
        assertTrue(rating.isFinishing());
    }
}
