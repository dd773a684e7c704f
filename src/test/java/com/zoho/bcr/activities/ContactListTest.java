/*
 * Drives the contact list screen through touches, menus and dialogs, checking both what it shows
 * and what the database holds. Before each test, openTheList saves three contacts (one marked
 * synced), marks onboarding as shown, turns start-with-camera off, grants camera and storage
 * permissions, and lets InitActivity pick the list. The list's intent is kept in opened so that
 * reopen can rebuild the screen the same way. Helpers turn names into adapter positions and into
 * synthetic touches, selections and exports, and two stub providers stand in for the phone's
 * address book. Stored sign-in users are cleared after each test.
 */
package com.zoho.bcr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zoho.accounts.zohoaccounts.SignInTest;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.AppTestBase;
import com.zoho.bcr.custom.ui.IndexableListView;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.helpers.DatabaseHelperTest;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtilsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.AccountsServer;
import stubs.SyncServer;

/** The contact list, the app's main screen when "start with camera" is off, with three saved contacts (Bo's synced). */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest extends AppTestBase {
    private DatabaseHelper helper;
    private NewContactListActivity list;
    private IndexableListView rows;
    /**
     * The intent InitActivity started for the list. reopen reuses it so the rebuilt list gets the
     * same extras.
     */
    private Intent opened;

    @Before
    public void openTheList() throws Exception {
        // The app's own helper, so contacts saved through it are the ones the list loads.
        helper = app.getHelper();
        CardProcessHelper saver = new CardProcessHelper(helper, app);
        saver.saveContact(DatabaseHelperTest.contact("Ana", "Ray", "+1 555 0100", "ana@example.com"));
        Contact bo = DatabaseHelperTest.contact("Bo", "Lund", "+46 8 123", "bo@example.com");
        saver.saveContact(bo);
        // The second contact is saved, then marked synced and saved again. It is therefore the
        // only synced one, which the drawer's synced filter relies on.
        bo.setSynced(true);
        bo.save(helper);
        saver.saveContact(DatabaseHelperTest.contact("Cy", "Moss", "+44 20 7946", "cy@example.com"));

        // commit writes synchronously, so InitActivity already sees onboarding as shown and goes
        // past it.
        app.getSharedPreferences("onboard", 0).edit().putBoolean("onboardshow", true).commit();
        // With start-with-camera off, InitActivity starts the list rather than the camera; the
        // assertion below checks this.
        new SettingsUtil(app).saveStartWithCameraPref(false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // InitActivity is only used to capture the intent it starts; the screen itself is not
        // kept.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        opened = shadowOf(init).getNextStartedActivity();
        assertEquals(NewContactListActivity.class.getName(), opened.getComponent().getClassName());
        // reopen waits for three adapter items and some laid-out rows; the assertion then requires
        // all three to be visible rows.
        reopen(3);
        assertEquals(3, rows.getChildCount());
    }

    /** Opens the list again, as the app starts it, once it lists count contacts. */
    private void reopen(int count) throws Exception {
        // visible() attaches the window so the list lays out rows with real sizes, which touchRow
        // needs for its coordinates.
        list = Robolectric.buildActivity(NewContactListActivity.class, opened).setup().visible().get();
        rows = list.findViewById(R.id.contacts_list);
        // A matching adapter count alone is not enough: rows must also exist, because tests read
        // child views right away.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && rows.getChildCount() > 0);
    }

    /**
     * Reads the name view of each child, so only rows currently laid out are counted. The names
     * are sorted so assertions do not depend on the list's order.
     */
    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.contact_item_name)).getText().toString());
        names.sort(null);
        return names;
    }

    /**
     * Returns the adapter position of the first item whose contact name equals name, and fails the
     * test if none does. Adapter positions differ from child indexes once the list has scrolled.
     */
    private int rowOf(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i).getContactName())) return i;
        throw new AssertionError(name + " not listed");
    }

    /** A finger on a row: held for holdMs, or swept dx pixels sideways. */
    private void touchRow(String name, long holdMs, float dx) {
        // Turns the adapter position into a child index by subtracting the first visible position.
        // For example, position 21 with first visible 20 is child 1.
        View row = rows.getChildAt(rowOf(name) - rows.getFirstVisiblePosition());
        // Starting at (width − dx)/2 makes a sweep of dx end at (width + dx)/2, centred on the
        // row. For example, width 400 and dx −200 start at x 300 and end at x 100. y is the row's
        // vertical middle.
        float x = (rows.getWidth() - dx) / 2, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Every event shares the down time. The moves come 10, 20 and 30 ms later at one third,
        // two thirds and all of dx; none are sent for a tap or a hold.
        for (int step = 1; step <= 3 && dx != 0; step++)
            rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE, x + dx * step / 3, y, 0));
        // Advancing the looper between down and up is what makes a hold: 1000 ms passes the
        // long-press timeout, while 0 leaves a plain tap.
        idle(holdMs);
        // The up event is at least 40 ms after down, so the gesture has a length even if the clock
        // did not move.
        long up = Math.max(SystemClock.uptimeMillis(), down + 40);
        rows.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(500); // past the double-tap wait, and the row animations
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The first name is held to enter multi-select, and the rest are plain taps that add to the
     * selection. The caption must then read the count, a space, and the selected-contacts string,
     * e.g. "2 " for two names.
     */
    private void select(String... names) {
        touchRow(names[0], 1000, 0); // a long press starts multi-select
        for (int i = 1; i < names.length; i++) touchRow(names[i], 0, 0);
        assertEquals(names.length + " " + list.getString(R.string.contactsselected),
                ((TextView) list.findViewById(R.id.contactsselected_caption)).getText().toString());
    }

    /**
     * Counts the contact table directly, so deletes are checked in the database and not just in
     * the adapter.
     */
    private long storedCount() throws Exception {
        return helper.getContactDao().countOf();
    }

    @Test
    public void theListShowsTheSavedContactsAndATapOpensTheContact() throws Exception {
        // The empty-list prompt must stay hidden while any contact exists.
        assertEquals(List.of("Ana Ray", "Bo Lund", "Cy Moss"), shownNames());
        assertTrue(rows.getHeight() > 0 && rows.getChildAt(0).getHeight() > 0);
        assertEquals(View.GONE, list.findViewById(R.id.tap_to_add).getVisibility());

        // The cid is read before the tap so it can be compared with the contactid extra of the
        // detail intent.
        int bo = list.getAdapter().getItem(rowOf("Bo Lund")).getCid();
        touchRow("Bo Lund", 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailContactActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bo, detail.getIntExtra("contactid", -1));
        // The detail screen is built from the started intent. The test then waits until its name
        // view has text, since the name may be filled only after setup.
        DetailContactActivity shown = Robolectric.buildActivity(DetailContactActivity.class, detail).setup().visible().get();
        await(() -> shown.findViewById(R.id.detail_name) != null && ((TextView) shown.findViewById(R.id.detail_name)).length() > 0);
        assertEquals("Bo Lund", ((TextView) shown.findViewById(R.id.detail_name)).getText().toString().trim());
    }

    @Test
    public void searchAndTheDrawersFiltersNarrowTheList() throws Exception {
        // Typing the lowercase text matches the surname that starts with a capital letter, so the
        // search ignores case.
        tap(list.findViewById(R.id.search_btn));
        assertEquals(View.VISIBLE, list.findViewById(R.id.search_bar).getVisibility());
        ((EditText) list.findViewById(R.id.search_text)).setText("lun");
        idle(100);
        assertEquals(List.of("Bo Lund"), shownNames());

        NavigationView nav = list.findViewById(R.id.nav_view);
        TextView title = list.findViewById(R.id.contactsheader_caption);
        // The filters are fired through the menu without opening the drawer. Synced shows only the
        // contact marked synced in openTheList and changes the header; pending shows the other
        // two; all restores three.
        nav.getMenu().performIdentifierAction(R.id.nav_synccards, 0);
        await(() -> rows.getChildCount() == 1 && title.getText().equals(list.getString(R.string.synced_contacts)));
        assertEquals(List.of("Bo Lund"), shownNames());
        nav.getMenu().performIdentifierAction(R.id.nav_pendingsynccards, 0);
        await(() -> rows.getChildCount() == 2);
        assertEquals(List.of("Ana Ray", "Cy Moss"), shownNames());
        assertEquals(list.getString(R.string.pendingsync_contacts), title.getText().toString());
        nav.getMenu().performIdentifierAction(R.id.nav_allcards, 0);
        await(() -> rows.getChildCount() == 3);
        assertEquals(list.getString(R.string.all_contacts), title.getText().toString());
    }

    @Test
    public void aSwipeDeletesOneContactAndMultiSelectDeletesSeveral() throws Exception {
        touchRow("Ana Ray", 0, -200); // right to left opens the row's delete button
        // The row view is looked up again after the swipe, using its adapter position minus the
        // first visible position.
        View row = rows.getChildAt(rowOf("Ana Ray") - rows.getFirstVisiblePosition());
        View delete = row.findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        tap(delete);
        // Deleting one contact must drop both the adapter and the stored table to two.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, storedCount());
        assertEquals(List.of("Bo Lund", "Cy Moss"), shownNames());

        select("Bo Lund", "Cy Moss");
        tap(list.findViewById(R.id.delete_multiple_btn));
        // The multi-delete asks for confirmation; the positive button of the latest AppCompat
        // dialog confirms it.
        tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Once no contacts remain, the add prompt and the scan button show.
        await(() -> list.findViewById(R.id.tap_to_add).getVisibility() == View.VISIBLE);
        assertEquals(0, storedCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.scancard_btn).getVisibility());
    }

    @Test
    public void settingsOpensFromTheDrawer() {
        // The drawer is opened first so the test can check that choosing Settings closes it again.
        DrawerLayout drawer = list.findViewById(R.id.contact_list_drawer);
        drawer.openDrawer(Gravity.LEFT);
        idle(500);
        NavigationView nav = list.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle(500);
        assertEquals(SettingsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    /** Picks an export in the dialog of the export button, and answers the password question. */
    private void export(int button, boolean withPassword) {
        // Opens the export dialog and taps the chosen format button in it. It then answers the
        // following dialog: positive asks for a password, negative exports without one.
        tap(list.findViewById(R.id.export_multiple_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(button));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(withPassword ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
        idle(100);
    }

    private Intent shared() throws Exception {
        // Waits until the list has started something and expects a chooser. The share intent
        // itself travels in the chooser's EXTRA_INTENT.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String read(Intent share) throws Exception {
        // Reads the shared file through the content resolver from the share's EXTRA_STREAM uri,
        // decoded as UTF-8.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = list.getContentResolver().openInputStream(stream)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void twoSelectedContactsAreSharedAsCsvVcardAndAPasswordZip() throws Exception {
        // Only the two selected contacts' surnames may appear in the CSV; the unselected one must
        // be absent.
        select("Ana Ray", "Cy Moss");
        export(R.id.exportascsv_btn, false);
        Intent csv = shared();
        assertEquals("text/csv", csv.getType());
        String text = read(csv);
        assertTrue(text, text.contains("Ray") && text.contains("Moss") && !text.contains("Lund"));

        select("Ana Ray", "Cy Moss"); // each export ends the selection
        export(R.id.exportasvcard_btn, false);
        text = read(shared());
        // A vCard N line puts the family name first, then a semicolon, then the given name.
        assertTrue(text, text.contains("N:Ray;Ana") && text.contains("N:Moss;Cy") && !text.contains("Lund"));

        select("Ana Ray", "Cy Moss");
        export(R.id.exportascsv_btn, true);
        // The two fields differ by one trailing character, so the export is refused with the
        // passwords-differ toast.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.pswd)).setText("s3cret");
        ((EditText) password.findViewById(R.id.re_pswd)).setText("s3cret!");
        tap(((AlertDialog) password).getButton(DialogInterface.BUTTON_POSITIVE));
        idle(500);
        assertEquals(list.getString(R.string.pswd_not_samw), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).peekNextStartedActivity()); // refused: nothing shared, the two stay selected

        // No new selection is made here, because the refused export left both contacts selected.
        export(R.id.exportascsv_btn, true);
        password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.pswd)).setText("s3cret");
        ((EditText) password.findViewById(R.id.re_pswd)).setText("s3cret");
        tap(((AlertDialog) password).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent zip = shared();
        assertEquals("application/zip", zip.getType());
        // A zip file begins with the bytes PK, which survive the UTF-8 read.
        assertTrue(read(zip).startsWith("PK"));

        // A zip that cannot be written (a folder holds its name) is shown as failed, and nothing is shared.
        File blocked = new File(new File(list.getCacheDir(), "export"), "contacts.zip");
        // The previous zip is deleted and a directory holding a child is made at its path, so the
        // next zip cannot be written there. The delete must succeed for this setup to hold.
        assertTrue(blocked.delete() && new File(blocked, "kept").mkdirs());
        select("Ana Ray", "Cy Moss");
        export(R.id.exportascsv_btn, true);
        password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.pswd)).setText("s3cret");
        ((EditText) password.findViewById(R.id.re_pswd)).setText("s3cret");
        tap(((AlertDialog) password).getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits rather than asserts at once, because the failure toast may come only after the
        // export's background work.
        await(() -> list.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void twoSelectedContactsAreCopiedToTheAddressBook() throws Exception {
        // A stub provider from StorageUtilsTest serves the contacts authority for the copy.
        Robolectric.setupContentProvider(StorageUtilsTest.AddressBook.class, ContactsContract.AUTHORITY);
        select("Ana Ray", "Bo Lund");
        tap(list.findViewById(R.id.export_multiple_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.addtophonecontacts_btn));
        await(() -> list.getString(R.string.contactsadded_text).equals(ShadowToast.getTextOfLatestToast()));
        List<String> copied = new ArrayList<>();
        // Each copied contact gets a raw contact id stored on it, so exactly the two selected
        // contacts must have one.
        for (Contact contact : helper.getContactDao().queryForAll())
            if (contact.getRawContactId() != null) copied.add(contact.getRawContactId());
        assertEquals(2, copied.size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.action_view).getVisibility());

        // An address book that cannot take them (its storage is full) is shown as failed.
        Robolectric.setupContentProvider(FullAddressBook.class, ContactsContract.AUTHORITY);
        select("Ana Ray");
        tap(list.findViewById(R.id.export_multiple_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.addtophonecontacts_btn));
        // Counting toasts separates the failure from the earlier success toast, since both are
        // read as the latest toast. The second toast must carry the failure text.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(list.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every insert throws as a full database would, whatever the uri.
     */
    public static class FullAddressBook extends StorageUtilsTest.AddressBook {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new SQLiteFullException("database or disk is full");
        }
    }

    @Test
    public void aSwipeDeleteAfterScrollingDeletesThatRowAndASearchDoesNotBringItBack() throws Exception {
        CardProcessHelper saver = new CardProcessHelper(helper, app);
        // Thirty more contacts, with surnames suffixed 10 to 39, bring the list to 33 items, more
        // than are laid out at once, so it can scroll.
        for (int i = 10; i < 40; i++) saver.saveContact(DatabaseHelperTest.contact("Dee", "Vale" + i, "+1 555 01" + i, "dee" + i + "@example.com"));
        reopen(33);
        rows.setSelection(20); // scrolled down: the row's list position is past the rows shown
        idle(100);
        // The second visible row. The assertion below checks that its adapter position is at least
        // the child count, so using that position directly as a child index would miss the row.
        int row = rows.getFirstVisiblePosition() + 1;
        String name = list.getAdapter().getItem(row).getContactName();
        assertTrue(row + " is past the " + rows.getChildCount() + " rows shown", row >= rows.getChildCount());

        touchRow(name, 0, -200);
        tap(rows.getChildAt(row - rows.getFirstVisiblePosition()).findViewById(R.id.delete_btn));
        await(() -> list.getAdapter().getCount() == 32);
        assertEquals(32, storedCount());

        tap(list.findViewById(R.id.search_btn));
        EditText search = list.findViewById(R.id.search_text);
        // Typing and then clearing a search refilters the list. The deleted contact must not
        // reappear, and the count must stay at 32.
        search.setText("d");
        idle(100);
        search.setText("");
        idle(100);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertFalse(name + " is listed again", name.equals(list.getAdapter().getItem(i).getContactName()));
        assertEquals(32, list.getAdapter().getCount());
    }

    /** An address book that keeps its data rows, as a phone's does, finding them by "column=? AND ..." selections. */
    public static class KeptAddressBook extends ContentProvider {
        /**
         * Every data-row insert, in insertion order, with _ID set to its 1-based index. Tests read
         * this list directly.
         */
        final List<ContentValues> data = new ArrayList<>();
        /**
         * Counts raw contacts. Each insert on the raw contacts uri returns the next id, starting
         * at 1, and stores no row.
         */
        private int rawContacts;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) return ContentUris.withAppendedId(uri, ++rawContacts);
            // The _ID is the next 1-based index, so the third data row gets _ID 3 and a uri ending
            // in /3.
            values.put(ContactsContract.Data._ID, data.size() + 1);
            data.add(values);
            return ContentUris.withAppendedId(uri, data.size());
        }

        private List<ContentValues> matching(String where, String[] args) {
            // Understands only column=? terms joined by " AND ". The i-th column is paired with
            // args[i], and a row matches only if every column's string value equals its argument.
            String[] columns = where.split(" AND ");
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : data) {
                boolean match = true;
                for (int i = 0; i < columns.length; i++)
                    match &= args[i].equals(row.getAsString(columns[i].replace("=?", "").trim()));
                if (match) found.add(row);
            }
            return found;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The cursor has exactly the requested columns; a column a matching row lacks comes
            // out as null.
            MatrixCursor found = new MatrixCursor(columns);
            for (ContentValues row : matching(where, args)) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                found.addRow(values);
            }
            return found;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Every matching row takes all the given values, overwriting those with the same
            // names, and the number of rows matched is returned.
            List<ContentValues> found = matching(where, args);
            for (ContentValues row : found) row.putAll(values);
            return found.size();
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Deletes change nothing and report 0 rows, so data only ever grows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    @Test
    public void aContactWithTwoEmailsAndTwoMobilesUploadedTwiceWithSaveToPhoneKeepsThemAllInTheAddressBook() throws Exception {
        // setupContentProvider returns the provider instance, which lets the test read its data
        // afterwards.
        KeptAddressBook book = Robolectric.setupContentProvider(KeptAddressBook.class, ContactsContract.AUTHORITY);
        SyncServer.load().register(server); // each upload is also pushed, signed out: the server refuses it
        Contact abe = DatabaseHelperTest.contact("Abe", "Vale", "+1 555 0199", "abe@example.com");
        // A second email and a second phone are added to the contact built by DatabaseHelperTest,
        // giving two of each.
        abe.getEmail().add(new Email("abe@work.example", 1));
        abe.getPhone().add(new Phone("+1 555 0123", 2, 1)); // a second mobile number
        new CardProcessHelper(helper, app).saveContact(abe);
        SettingsUtil settings = new SettingsUtil(app);
        // This service type, together with save-to-phone enabled, makes the uploads below also
        // write the contact to the address book.
        settings.setServiceType(1);
        settings.enableSaveToPhoneContacts();
        // Reopened with 4 so the list includes the new contact before it is selected.
        reopen(4);

        for (int upload = 0; upload < 2; upload++) { // the first adds it to the phone, the second updates that entry
            select("Abe Vale");
            tap(list.findViewById(R.id.upload_multiple_btn));
            idle(500);
        }
        // After both uploads, each email and each phone must appear exactly once, in insertion
        // order. A duplicate or a lost entry from the second upload breaks the list equality.
        List<String> emails = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        for (ContentValues row : book.data) {
            String mimeType = row.getAsString(ContactsContract.Data.MIMETYPE);
            if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType))
                emails.add(row.getAsString(ContactsContract.CommonDataKinds.Email.ADDRESS));
            else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType))
                phones.add(row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        assertEquals(List.of("abe@example.com", "abe@work.example"), emails);
        assertEquals(List.of("+1 555 0199", "+1 555 0123"), phones);
    }

    @Test
    public void contactsImportedInSettingsShowWhenSettingsCloses() throws Exception {
        // A one-contact vCard 3.0 with CRLF line ends, written in the app's files so the import
        // can open it through a file uri.
        File vcf = new File(app.getFilesDir(), "dee.vcf");
        Files.write(vcf.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Vale;Dee\r\nFN:Dee Vale\r\nEMAIL:dee@example.com\r\nEND:VCARD\r\n"
                .getBytes(StandardCharsets.UTF_8));
        ((DrawerLayout) list.findViewById(R.id.contact_list_drawer)).openDrawer(Gravity.LEFT);
        idle(500);
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Finds the settings intent the list started. The settings screen is built from it so its
        // result can be handed back to the list.
        Intent ask = started(list, i -> SettingsActivity.class.getName().equals(i.getComponent().getClassName()));
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, ask).setup().visible();
        tap(settings.get().findViewById(R.id.import_btn));
        Intent chooser = started(settings.get(), i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // Plays the file picker: the chooser's result carries the vCard's file uri.
        shadowOf(settings.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(vcf)));
        // The import asks for confirmation in an AppCompat dialog; the test waits until that
        // dialog shows, then confirms.
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // Back sets the settings result. Pausing settings and passing that result to the list
        // stands in for the return, after which the list must show four contacts.
        settings.get().onBackPressed();
        settings.pause();
        shadowOf(list).receiveResult(ask, shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("Dee Vale", list.getAdapter().getItem(rowOf("Dee Vale")).getContactName());
    }

    @Test
    public void aContactUploadedToZohoContactsFromTheListOnceSignedInFromTheServicePicker() throws Exception {
        // The accounts stub has one signed-in user. The sync stub maps a token to an identity only
        // for the one token kind shown and for tokens the accounts stub knows; otherwise it
        // returns null.
        AccountsServer accounts = AccountsServer.register(server).signIn("ann@example.com");
        SyncServer sync = SyncServer.load().register(server).tokens((kind, token) ->
                "zoho".equals(kind) && accounts.userOf(token) != null ? new SyncServer.Identity(accounts.userOf(token), "70001001") : null);
        // The cid is kept so the stored record can be looked up after the upload.
        int ana = list.getAdapter().getItem(rowOf("Ana Ray")).getCid();
        touchRow("Ana Ray", 0, 200); // left to right opens the row's upload button
        tap(rows.getChildAt(rowOf("Ana Ray") - rows.getFirstVisiblePosition()).findViewById(R.id.upload_btn));
        // With the user signed out, the upload first opens the service picker, which is built from
        // the started intent.
        Intent ask = started(list, i -> DefaultServicesActivity.class.getName().equals(i.getComponent().getClassName()));
        DefaultServicesActivity services = Robolectric.buildActivity(DefaultServicesActivity.class, ask).setup().visible().get();
        tap(services.findViewById(R.id.zohocontacts_layout));

        // Signed out: the sign-in page opens; the run plays the browser and hands its redirect back.
        signInAtThePage(services);
        // Waits for the picker to finish after sign-in. Its result is then handed to the list as
        // the return from the picker.
        await(services::isFinishing);
        assertTrue(services.isFinishing());
        shadowOf(list).receiveResult(ask, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());

        // A one-element array lets the lambda keep the server id it reads. The wait ends once the
        // stored row has a non-empty rid.
        String[] serverId = new String[1];
        await(() -> (serverId[0] = helper.getContactDataDao().queryForId(ana).getRid()) != null && !serverId[0].isEmpty());
        // The server's record for that id must list only the picked contacts service.
        assertEquals("[\"zohocontact\"]", sync.record("contacts", serverId[0]).get("services").toString());
    }

    @After
    public void signOut() {
        SignInTest.removeStoredUsers(app); // the sign-in SDK is a process-wide singleton
    }
}
