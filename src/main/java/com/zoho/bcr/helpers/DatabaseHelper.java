/*
 * Opens the app's SQLite database through ORMLite, creates its 26 entity tables on first run, and
 * upgrades older schemas step by step to version 20. onUpgrade walks each version from
 * oldVersion+1 to newVersion, creating the tables that version adds and registering numbered
 * upgrades with UpgradeHelper. After the last step it runs every collected SQL statement, each in
 * its own transaction, and then calls checkForReLogin. checkForReLogin scans the stored contacts
 * and, when granted scopes fall short, saves an enlarged scope string and asks AccountUtil to
 * request it. The other methods hand out lazily created DAOs, one cached per entity, plus helpers
 * for column checks and ad hoc migrations.
 */
package com.zoho.bcr.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.data.Account;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Campaign;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Industry;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.LeadOwner;
import com.zoho.bcr.data.LeadSource;
import com.zoho.bcr.data.LeadStatus;
import com.zoho.bcr.data.Name;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.Organization;
import com.zoho.bcr.data.PRect;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.PickListOption;
import com.zoho.bcr.data.Social;
import com.zoho.bcr.data.SyncError;
import com.zoho.bcr.data.Task;
import com.zoho.bcr.data.Template;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.data.ZohoBooks;
import com.zoho.bcr.data.ZohoInvoice;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.BCRUtil;
import com.zoho.bcr.util.SettingsUtil;

import java.sql.SQLException;
import java.util.List;

import unnamed.ErrorReporter;

/**
 * Every DAO field starts null and is filled by its getter on first use; contactDao and
 * contactRuntimeDao both address the Contact table, one surfacing checked SQLException and the
 * other unchecked exceptions.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Kept for SettingsUtil, AccountUtil and resource lookups, and returned as is by getContext.
     */
    private Context context;
    private Dao<Contact, Integer> contactDao = null;
    private RuntimeExceptionDao<Address, Integer> addressDao = null;
    private RuntimeExceptionDao<Contact, Integer> contactRuntimeDao = null;
    private RuntimeExceptionDao<PRect, Integer> rectDao = null;
    private RuntimeExceptionDao<Company, Integer> companyDao = null;
    private RuntimeExceptionDao<Account, Integer> accountDao = null;
    private RuntimeExceptionDao<Email, Integer> emailDao = null;
    private RuntimeExceptionDao<Job, Integer> jobDao = null;
    private RuntimeExceptionDao<Name, Integer> nameDao = null;
    private RuntimeExceptionDao<Phone, Integer> phoneDao = null;

    private RuntimeExceptionDao<Social, Integer> socialDao = null;
    private RuntimeExceptionDao<Website, Integer> websiteDao = null;
    private RuntimeExceptionDao<Template, Integer> templatesDao = null;
    private RuntimeExceptionDao<ZohoInvoice, Integer> zinvoiceDao = null;
    private RuntimeExceptionDao<ZohoBooks, Integer> zbooksDao = null;
    private RuntimeExceptionDao<Task, Integer> taskDao = null;
    private RuntimeExceptionDao<Note, Integer> noteDao = null;
    private RuntimeExceptionDao<Campaign, Integer> campaignDao = null;
    private RuntimeExceptionDao<LeadSource, Integer> leadSourceDao = null;
    private RuntimeExceptionDao<LeadOwner, Integer> leadOwnerDao = null;
    private RuntimeExceptionDao<Industry, Integer> industryDao = null;
    private RuntimeExceptionDao<SyncError, Integer> syncerrorDao = null;
    private RuntimeExceptionDao<CustomField, Integer> customFieldDao = null;
    private RuntimeExceptionDao<PickListOption, Integer> pickListOptionDao = null;
    private RuntimeExceptionDao<ContactCustomField, Integer> contactCustomFieldDao = null;
    private RuntimeExceptionDao<Organization, Integer> organizationsDao = null;
    private RuntimeExceptionDao<LeadStatus, Integer> leadStatusDao = null;

    public DatabaseHelper(Context context) {
        // The file is bcr.db at schema version 20; when an installed file carries a lower version,
        // the Android open helper calls onUpgrade with the stored and new numbers. The raw
        // ormlite_config resource gives ORMLite prebuilt table configs, so it need not read entity
        // annotations at runtime.
        super(context, "bcr.db", null, 20, com.zoho.android.cardscanner.R.raw.ormlite_config);
        this.context = context;
    }

    /**
     * Returns true only when the stored service type is 3; SettingsUtil is read afresh on each
     * call, so a changed setting counts at the next check.
     */
    private boolean isContactManagerDefaultService(){
        SettingsUtil settingsUtil = new SettingsUtil(context);
        switch (settingsUtil.getServiceType()) {
            case 3: return true;
            default: return false;
        }
    }
    /**
     * True when the stored service type is 1, 2, 10 or 11, and false for any other value; like the
     * method above it re-reads SettingsUtil on every call, which checkForReLogin does once per
     * contact.
     */
    private boolean isCrmAsDefaultServices(){
        SettingsUtil settingsUtil = new SettingsUtil(context);
        switch (settingsUtil.getServiceType()) {
            case 1: return true;
            case 2: return true;
            case 10: return true;
            case 11: return true;
            default: return false;
        }
    }
    /**
     * Does nothing unless an account is signed in. Each break below leaves the contact loop, so at
     * most one scope request goes out per call, made for the first contact that qualifies while
     * scopes are missing. Only SQLException is caught and logged; other exceptions reach the
     * caller, and in onUpgrade that sends control to the onCreate fallback.
     */
    public void checkForReLogin() {
        try {
            AccountUtil accountUtil=new AccountUtil(context);
            boolean isLoggedIn=accountUtil.isLoggedIn("zoho");
if(isLoggedIn) {

    // Loads every stored contact; with none, the loop body never runs and no scopes are requested.
    List<Contact> contacts = getContactDao().queryForAll();
    for (Contact contact : contacts) {
        // A contact qualifies when the default service is a CRM type, or when its own CRM type is
        // non-zero and it is not a contact-manager contact. Example: default service 3, contact
        // with getCRMType() 2 and isContactManager() false gives false for the first operand and
        // !(false || false), true, for the second, so the block runs.
        if (isCrmAsDefaultServices() || !(contact.getCRMType() == 0 || contact.isContactManager())) {
            // When every initial scope is already granted nothing is saved or requested, and the
            // same contact goes on to the second check below.
            if (!(BCRUtil.getInstance().isAllScopesAvailable(context.getApplicationContext(), BCRApplication.Companion.getInitialAUScopes()))) {
                String enhanceScopes=BCRApplication.Companion.getInitialAUScopes();
                if(contact.isBigin()){
                    // Contacts reporting isBigin() add two more module scopes to the
                    // comma-separated list before it is saved and requested.
                    enhanceScopes += ",ZohoBigin.org.all,ZohoBigin.modules.all";


                }
                // The enlarged string is persisted through SettingsUtil before AccountUtil is
                // asked to request it, with null as the second argument.
                new SettingsUtil(context).saveScopes(enhanceScopes);
                new AccountUtil(context).doScopeEnhancements(enhanceScopes, null);
                // Ends the whole scan, so neither later contacts nor the second check for this
                // contact are looked at once a request is made.
                break;
            }
        }
        // Reached for every contact the first block did not break on; applies when the default
        // service type is 3 or the contact itself is a contact-manager one.
        if(isContactManagerDefaultService()|| contact.isContactManager()){
            // Uses the same all-scopes test as above, against the initial AU scopes, while the
            // strings built below start from getInitialScopes instead.
            if (!(BCRUtil.getInstance().isAllScopesAvailable(context.getApplicationContext(), BCRApplication.Companion.getInitialAUScopes()))) {

                    String enhanceScopes = BCRApplication.Companion.getInitialScopes() + ",ZohoContactManager.contacts.ALL";
                    // Only contact-manager contacts get the contact-manager scope saved and
                    // requested; when the branch was entered through the default service alone,
                    // the else path saves and requests just the base initial scopes.
                    if (contact.isContactManager()) {
                        if(contact.isBigin()){
                            enhanceScopes += ",ZohoBigin.org.all,ZohoBigin.modules.all";
                        }
                        new SettingsUtil(context).saveScopes(enhanceScopes);
                        // The request carries the base scopes plus the contact-manager scope,
                        // without the extra isBigin() scopes that may have been appended to the
                        // saved string.
                        new AccountUtil(context).doScopeEnhancements(BCRApplication.Companion.getInitialScopes() + ",ZohoContactManager.contacts.ALL", null);
                    } else {
                        enhanceScopes = BCRApplication.Companion.getInitialScopes();
                        new SettingsUtil(context).saveScopes(enhanceScopes);
                        new AccountUtil(context).doScopeEnhancements(BCRApplication.Companion.getInitialScopes(), null);
                    }
                // Like the first break, leaves the loop after a single request.
                break;


            }



        }
    }
}

        }catch (SQLException e) {
            // The failure is only logged at debug level; no scopes change and the caller carries
            // on.
            Log.d("SQLException", "Error : " + e.getMessage());
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Returns true when the named table has a column with that name; a missing table or any other
     * query error yields false rather than an exception. It opens the writable database, so on
     * first use it can trigger onCreate or onUpgrade.
     */
    public boolean existsColumnInTable(String table, String columnToCheck) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Query no rows; only the column names are needed
            cursor = db.rawQuery( "SELECT * FROM " + table + " LIMIT 0", null );
            // getColumnIndex gives -1 when no column matches, which maps to false.
            int colIndex = cursor.getColumnIndex(columnToCheck);
            if (colIndex != -1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception Exp) {
            return false;
        } finally {
            // Runs on every path, including the returns inside the try block, so the cursor is
            // never left open.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Each getter below follows this pattern: the first call creates the DAO through ORMLite and
     * stores it in its field, and later calls return that cached instance; a RuntimeExceptionDao
     * wraps SQL failures in unchecked exceptions.
     */
    public RuntimeExceptionDao<Account, Integer> getAccountDao() {
        if (accountDao == null) {
            accountDao = this.getRuntimeExceptionDao(Account.class);
        }
        return accountDao;
    }

    public RuntimeExceptionDao<Address, Integer> getAddressDao() {
        if (addressDao == null) {
            addressDao = this.getRuntimeExceptionDao(Address.class);
        }
        return addressDao;
    }

    public RuntimeExceptionDao<Campaign, Integer> getCampaignDao() {
        if (campaignDao == null) {
            campaignDao = this.getRuntimeExceptionDao(Campaign.class);
        }
        return campaignDao;
    }

    public RuntimeExceptionDao<Company, Integer> getCompanyDao() {
        if (companyDao == null) {
            companyDao = this.getRuntimeExceptionDao(Company.class);
        }
        return companyDao;
    }

    public RuntimeExceptionDao<ContactCustomField, Integer> getContactCustomFieldDao() {
        if (contactCustomFieldDao == null) {
            contactCustomFieldDao = this.getRuntimeExceptionDao(ContactCustomField.class);
        }
        return contactCustomFieldDao;
    }

    /**
     * Unlike the other getters this returns a checked-exception Dao; if creation throws, the stack
     * trace is printed, null is returned and the field stays null, so the next call tries again.
     */
    public Dao<Contact, Integer> getContactDao() {
        if (contactDao == null) {
            try {
                contactDao = this.getDao(Contact.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contactDao;
    }

    /**
     * A second view of the Contact table for callers that want unchecked exceptions; it is cached
     * apart from contactDao.
     */
    public RuntimeExceptionDao<Contact, Integer> getContactDataDao() {
        if(contactRuntimeDao == null) {
            contactRuntimeDao = getRuntimeExceptionDao(Contact.class);
        }
        return contactRuntimeDao;
    }

    public Context getContext() {
        return this.context;
    }

    public RuntimeExceptionDao<CustomField, Integer> getCustomFieldDao() {
        if (customFieldDao == null) {
            customFieldDao = this.getRuntimeExceptionDao(CustomField.class);
        }
        return customFieldDao;
    }

    public RuntimeExceptionDao<Email, Integer> getEmailDao() {
        if (emailDao == null) {
            emailDao = this.getRuntimeExceptionDao(Email.class);
        }
        return emailDao;
    }

    public RuntimeExceptionDao<Industry, Integer> getIndustryDao() {
        if (industryDao == null) {
            industryDao = this.getRuntimeExceptionDao(Industry.class);
        }
        return industryDao;
    }

    public RuntimeExceptionDao<Job, Integer> getJobDao() {
        if (jobDao == null) {
            jobDao = this.getRuntimeExceptionDao(Job.class);
        }
        return jobDao;
    }

    public RuntimeExceptionDao<LeadOwner, Integer> getLeadOwnerDao() {
        if (leadOwnerDao == null) {
            leadOwnerDao = this.getRuntimeExceptionDao(LeadOwner.class);
        }
        return leadOwnerDao;
    }

    public RuntimeExceptionDao<LeadSource, Integer> getLeadSourceDao() {
        if (leadSourceDao == null) {
            leadSourceDao = this.getRuntimeExceptionDao(LeadSource.class);
        }
        return leadSourceDao;
    }

    public RuntimeExceptionDao<LeadStatus, Integer> getLeadStatusDao() {
        if (leadStatusDao == null) {
            leadStatusDao = this.getRuntimeExceptionDao(LeadStatus.class);
        }
        return leadStatusDao;
    }

    public RuntimeExceptionDao<Name, Integer> getNameDao() {
        if (nameDao == null) {
            nameDao = this.getRuntimeExceptionDao(Name.class);
        }
        return nameDao;
    }

    public RuntimeExceptionDao<Note, Integer> getNoteDao() {
        if (noteDao == null) {
            noteDao = this.getRuntimeExceptionDao(Note.class);
        }
        return noteDao;
    }

    public RuntimeExceptionDao<Organization, Integer> getOrganizationsDao() {
        if (organizationsDao == null) {
            organizationsDao = this.getRuntimeExceptionDao(Organization.class);
        }
        return organizationsDao;
    }

    public RuntimeExceptionDao<Phone, Integer> getPhoneDao() {
        if (phoneDao == null) {
            phoneDao = this.getRuntimeExceptionDao(Phone.class);
        }
        return phoneDao;
    }

    public RuntimeExceptionDao<PickListOption, Integer> getPickListOptionDao() {
        if (pickListOptionDao == null) {
            pickListOptionDao = this.getRuntimeExceptionDao(PickListOption.class);
        }
        return pickListOptionDao;
    }

    public RuntimeExceptionDao<Social, Integer> getSocialDao() {
        if (socialDao == null) {
            socialDao = this.getRuntimeExceptionDao(Social.class);
        }
        return socialDao;
    }

    public RuntimeExceptionDao<SyncError, Integer> getSyncErrorDao() {
        if(syncerrorDao == null){
            syncerrorDao = this.getRuntimeExceptionDao(SyncError.class);
        }
        return syncerrorDao;
    }

    public RuntimeExceptionDao<Task, Integer> getTaskDao() {
        if (taskDao == null) {
            taskDao = this.getRuntimeExceptionDao(Task.class);
        }
        return taskDao;
    }

    public RuntimeExceptionDao<Template, Integer> getTemplatesDao() {
        if (templatesDao == null) {
            templatesDao = this.getRuntimeExceptionDao(Template.class);
        }
        return templatesDao;
    }

    public RuntimeExceptionDao<Website, Integer> getWebsiteDao() {
        if (websiteDao == null) {
            websiteDao = this.getRuntimeExceptionDao(Website.class);
        }
        return websiteDao;
    }

    public RuntimeExceptionDao<ZohoBooks, Integer> getZohoBooksDao() {
        if (zbooksDao == null) {
            zbooksDao = this.getRuntimeExceptionDao(ZohoBooks.class);
        }
        return zbooksDao;
    }

    public RuntimeExceptionDao<ZohoInvoice, Integer> getZohoInvoiceDao() {
        if (zinvoiceDao == null) {
            zinvoiceDao = this.getRuntimeExceptionDao(ZohoInvoice.class);
        }
        return zinvoiceDao;
    }

    /**
     * Runs the statements in list order, each in its own transaction on the writable database. A
     * statement that throws rolls back only itself, because endTransaction without
     * setTransactionSuccessful discards the work; earlier statements stay committed and the
     * exception ends the loop. An empty list does nothing.
     */
    public void migrateDB(List<String> list) {
        for (String statement : list) {
            getWritableDatabase().beginTransaction();
            try {
                Log.d("CardScanner", "Executing statement: " + statement);
                getWritableDatabase().execSQL(statement);
                // Marks the transaction for commit; without this, endTransaction would roll the
                // statement back.
                getWritableDatabase().setTransactionSuccessful();
            } finally {
                getWritableDatabase().endTransaction();
            }
        }
    }

    /**
     * Builds every table on first creation and again as the fallback at the end of onUpgrade;
     * createTableIfNotExists skips tables already present, so a rerun leaves existing rows alone.
     * Tables are made one by one in this order, so a failure stops the rest; the error is logged
     * and sent to ErrorReporter, not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate on Db Helper");
            TableUtils.createTableIfNotExists(connectionSource, ZohoInvoice.class);
            TableUtils.createTableIfNotExists(connectionSource, ZohoBooks.class);
            TableUtils.createTableIfNotExists(connectionSource, PRect.class);
            TableUtils.createTableIfNotExists(connectionSource, Address.class);
            TableUtils.createTableIfNotExists(connectionSource, Company.class);
            TableUtils.createTableIfNotExists(connectionSource, Email.class);
            TableUtils.createTableIfNotExists(connectionSource, Job.class);
            TableUtils.createTableIfNotExists(connectionSource, Name.class);
            TableUtils.createTableIfNotExists(connectionSource, Phone.class);
            TableUtils.createTableIfNotExists(connectionSource, Social.class);
            TableUtils.createTableIfNotExists(connectionSource, Website.class);
            TableUtils.createTableIfNotExists(connectionSource, Template.class);
            TableUtils.createTableIfNotExists(connectionSource, Task.class);
            TableUtils.createTableIfNotExists(connectionSource, Note.class);
            TableUtils.createTableIfNotExists(connectionSource, Campaign.class);
            TableUtils.createTableIfNotExists(connectionSource, SyncError.class);
            TableUtils.createTableIfNotExists(connectionSource, Account.class);
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            TableUtils.createTableIfNotExists(connectionSource, CustomField.class);
            TableUtils.createTableIfNotExists(connectionSource, LeadSource.class);
            TableUtils.createTableIfNotExists(connectionSource, LeadOwner.class);
            TableUtils.createTableIfNotExists(connectionSource, Industry.class);
            TableUtils.createTableIfNotExists(connectionSource, PickListOption.class);
            TableUtils.createTableIfNotExists(connectionSource, ContactCustomField.class);
            TableUtils.createTableIfNotExists(connectionSource, Organization.class);
            TableUtils.createTableIfNotExists(connectionSource, LeadStatus.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * From oldVersion the loop visits each later version up to newVersion and does that step's
     * work; once version passes newVersion it applies the collected statements and returns. The
     * only other way out is a step that throws, which leads to the log and onCreate fallback.
     * Example: oldVersion 18, newVersion 20: version 19 registers upgrade 19, version 20 registers
     * upgrade 20, version 21 exceeds 20, so both sets of statements run, checkForReLogin runs and
     * the method returns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Exception error = null;
        int version = oldVersion;
        // Each version step registers its upgrade; the collected statements run once all steps are done
        while (error == null) {
            version++;
            if (version > newVersion) {
                try {
                    // The statements come from UpgradeHelper, which is given the app resources;
                    // their count is logged before any of them runs.
                    List<String> availableUpdates = UpgradeHelper.availableUpdates(context.getResources());
                    Log.d("Cardscanner", "Found a total of " + availableUpdates.size() + "update statements");
                    for (String statement : availableUpdates) {
                        // Uses the database passed in rather than getWritableDatabase, since the
                        // helper is still opening the database here; each statement commits or
                        // rolls back alone, and one that throws jumps to the catch below with the
                        // earlier ones already committed.
                        database.beginTransaction();
                        try {
                            Log.d("CardScanner", "Executing statement: " + statement);
                            database.execSQL(statement);
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                    // The scope check runs after the schema changes, so it reads contacts from the
                    // upgraded tables.
                    checkForReLogin();
                    return;
                } catch (Exception e) {
                    error = e;
                }
            } else {
                try {
                    // Cases are keyed by the version each step reaches and their textual order
                    // does not matter. Steps that create tables do so before registering their
                    // upgrade, and all tables exist before any collected statement runs. Versions
                    // 9 and 10 only create tables and register nothing; version 1 and any unlisted
                    // number fall to default and do nothing.
                    switch (version) {
                        case 12:
                            TableUtils.createTableIfNotExists(connectionSource, LeadOwner.class);
                            TableUtils.createTableIfNotExists(connectionSource, LeadSource.class);
                            TableUtils.createTableIfNotExists(connectionSource, Industry.class);
                            UpgradeHelper.addUpgrade(12);
                            break;
                        // Creates the same three tables as version 12; on a pass through both
                        // steps, this round finds them present and skips them.
                        case 13:
                            TableUtils.createTableIfNotExists(connectionSource, LeadOwner.class);
                            TableUtils.createTableIfNotExists(connectionSource, LeadSource.class);
                            TableUtils.createTableIfNotExists(connectionSource, Industry.class);
                            UpgradeHelper.addUpgrade(13);
                            break;
                        case 15:
                            TableUtils.createTableIfNotExists(connectionSource, Organization.class);
                            UpgradeHelper.addUpgrade(15);
                            break;
                        case 17:
                            TableUtils.createTableIfNotExists(connectionSource, LeadStatus.class);
                            UpgradeHelper.addUpgrade(17);
                            break;
                        case 2:
                            UpgradeHelper.addUpgrade(2);
                            break;
                        case 3:
                            UpgradeHelper.addUpgrade(3);
                            break;
                        case 4:
                            UpgradeHelper.addUpgrade(4);
                            break;
                        case 5:
                            UpgradeHelper.addUpgrade(5);
                            break;
                        case 6:
                            UpgradeHelper.addUpgrade(6);
                            break;
                        case 7:
                            TableUtils.createTableIfNotExists(connectionSource, Task.class);
                            TableUtils.createTableIfNotExists(connectionSource, Note.class);
                            TableUtils.createTableIfNotExists(connectionSource, Campaign.class);
                            TableUtils.createTableIfNotExists(connectionSource, SyncError.class);
                            UpgradeHelper.addUpgrade(7);
                            break;
                        case 8:
                            UpgradeHelper.addUpgrade(8);
                            break;
                        case 9:
                            TableUtils.createTableIfNotExists(connectionSource, Account.class);
                            break;
                        case 10:
                            TableUtils.createTableIfNotExists(connectionSource, ContactCustomField.class);
                            TableUtils.createTableIfNotExists(connectionSource, CustomField.class);
                            break;
                        case 11:
                            UpgradeHelper.addUpgrade(11);
                            break;
                        case 14:
                            UpgradeHelper.addUpgrade(14);
                            break;
                        case 16:
                            UpgradeHelper.addUpgrade(16);
                            break;
                        case 18:
                            UpgradeHelper.addUpgrade(18);
                            break;
                        case 19:
                            UpgradeHelper.addUpgrade(19);
                            break;
                        case 20:
                            UpgradeHelper.addUpgrade(20);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    error = e;
                }
            }
        }
        // Reached only after a step or the final statement run set error; onCreate then creates
        // whatever tables are missing, and the method returns without rethrowing.
        Log.e("Cardscanner", "Can't migrate databases, bootstrap database, data will be lost", error);
        onCreate(database, connectionSource);
    }
}
