/*
 * Exercises the export, import and address-book copy features of StorageUtils against a
 * Robolectric database seeded with two contacts, one of whose last names contains a comma. Every
 * test reads contacts back through storedContacts, so the code under test sees the same objects
 * the screens would pass it. The CSV and vCard test is a round trip: it exports, deletes
 * everything, imports, and compares a pipe-joined summary with the one taken before. The zip test
 * checks that the archive contains no plaintext and decrypts back to the same CSV. The
 * address-book tests register AddressBook as the contacts provider and inspect the rows it
 * records.
 */
package com.zoho.bcr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import com.zoho.bcr.data.Contact;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.helpers.DatabaseHelperTest;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import com.j256.ormlite.dao.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
    /**
     * All three are rebuilt in setUp for each test, and the helper is closed in tearDown.
     */
    private Application app;
    private DatabaseHelper helper;
    private StorageUtils storageUtils;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        helper = new DatabaseHelper(app);
        storageUtils = new StorageUtils(app);
        CardProcessHelper saver = new CardProcessHelper(helper, app);
        saver.saveContact(DatabaseHelperTest.contact("Ana", "Ray", "+1 555 0100", "ana@example.com"));
        // The comma in "Lund, Jr." forces the CSV writer to quote that field, which the round-trip
        // test checks.
        saver.saveContact(DatabaseHelperTest.contact("Bo", "Lund, Jr.", "+46 8 123", "bo@example.com"));
    }

    @After
    public void tearDown() {
        helper.close();
        DaoManager.clearCache(); // ORMLite's DAOs are static: the next test's database starts clean
    }

    /** The contacts as the list screen hands them to the export: read and decrypted. */
    private List<Contact> storedContacts() throws Exception {
        List<Contact> contacts = helper.getContactDao().queryForAll();
        // names() reads the phone, e-mail and address lists, so each row from queryForAll is
        // refreshed before anything uses it.
        for (Contact contact : contacts) BCRUtil.refreshContact(helper, contact, app);
        return contacts;
    }

    private void deleteAll() throws Exception {
        // Leaves the contact table empty, so the import that follows starts from nothing and its
        // rows are the only ones compared.
        for (Contact contact : storedContacts()) contact.delete(helper, storageUtils);
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (Contact contact : storedContacts()) names.add(contact.getName().getFname() + "|" + contact.getName().getLname() + "|" + contact.getPhone().get(0).getPhone() + "|" + contact.getEmail().get(0).getEmail() + "|" + contact.getAddress().get(0).getCity());
        return names;
    }

    @Test
    public void exportedCsvAndVcardImportBackWithCounts() throws Exception {
        List<String> before = names();
        Uri csv = storageUtils.writeCSV(storedContacts());
        Uri vcf = storageUtils.writeVcardFile(storedContacts());
        String csvText = new String(Files.readAllBytes(new File(csv.getPath()).toPath()), StandardCharsets.UTF_8);
        // The last name is wrapped in quotes because it contains a comma.
        assertTrue(csvText, csvText.contains("\"Lund, Jr.\""));
        // Appends a CRLF-ended row with empty first and last names and only a company; the import
        // must reject it, which yields the failure count of 1 below.
        Files.write(new File(csv.getPath()).toPath(), (csvText + "\"\",\"\",\"Nameless Inc\"\r\n").getBytes(StandardCharsets.UTF_8));

        deleteAll();
        assertTrue(storageUtils.readCSV(csv.getPath(), helper));
        // The counts are read from a fresh StorageUtils, so the import must not keep them only in
        // the instance that ran it.
        assertEquals(2, new StorageUtils(app).getImportSuccessCount());
        assertEquals(1, new StorageUtils(app).getImportFailureCount());
        // Comparing the lists also checks the order in which the re-imported rows come back.
        assertEquals(before, names());

        deleteAll();
        assertTrue(storageUtils.parseVCard(vcf.getPath(), helper));
        assertEquals(2, new StorageUtils(app).getImportSuccessCount());
        // The vCard export has no nameless entry, so nothing fails.
        assertEquals(0, new StorageUtils(app).getImportFailureCount());
        assertEquals(before, names());
    }

    @Test
    public void passwordZipHoldsTheExportedFileEncrypted() throws Exception {
        Uri csv = storageUtils.writeCSV(storedContacts());
        Uri zip = storageUtils.writeZip(csv.getPath(), "s3cret");
        byte[] raw = Files.readAllBytes(new File(zip.getPath()).toPath());
        // ISO-8859-1 maps each byte to exactly one char, so any plaintext e-mail among the archive
        // bytes would show up in this search.
        assertFalse(new String(raw, StandardCharsets.ISO_8859_1).contains("ana@example.com"));

        // Opens the archive with the winzipaes BouncyCastle AES decrypter and extracts only its
        // first entry, using the same password.
        AesZipFileDecrypter decrypter = new AesZipFileDecrypter(new File(zip.getPath()), new AESDecrypterBC());
        ExtZipEntry entry = decrypter.getEntryList().get(0);
        File out = new File(app.getCacheDir(), "unzipped.csv");
        decrypter.extractEntry(entry, out, "s3cret");
        decrypter.close();
        // The extracted text must equal the exported CSV exactly.
        assertEquals(new String(Files.readAllBytes(new File(csv.getPath()).toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void contactsAreCopiedToThePhoneAddressBook() throws Exception {
        // Registers AddressBook under the contacts authority, so resolver calls made by
        // addToPhoneContacts reach it.
        AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        storageUtils.addToPhoneContacts(storedContacts(), helper, app);

        // There is one raw contact per stored contact.
        assertEquals(2, book.rawContacts.size());
        List<String> copied = new ArrayList<>();
        for (Contact contact : storedContacts()) { // each keeps its raw contact's id, for later updates of that entry
            StringBuilder rows = new StringBuilder();
            for (ContentValues row : book.data) {
                // Data rows are tied to a contact by the raw contact id stored on it, and both
                // sides are compared as strings.
                if (!row.getAsString(Data.RAW_CONTACT_ID).equals(contact.getRawContactId())) continue;
                String kind = row.getAsString(Data.MIMETYPE);
                // The expected strings assume that the name row precedes the phone, e-mail and
                // postal rows in insertion order, because the other kinds append after a leading
                // bar.
                if (kind.equals(StructuredName.CONTENT_ITEM_TYPE)) rows.append(row.getAsString(StructuredName.GIVEN_NAME)).append('|').append(row.getAsString(StructuredName.FAMILY_NAME));
                if (kind.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) rows.append('|').append(row.getAsString(CommonDataKinds.Phone.NUMBER));
                if (kind.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) rows.append('|').append(row.getAsString(CommonDataKinds.Email.ADDRESS));
                if (kind.equals(StructuredPostal.CONTENT_ITEM_TYPE)) rows.append('|').append(row.getAsString(StructuredPostal.CITY));
            }
            copied.add(rows.toString());
        }
        // Both contacts carry the city Chennai, which their addresses get from
        // DatabaseHelperTest.contact rather than from the arguments passed here.
        assertEquals(Arrays.asList("Ana|Ray|+1 555 0100|ana@example.com|Chennai", "Bo|Lund, Jr.|+46 8 123|bo@example.com|Chennai"), copied);
    }

    @Test
    public void aHundredAndTwentyContactsAreCopiedInOneBatch() throws Exception {
        AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        CardProcessHelper saver = new CardProcessHelper(helper, app);
        // 118 contacts plus the two from setUp make the 120 checked below.
        for (int i = 0; i < 118; i++) saver.saveContact(DatabaseHelperTest.contact("Cy", "Moss" + i, "+1 555 02" + i, "cy" + i + "@example.com"));
        // With several operations per contact this far exceeds 500, so it passes only if no run of
        // 500 operations in any batch it applies goes without a yield point.
        assertTrue(storageUtils.addToPhoneContacts(storedContacts(), helper, app));
        assertEquals(120, book.rawContacts.size());
    }

    /**
     * The phone's contacts provider, for this test: keeps the raw contacts and data rows it is given,
     * and, as the phone's does, refuses a batch with more than 500 operations between yield points.
     */
    public static class AddressBook extends ContentProvider {
        /**
         * insert fills these lists: rows sent to the RawContacts URI go to rawContacts and all
         * others to data, and the tests read both directly.
         */
        final List<ContentValues> rawContacts = new ArrayList<>(), data = new ArrayList<>();

        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws OperationApplicationException {
            // sinceYield counts operations since the last yield-allowed one and drops to 0 on that
            // one; with no yields at all, index 500 reaches 500 and throws, so 500 operations pass
            // and the 501st fails.
            for (int i = 0, sinceYield = 0; i < ops.size(); i++, sinceYield++) {
                if (ops.get(i).isYieldAllowed()) sinceYield = 0;
                if (sinceYield >= 500) throw new OperationApplicationException("Too many operations between yield points");
            }
            // The base applyBatch applies each operation in turn, which lands in insert below, and
            // it resolves back-references from the Uris that insert returns.
            return super.applyBatch(ops);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> table = uri.equals(ContactsContract.RawContacts.CONTENT_URI) ? rawContacts : data;
            table.add(values);
            // Ids are 1-based positions within each list, so the first raw contact gets id 1 and
            // later operations can refer back to it.
            return ContentUris.withAppendedId(uri, table.size());
        }

        /**
         * Only inserts are recorded; query, delete and update do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
