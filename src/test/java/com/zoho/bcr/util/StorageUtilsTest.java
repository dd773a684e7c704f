package com.zoho.bcr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.net.Uri;
import android.provider.ContactsContract;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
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
        for (Contact contact : contacts) BCRUtil.refreshContact(helper, contact, app);
        return contacts;
    }

    private void deleteAll() throws Exception {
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
        assertTrue(csvText, csvText.contains("\"Lund, Jr.\""));
        Files.write(new File(csv.getPath()).toPath(), (csvText + "\"\",\"\",\"Nameless Inc\"\r\n").getBytes(StandardCharsets.UTF_8));

        deleteAll();
        assertTrue(storageUtils.readCSV(csv.getPath(), helper));
        assertEquals(2, new StorageUtils(app).getImportSuccessCount());
        assertEquals(1, new StorageUtils(app).getImportFailureCount());
        assertEquals(before, names());

        deleteAll();
        assertTrue(storageUtils.parseVCard(vcf.getPath(), helper));
        assertEquals(2, new StorageUtils(app).getImportSuccessCount());
        assertEquals(0, new StorageUtils(app).getImportFailureCount());
        assertEquals(before, names());
    }

    @Test
    public void passwordZipHoldsTheExportedFileEncrypted() throws Exception {
        Uri csv = storageUtils.writeCSV(storedContacts());
        Uri zip = storageUtils.writeZip(csv.getPath(), "s3cret");
        byte[] raw = Files.readAllBytes(new File(zip.getPath()).toPath());
        assertFalse(new String(raw, StandardCharsets.ISO_8859_1).contains("ana@example.com"));

        AesZipFileDecrypter decrypter = new AesZipFileDecrypter(new File(zip.getPath()), new AESDecrypterBC());
        ExtZipEntry entry = decrypter.getEntryList().get(0);
        File out = new File(app.getCacheDir(), "unzipped.csv");
        decrypter.extractEntry(entry, out, "s3cret");
        decrypter.close();
        assertEquals(new String(Files.readAllBytes(new File(csv.getPath()).toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void contactsAreCopiedToThePhoneAddressBook() throws Exception {
        storageUtils.addToPhoneContacts(storedContacts(), helper, app);
        List<ContentProviderOperation> ops = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        int rawContacts = 0;
        StringBuilder all = new StringBuilder();
        for (ContentProviderOperation op : ops) {
            if (op.getUri().equals(ContactsContract.RawContacts.CONTENT_URI)) rawContacts++;
            all.append(op).append('\n');
        }
        assertEquals(2, rawContacts);
        for (String value : new String[]{"Ana", "Lund, Jr.", "+1 555 0100", "bo@example.com", "Chennai"}) {
            assertTrue(value, all.toString().contains(value));
        }
    }
}
