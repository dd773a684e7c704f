/*
 * Maps one contact to the ORMLite "Contacts" table and gives list-based access to its child
 * records. Each one-to-many relation is held twice: an ORMLite ForeignCollection that the database
 * fills, and a plain List that the getter fills from it on first use and that some setters
 * replace. Only the collection side is read from the database. Scalar fields, sync flags and image
 * paths are stored directly, while the industry and lead objects are cached next to stored integer
 * ids and looked up through the DatabaseHelper given to setDbHelper. save, update and delete write
 * through the helper passed to them, and delete also removes child rows and image files before the
 * contact row.
 */
package com.zoho.bcr.data;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.util.StorageUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Contacts")
public class Contact {
  /**
   * Not stored in the database. getIndustry, getLeadOwner, getLeadSource and getLeadStatus read
   * it, so setDbHelper must be called before them, because neither constructor assigns it.
   */
  private DatabaseHelper dbHelper;
  /**
   * ORMLite fills this and the other foreign collections when the row is read. The getters copy
   * each collection into its matching plain list and work from the list after that.
   */
  @ForeignCollectionField
  private ForeignCollection<Address> d_address;

  @ForeignCollectionField
  private ForeignCollection<Company> d_company;

  @ForeignCollectionField
  private ForeignCollection<Account> d_account;

  @ForeignCollectionField
  private ForeignCollection<Email> d_email;

  @ForeignCollectionField
  private ForeignCollection<Job> d_job;

  @ForeignCollectionField
  private ForeignCollection<Note> d_note;

  @ForeignCollectionField
  private ForeignCollection<Phone> d_phone;

  @ForeignCollectionField
  private ForeignCollection<Task> d_task;

  @ForeignCollectionField
  private ForeignCollection<Social> d_social;

  @ForeignCollectionField
  private ForeignCollection<Website> d_website;

  @ForeignCollectionField
  private ForeignCollection<ContactCustomField> d_cField;

  @ForeignCollectionField
  private ForeignCollection<ZohoInvoice> d_zohoinvoice;

  @ForeignCollectionField
  private ForeignCollection<ZohoBooks> d_zohobooks;

  @ForeignCollectionField
  private ForeignCollection<SyncError> e_syncerror;

  /**
   * The database assigns this on insert. It stays 0 on a new object, which is what lets
   * createOrUpdate in save choose an insert.
   */
  @DatabaseField(generatedId = true)
  private int cid;
  @DatabaseField
  private String rid;
  @DatabaseField
  private Long biginOrgId;
  @DatabaseField
  private Long orgId;
  @DatabaseField
  private boolean recordsynced;
  @DatabaseField
  private boolean tobesynced;
  @DatabaseField
  private boolean synced;
  @DatabaseField
  private int campaignStatus;
  @DatabaseField
  private long reserved1;
  // holds the sync alert value
  @DatabaseField
  private long reserved2;
  @DatabaseField
  private boolean cardsynced;
  /**
   * photoSynced and campaignSynced start true on new objects, while the other sync flags start
   * false.
   */
  @DatabaseField
  private boolean photoSynced = true;
  @DatabaseField
  private boolean campaignSynced = true;
  /**
   * Only the campaign's id column is stored. After a load, ORMLite fills just the id unless the
   * campaign is refreshed, so its other fields may be empty.
   */
  @DatabaseField(foreign = true)
  private Campaign campaign;
  @DatabaseField
  private String rawcontactid;
  @DatabaseField
  private String contactOwner;
  /**
   * Indexed so that queries filtering on the contact name can use the index.
   */
  @DatabaseField(index = true)
  private String contactName;
  @DatabaseField
  private String contactThumbImagePath;
  @DatabaseField
  private String sfaccount;
  @DatabaseField
  private String cardAsText;
  @DatabaseField
  private String cardFrontImagePath;
  @DatabaseField
  private String originalFrontCardPath;
  @DatabaseField
  private String cardBackImagePath;
  @DatabaseField
  private String alertmessage;
  /**
   * Stored as epoch milliseconds in a long column rather than as a date string.
   */
  @DatabaseField(dataType = DataType.DATE_LONG)
  private Date modifiedTime;
  @DatabaseField
  private boolean contactManager;
  @DatabaseField
  private boolean zohoContacts;
  @DatabaseField
  private boolean bigin;

  @DatabaseField(foreign = true)
  private Name name;
  @DatabaseField
  private int sfcrmType;
  @DatabaseField
  private int crmType;
  @DatabaseField
  private int crmPlatformType;
  private String description = "";
  private int selecttype = 1;
  /**
   * Not stored, and starts null. getNotes and getSyncError create these lists and then fill them
   * from d_note and e_syncerror.
   */
  private List<Note> notes;
  private List<SyncError> syncerror;
  @DatabaseField
  private String frontCardAttachmentId;
  @DatabaseField
  private String frontCardSavedServices;
  @DatabaseField
  private String backCardAttachmentId;
  @DatabaseField
  private String backCardSavedServices;
  @DatabaseField
  private String photoSavedServices;
  private List<Social> social;
  private List<Task> tasks;

  /**
   * Only these ids are stored. The matching Industry and Lead objects below are caches that the
   * getters rebuild on demand.
   */
  @DatabaseField
  private int industryId;
  @DatabaseField
  private int leadOwnerId;
  @DatabaseField
  private int leadSourceId;
  @DatabaseField
  private int leadStatusId;

  private Industry industry;
  private LeadOwner leadOwner;
  private LeadSource leadSource;
  private LeadStatus leadStatus;

  /**
   * Not stored. These lists start empty, so the first getter call on a loaded contact copies the
   * matching foreign collection into them.
   */
  private List<Address> address = new ArrayList<>();
  private List<Company> company = new ArrayList<>();
  private List<Account> account = new ArrayList<>();
  private List<Email> email = new ArrayList<>();
  private List<Job> job = new ArrayList<>();
  private List<Phone> phone = new ArrayList<>();

  private List<Website> website = new ArrayList<>();
  private List<ZohoInvoice> zinvoice = new ArrayList<>();
  private List<ZohoBooks> zbooks = new ArrayList<>();
  private List<ContactCustomField> cField = new ArrayList<>();

  /**
   * Does not store dbH, so dbHelper stays unset. Callers that need the industry or lead getters
   * must also call setDbHelper.
   */
  public Contact(DatabaseHelper dbH) {
  }

  /**
   * Removes the name, the listed child records, the campaign and the image files, then the contact
   * row last. Child lists come through the getters, so on a loaded contact this is where the
   * collections get read. An SQLException at any step skips every later step and is only printed,
   * so the caller gets no failure signal.
   */
  public void delete(DatabaseHelper dbH, StorageUtils storageUtils) {
    try {
      getName().delete(dbH);
      for (Address adr : getAddress()) {
        adr.delete(dbH);
      }
      for (Email e : getEmail()) {
        e.delete(dbH);
      }
      for (Phone po : getPhone()) {
        po.delete(dbH);
      }
      for (Job j : getJob()) {
        j.delete(dbH);
      }
      for (Company c : getCompany()) {
        c.delete(dbH);
      }
      for (Social s : getSocial()) {
        s.delete(dbH);
      }
      for (Website w : getWebsite()) {
        w.delete(dbH);
      }
      for (ZohoInvoice i : getZohoInvoice()) {
        i.delete(dbH);
      }
      for (ZohoBooks b : getZohoBooks()) {
        b.delete(dbH);
      }
      for (Task nt : getTasks()) {
        nt.delete(dbH);
      }
      for (Note n : getNotes()) {
        n.delete(dbH);
      }
      Campaign campaign = getCampaign();
      if (campaign != null) {
        campaign.delete(dbH);
      }
      // A thumbnail also has a square version, so both files are removed for the same path.
      if (!TextUtils.isEmpty(getContactThumbImagePath())) {
        storageUtils.deleteImage(getContactThumbImagePath());
        storageUtils.deleteSquareThumb(getContactThumbImagePath());
      }
      if (!TextUtils.isEmpty(getCardFrontImagePath())) {
        storageUtils.deleteImage(getCardFrontImagePath());
      }
      if (!TextUtils.isEmpty(getCardBackImagePath())) {
        storageUtils.deleteImage(getCardBackImagePath());
      }
      // Runs last, so the contact row is removed only after its children and files are gone.
      dbH.getContactDao().delete(this);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies d_account into the list only while the list is empty, so edits made to a non-empty list
   * are kept. For example, a loaded contact with two accounts returns a list of two. If that list
   * is later emptied, the next call copies both accounts from the collection again, as long as
   * d_account is not null.
   */
  public List<Account> getAccount() {
    if (this.account == null) {
      this.account = new ArrayList<Account>();
    }

    if (this.account.size() == 0 && d_account != null) {
      for (Account p : d_account) {
        this.account.add(p);
      }
    }

    return this.account;
  }

  public List<Address> getAddress() {
    if (this.address == null) {
      this.address = new ArrayList<Address>();
    }

    if (this.address.size() == 0 && d_address != null) {
      for (Address p : d_address) {
        this.address.add(p);
      }
    }

    return this.address;
  }

  public String getBackCardAttachmentId() {
    return backCardAttachmentId;
  }

  /**
   * Reverses setBackCardSavedServices by splitting the stored string at each comma, so "a,b" gives
   * [a, b]. split drops trailing empty entries. The returned list is fixed-size, so add or remove
   * on it throws. null means the value was never set.
   */
  public List<String> getBackCardSavedServices() {
    if (backCardSavedServices == null) {
      return null;
    }
    return Arrays.asList(backCardSavedServices.split("[,]"));
  }

  public Long getBiginOrgId() {
    return biginOrgId;
  }

  public int getCRMPlatformType() {
    return crmPlatformType;
  }

  public int getCRMType() {
    return crmType;
  }

  public Campaign getCampaign() {
    return campaign;
  }

  public int getCampaignStatus() {
    return campaignStatus;
  }

  public String getCardAsText() {
    return cardAsText;
  }

  public String getCardBackImagePath() {
    return cardBackImagePath;
  }

  public String getCardFrontImagePath() {
    return cardFrontImagePath;
  }

  public int getCid() {
    return cid;
  }

  public List<Company> getCompany() {
    if (this.company == null) {
      this.company = new ArrayList<Company>();
    }

    if (this.company.size() == 0 && d_company != null) {
      for (Company p : d_company) {
        this.company.add(p);
      }
    }

    return this.company;
  }

  /**
   * Skips companies whose name is null or empty, so the result can be shorter than getCompany().
   */
  public List<String> getCompanyAsStringList() {
    List<String> companyName = new ArrayList<>();
    for (Company c : getCompany()) {
      if (c.getName() != null && !c.getName().isEmpty()) {
        companyName.add(c.getName());
      }
    }
    return companyName;
  }

  public String getContactName() {
    return contactName;
  }

  public String getContactThumbImagePath() {
    return contactThumbImagePath;
  }

  /**
   * Uses the same fill-once-while-empty rule as getAccount, working on cField and d_cField.
   */
  public List<ContactCustomField> getCustomField() {
    if (cField == null) {
      cField = new ArrayList<ContactCustomField>();
    }

    if (cField.size() == 0 && d_cField != null) {
      for (ContactCustomField p : d_cField) {
        cField.add(p);
      }
    }
    return cField;
  }

  public DatabaseHelper getDbHelper() {
    return dbHelper;
  }

  public List<Email> getEmail() {
    if (this.email == null) {
      this.email = new ArrayList<Email>();
    }

    if (this.email.size() == 0 && d_email != null) {
      for (Email p : d_email) {
        this.email.add(p);
      }
    }

    return this.email;
  }

  /**
   * Skips null or empty addresses and keeps the order of getEmail().
   */
  public List<String> getEmailAsStringList() {
    List<String> emailId = new ArrayList<>();
    for (Email e : getEmail()) {
      if (e.getEmail() != null && !e.getEmail().isEmpty()) {
        emailId.add(e.getEmail());
      }
    }
    return emailId;
  }

  /**
   * Keeps phones with category 1, in list order. Numbers are added without a null check.
   */
  public List<String> getFaxAsStringList() {
    List<String> faxno = new ArrayList<>();
    for (Phone ph : getPhone()) {
      if (ph.getCategory() == 1) {
        faxno.add(ph.getPhone());
      }
    }
    return faxno;
  }

  public String getFrontCardAttachmentId() {
    return frontCardAttachmentId;
  }

  public List<String> getFrontCardSavedServices() {
    if (frontCardSavedServices == null) {
      return null;
    }
    return Arrays.asList(frontCardSavedServices.split("[,]"));
  }

  /**
   * On the first call, looks up the industry by the stored industryId and caches it. If no row
   * matches, queryForId gives null, so the lookup runs again on the next call.
   */
  public Industry getIndustry() {
    if (industry == null) {
      industry = getDbHelper().getIndustryDao().queryForId(industryId);
    }
    return industry;
  }

  /**
   * Unlike the other list getters, this reads the collection at most once per object.
   */
  public List<Job> getJob() {
    if (this.job == null) {
      this.job = new ArrayList<Job>();
    }

    if (this.job.size() == 0 && d_job != null) {
      for (Job p : d_job) {
        this.job.add(p);
      }
      d_job = null; // read once: the list's jobs are then decrypted in place, and a list emptied later stays empty
    }

    return this.job;
  }

  /**
   * Skips null or empty job titles and keeps the order of getJob().
   */
  public List<String> getJobAsStringList() {
    List<String> jobt = new ArrayList<>();
    for (Job j : getJob()) {
      if (j.getJob() != null && !j.getJob().isEmpty()) {
        jobt.add(j.getJob());
      }
    }
    return jobt;
  }

  /**
   * Cached after the first lookup by leadOwnerId, just as getIndustry does. Needs dbHelper to be
   * set.
   */
  public LeadOwner getLeadOwner() {
    if (leadOwner == null) {
      leadOwner = getDbHelper().getLeadOwnerDao().queryForId(leadOwnerId);
    }
    return leadOwner;
  }

  public LeadSource getLeadSource() {
    if (leadSource == null) {
      leadSource = getDbHelper().getLeadSourceDao().queryForId(leadSourceId);
    }
    return leadSource;
  }

  public LeadStatus getLeadStatus() {
    if (leadStatus == null) {
      leadStatus = getDbHelper().getLeadStatusDao().queryForId(leadStatusId);
    }
    return leadStatus;
  }

  /**
   * Reads the email field directly instead of calling getEmail(). On a loaded contact it therefore
   * sees only what an earlier getEmail or setEmail put there. Entries marked deleted are left out,
   * and a null list gives an empty result.
   */
  public List<Email> getLiveEmail() {
    List<Email> em = new ArrayList<>();
    if (email != null) {
      for (Email e : email) {
        if (!e.isDeleted()) {
          em.add(e);
        }
      }
    }
    return em;
  }

  /**
   * Categories 2 and 3 both count here. Each matching number appears once, in list order.
   */
  public List<String> getMobileAsStringList() {
    List<String> mobileno = new ArrayList<>();
    for (Phone ph : getPhone()) {
      if (ph.getCategory() == 2 || ph.getCategory() == 3) {
        mobileno.add(ph.getPhone());
      }
    }
    return mobileno;
  }

  /**
   * Never returns null. When no name is set, it creates a new, unsaved Name and keeps it on this
   * contact.
   */
  public Name getName() {
    if (name == null) {
      name = new Name();
    }
    return name;
  }

  public List<Note> getNotes() {
    if (notes == null) {
      this.notes = new ArrayList<Note>();
    }

    if (notes.size() == 0 && d_note != null) {
      for (Note p : d_note) {
        notes.add(p);
      }
    }

    return notes;
  }

  public Long getOrgId() {
    return orgId;
  }

  public String getOriginalFrontCardPath() {
    return originalFrontCardPath;
  }

  public List<Phone> getPhone() {
    if (this.phone == null) {
      this.phone = new ArrayList<Phone>();
    }

    if (this.phone.size() == 0 && d_phone != null) {
      for (Phone p : d_phone) {
        this.phone.add(p);
      }
    }

    return this.phone;
  }

  /**
   * Keeps only category 0. The fax and mobile lists take categories 1, 2 and 3.
   */
  public List<String> getPhoneAsStringList() {
    List<String> phonenos = new ArrayList<>();
    for (Phone po : getPhone()) {
      if (po.getCategory() == 0) {
        phonenos.add(po.getPhone());
      }
    }
    return phonenos;
  }

  /**
   * Splits the same way as getBackCardSavedServices and returns null when photoSavedServices was
   * never set.
   */
  public List<String> getPhotoSavedServices() {
    if (photoSavedServices == null) {
      return null;
    }
    return Arrays.asList(photoSavedServices.split("[,]"));
  }

  public String getRawContactId() {
    return rawcontactid;
  }

  public String getRid() {
    return rid;
  }

  public int getSFCRMType() {
    return sfcrmType;
  }

  public List<Social> getSocial() {
    if (this.social == null) {
      this.social = new ArrayList<Social>();
    }

    if (this.social.size() == 0 && d_social != null) {
      for (Social p : d_social) {
        this.social.add(p);
      }
    }

    return this.social;
  }

  /**
   * Adds every uid, including null or empty ones, unlike the company and email lists.
   */
  public List<String> getSocialAsStringList() {
    List<String> socialmedia = new ArrayList<>();
    for (Social s : getSocial()) {
      socialmedia.add(s.getUid());
    }
    return socialmedia;
  }

  public long getSyncAlert() {
    return reserved2;
  }

  public List<SyncError> getSyncError() {
    if (syncerror == null) {
      this.syncerror = new ArrayList<SyncError>();
    }

    if (syncerror.size() == 0 && e_syncerror != null) {
      for (SyncError p : e_syncerror) {
        syncerror.add(p);
      }
    }

    return syncerror;
  }

  public List<Task> getTasks() {
    if (tasks == null) {
      this.tasks = new ArrayList<Task>();
    }

    if (tasks.size() == 0 && d_task != null) {
      for (Task p : d_task) {
        tasks.add(p);
      }
    }

    return tasks;
  }

  public List<Website> getWebsite() {
    if (this.website == null) {
      this.website = new ArrayList<Website>();
    }

    if (this.website.size() == 0 && d_website != null) {
      for (Website p : d_website) {
        this.website.add(p);
      }
    }

    return this.website;
  }

  /**
   * Adds every site without filtering, so a null site appears as a null entry.
   */
  public List<String> getWebsiteAsStringList() {
    List<String> site = new ArrayList<>();
    for (Website w : getWebsite()) {
      site.add(w.getSite());
    }
    return site;
  }

  public List<ZohoBooks> getZohoBooks() {
    if (zbooks == null) {
      this.zbooks = new ArrayList<ZohoBooks>();
    }

    if (zbooks.size() == 0 && d_zohobooks != null) {
      for (ZohoBooks p : d_zohobooks) {
        zbooks.add(p);
      }
    }
    return zbooks;
  }

  public List<ZohoInvoice> getZohoInvoice() {
    if (zinvoice == null) {
      this.zinvoice = new ArrayList<ZohoInvoice>();
    }

    if (zinvoice.size() == 0 && d_zohoinvoice != null) {
      for (ZohoInvoice p : d_zohoinvoice) {
        zinvoice.add(p);
      }
    }
    return zinvoice;
  }

  public boolean isBigin() {
    return bigin;
  }

  public boolean isCampaignSynced() {
    return campaignSynced;
  }

  public boolean isCardSynced() {
    return cardsynced;
  }

  public boolean isContactManager() {
    return contactManager;
  }

  public boolean isPhotoSynced() {
    return photoSynced;
  }

  public boolean isSynced() {
    return synced;
  }

  public boolean isZohoContacts() {
    return zohoContacts;
  }

  /**
   * createOrUpdate inserts when cid is still 0 and updates the row with the same cid otherwise.
   * After an insert, ORMLite writes the new id back into cid. Only this row and its foreign id
   * columns are written; child lists are not saved here. A failure is printed, not thrown.
   */
  public void save(DatabaseHelper dbH) {
    try {
      dbH.getContactDao().createOrUpdate(this);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public void setAddress(List<Address> address) {
    this.address = address;
  }

  public void setBackCardAttachmentId(String backCardAttachmentId) {
    this.backCardAttachmentId = backCardAttachmentId;
  }

  /**
   * Joins the list with commas, so ["a","b"] is stored as "a,b". An entry that itself contains a
   * comma comes back from the getter as two entries.
   */
  public void setBackCardSavedServices(List<String> services) {
    this.backCardSavedServices = TextUtils.join(",", services);
  }

  public void setBigin(boolean bigin) {
    this.bigin = bigin;
  }

  public void setBiginOrgId(Long biginOrgId) {
    this.biginOrgId = biginOrgId;
  }

  public void setCRMPlatformType(int type) {
    this.crmPlatformType = type;
  }

  public void setCRMType(int type) {
    this.crmType = type;
  }

  public void setCampaign(Campaign campaign) {
    this.campaign = campaign;
  }

  public void setCampaignStatus(int status) {
    this.campaignStatus = status;
  }

  public void setCampaignSynced(boolean campaignSynced) {
    this.campaignSynced = campaignSynced;
  }

  public void setCardAsText(String cardAsText) {
    this.cardAsText = cardAsText;
  }

  public void setCardBackImagePath(String path) {
    this.cardBackImagePath = path;
  }

  public void setCardFrontImagePath(String path) {
    this.cardFrontImagePath = path;
  }

  public void setCardSynced(boolean cardsynced) {
    this.cardsynced = cardsynced;
  }

  public void setCompany(List<Company> company) {
    this.company = company;
  }

  public void setContactManager(boolean manager) {
    this.contactManager = manager;
  }

  public void setContactName(String contactName) {
    this.contactName = contactName;
  }

  public void setContactOwner(String contactOwner) {
    this.contactOwner = contactOwner;
  }

  public void setContactThumbImagePath(String path) {
    this.contactThumbImagePath = path;
  }

  public void setCustomField(List<ContactCustomField> cField) {
    this.cField = cField;
  }

  public void setDbHelper(DatabaseHelper dbHelper) {
    this.dbHelper = dbHelper;
  }

  public void setEmail(List<Email> email) {
    this.email = email;
  }

  public void setFrontCardAttachmentId(String frontCardAttachmentId) {
    this.frontCardAttachmentId = frontCardAttachmentId;
  }

  public void setFrontCardSavedServices(List<String> services) {
    this.frontCardSavedServices = TextUtils.join(",", services);
  }

  /**
   * Sets both the object and the stored id so that getIndustry and the saved column agree. A null
   * argument throws NullPointerException at getId.
   */
  public void setIndustry(Industry industry) {
    this.industry = industry;
    this.industryId = industry.getId();
  }

  public void setJob(List<Job> job) {
    this.job = job;
  }

  /**
   * Keeps leadOwner and leadOwnerId in step, as setIndustry does. The argument must not be null.
   */
  public void setLeadOwner(LeadOwner leadOwner) {
    this.leadOwner = leadOwner;
    this.leadOwnerId = leadOwner.getId();
  }

  public void setLeadSource(LeadSource leadSource) {
    this.leadSource = leadSource;
    this.leadSourceId = leadSource.getId();
  }

  public void setLeadStatus(LeadStatus leadStatus) {
    this.leadStatus = leadStatus;
    this.leadStatusId = leadStatus.getId();
  }

  public void setName(Name sName) {
    this.name = sName;
  }

  public void setOrgId(Long orgId) {
    this.orgId = orgId;
  }

  public void setOriginalFrontCardPath(String originalFrontCardPath) {
    this.originalFrontCardPath = originalFrontCardPath;
  }

  public void setPhone(List<Phone> phone) {
    this.phone = phone;
  }

  public void setPhotoSavedServices(List<String> services) {
    this.photoSavedServices = TextUtils.join(",", services);
  }

  public void setPhotoSynced(boolean photosynced) {
    this.photoSynced = photosynced;
  }

  public void setRawContactId(String id) {
    this.rawcontactid = id;
  }

  public void setRecordSynced(boolean synced) {
    this.recordsynced = synced;
  }

  public void setRid(String rid) {
    this.rid = rid;
  }

  public void setSFCRMType(int type) {
    this.sfcrmType = type;
  }

  public void setSocial(List<Social> social) {
    this.social = social;
  }

  /**
   * Stores the value in reserved2, which getSyncAlert returns.
   */
  public void setSyncAlert(long synca) {
    this.reserved2 = synca;
  }

  public void setSyncError(List<SyncError> errors) {
    this.syncerror = errors;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  /**
   * Sets the flag that toBeSynced() returns. It takes effect in the database only after save or
   * update.
   */
  public void setToBeSynced(boolean toBeSynced) {
    this.tobesynced = toBeSynced;
  }

  public void setWebsite(List<Website> website) {
    this.website = website;
  }

  public void setZohoContacts(boolean zohoContacts) {
    this.zohoContacts = zohoContacts;
  }

  public boolean toBeSynced() {
    return tobesynced;
  }

  /**
   * Updates the row whose id matches cid. For a contact that was never saved, no row matches, so
   * nothing changes. A failure is printed, not thrown.
   */
  public void update(DatabaseHelper dbH) {
    try {
      dbH.getContactDao().update(this);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  // no-arg constructor used by ORMLite
  public Contact() {}
}
