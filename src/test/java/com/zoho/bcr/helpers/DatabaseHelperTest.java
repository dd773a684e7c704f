/*
 * Exercises DatabaseHelper on Robolectric's SQLite in three ways: a fresh schema at version 20
 * with 26 app tables, an upgrade from a database set back to version 13 by hand, and the save,
 * read and delete of a contact through CardProcessHelper, BCRUtil.refreshContact and
 * Contact.delete. count runs a raw scalar query for the checks. contact builds a contact with one
 * of each child record, so every child table gets a row. Each test creates its own helper in the
 * field so that tearDown can close it.
 */
package com.zoho.bcr.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.Social;
import com.zoho.bcr.util.BCRUtil;
import com.zoho.bcr.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class DatabaseHelperTest {
    private Application app;
    private DatabaseHelper helper;

    @Before
    public void setUp() {
        // The provider is installed in every test before any DatabaseHelper opens, ahead of the
        // save path, which stores some columns in non-plain form.
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Each test assigns helper; the null check covers a test that fails before doing so.
        if (helper != null) helper.close();
    }

    /**
     * Reads column 0 of the first row, which for count(*) always exists. The args bind to the ?
     * placeholders in order, and the try closes the cursor.
     */
    static int count(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** A contact as the edit screen fills it, before CardProcessHelper.saveContact. */
    public static Contact contact(String first, String last, String phone, String email) {
        Contact contact = new Contact();
        contact.getName().setFname(first);
        contact.getName().setLname(last);
        contact.setContactName(first + " " + last);
        contact.getPhone().add(new Phone(phone, 2, 0));
        contact.getEmail().add(new Email(email, 0));
        Address address = new Address();
        address.setCity("Chennai");
        address.setCountry("India");
        contact.getAddress().add(address);
        // The Social uid is the lower-cased first name, so "Ana" is stored as "ana", which the
        // read-back checks.
        contact.getSocial().add(new Social(first.toLowerCase(), "Twitter"));
        ContactCustomField field = new ContactCustomField();
        field.setFieldId("42");
        field.setFieldName("Budget");
        field.setFieldType("currency");
        field.setFieldValues("1200");
        contact.getCustomField().add(field);
        return contact;
    }

    @Test
    public void freshDatabaseHasEveryTable() {
        helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(20, db.getVersion());
        // android_metadata and sqlite_sequence are made by Android and SQLite themselves, so the
        // 26 counts app tables only.
        assertEquals(26, count(db, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')"));
    }

    /** A version-13 bcr.db (no Organization/LeadStatus tables, Contacts without the later columns) is upgraded in place. */
    @Test
    public void olderDatabaseIsUpgradedKeepingItsContacts() {
        helper = new DatabaseHelper(app);
        // A contact is saved before the schema is cut back, so the upgrade has a row it must keep.
        new CardProcessHelper(helper, app).saveContact(contact("Ana", "Ray", "+1 555 0100", "ana@example.com"));
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DROP TABLE Organizations");
        db.execSQL("DROP TABLE LeadStatus");
        for (String column : new String[]{"leadSourceId", "orgId", "frontCardSavedServices", "backCardSavedServices",
                "photoSavedServices", "leadStatusId", "zohoContacts", "bigin", "biginOrgId", "crmPlatformType"}) {
            db.execSQL("ALTER TABLE Contacts DROP COLUMN " + column);
        }
        // Setting user_version to 13 and closing makes the next helper open an old version, so it
        // upgrades from 13 to 20.
        db.setVersion(13);
        helper.close();

        helper = new DatabaseHelper(app);
        db = helper.getWritableDatabase();
        assertEquals(20, db.getVersion());
        // These checks show that the upgrade re-added the dropped Contacts columns and recreated
        // LeadStatus.
        assertTrue(helper.existsColumnInTable("Contacts", "leadSourceId"));
        assertTrue(helper.existsColumnInTable("Contacts", "crmPlatformType"));
        assertTrue(helper.existsColumnInTable("LeadStatus", "optionName"));
        assertEquals(1, helper.getContactDataDao().queryForAll().size());
        assertEquals("Ana Ray", helper.getContactDataDao().queryForAll().get(0).getContactName());
    }

    @Test
    public void contactIsStoredEncryptedReadBackDecryptedAndDeletedWithItsChildren() throws Exception {
        helper = new DatabaseHelper(app);
        Contact saved = contact("Ana", "Ray", "+1 555 0100", "ana@example.com");
        File card = new File(app.getFilesDir(), "card.jpg");
        // An empty file at the front-image path lets the test check that delete removes the card
        // image too.
        assertTrue(card.createNewFile());
        saved.setCardFrontImagePath(card.getPath());
        new CardProcessHelper(helper, app).saveContact(saved);
        SQLiteDatabase db = helper.getWritableDatabase();

        // One Phone row is linked to the saved contact, yet no row holds the plain number, city or
        // custom value. The email, by contrast, is stored as entered.
        assertEquals(1, count(db, "SELECT count(*) FROM Phone WHERE contact_id = ?", "" + saved.getCid()));
        assertEquals(0, count(db, "SELECT count(*) FROM Phone WHERE phone = ?", "+1 555 0100"));
        assertEquals(0, count(db, "SELECT count(*) FROM Address WHERE city = ?", "Chennai"));
        assertEquals(0, count(db, "SELECT count(*) FROM ContactCustomField WHERE fieldValues = ?", "1200"));
        assertEquals(1, count(db, "SELECT count(*) FROM Email WHERE email = ?", "ana@example.com"));

        // queryForId loads the Contacts row alone, and refreshContact fills in the name and child
        // lists, returning the stored values in readable form.
        Contact loaded = helper.getContactDao().queryForId(saved.getCid());
        BCRUtil.refreshContact(helper, loaded, app);
        assertEquals("Ana", loaded.getName().getFname());
        assertEquals("+1 555 0100", loaded.getPhone().get(0).getPhone());
        assertEquals("Chennai", loaded.getAddress().get(0).getCity());
        assertEquals("ana", loaded.getSocial().get(0).getUid());
        assertEquals("1200", loaded.getCustomField().get(0).getFieldValues());

        // Deleting through the helper and StorageUtils clears the contact, its Name row, its child
        // rows and its card image file.
        loaded.delete(helper, new StorageUtils(app));
        assertEquals(0, count(db, "SELECT count(*) FROM Contacts"));
        assertEquals(0, count(db, "SELECT count(*) FROM Name"));
        for (String table : new String[]{"Phone", "Email", "Address", "Social"}) {
            assertEquals(table, 0, count(db, "SELECT count(*) FROM " + table));
        }
        assertFalse(card.exists());
    }
}
