/*
 * Turns scanner output (BCRContact) into the app's Contact model, merges a scanned back side into
 * an existing contact, and writes a contact with its child records to the database.
 * parseAndCreateContact builds a new Contact from the front side. It keeps only entries that carry
 * data and numbers emails, phones and websites in scan order. updateBackSideCardDetails adds
 * back-side entries to an existing contact, skipping repeats. saveContact saves the name and
 * campaign, then the contact, then each child list along with the contact. Card images are copied
 * with StorageUtils.copyFileToBCRDir, and the scanner's own path is kept if the copy throws.
 */
package com.zoho.bcr.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zoho.bcr.data.Account;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.ZohoBooks;
import com.zoho.bcr.data.ZohoInvoice;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.scanner.model.Address;
import com.zoho.scanner.model.BCRContact;
import com.zoho.scanner.model.Company;
import com.zoho.scanner.model.Email;
import com.zoho.scanner.model.Job;
import com.zoho.scanner.model.Name;
import com.zoho.scanner.model.Phone;
import com.zoho.scanner.model.Social;
import com.zoho.scanner.model.Website;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

public class CardProcessHelper {

    /**
     * Passed to every model save and delete call and to each new Contact.
     */
    private DatabaseHelper dbHelper;
    private Context context;
    /**
     * Built from the context in the constructor; used only to copy card image files.
     */
    private StorageUtils storageUtils;

    public CardProcessHelper(DatabaseHelper dbHelper, Context context) {
        this.dbHelper = dbHelper;
        this.context = context;
        this.storageUtils = new StorageUtils(context);
    }

    /**
     * Drops null and empty entries and hands the rest to StringUtils.join with a comma separator;
     * a null or empty list returns "" without calling join.
     */
    private String buildCardText(List<String> textList){
        if(textList == null || textList.isEmpty()){
            return "";
        }
        
        List<String> nonEmptyTextList = new ArrayList<String>();
        for (String text : textList) {
            if(!TextUtils.isEmpty(text)){
                nonEmptyTextList.add(text);
            }
        }
        
        return StringUtils.join(",", nonEmptyTextList);
    }

    /**
     * Case-insensitive match of companyName against the scanned names, skipping null companies and
     * null names; true on the first match. companyList must be non-null, which the caller checks.
     */
    private boolean checkForRepeatedCompanyName(List<Company> companyList, String companyName){
        for(int k=0; k< companyList.size(); k++){
            if(companyList.get(k) == null || companyList.get(k).getName() == null)
                continue;
            if(companyList.get(k).getName().equalsIgnoreCase(companyName))
                return true;
        }
        return false;
    }
    
    /**
     * Concatenates every job's department with no separator, so departments "Sales" and "IT" give
     * "SalesIT".
     */
    private String convertDepartmentListToString(List<Job> jobList){
        StringBuilder sb = new StringBuilder();
        for(int i=0; i < jobList.size(); i++){
            sb.append(jobList.get(i).getDepartment());
        }
        return sb.toString();
    }

    /**
     * Concatenates job titles the same way; the result is compared as one string against each
     * existing job title.
     */
    private String convertJobListToString(List<Job> jobList){
        StringBuilder sb = new StringBuilder();
        for(int i=0; i < jobList.size(); i++){
            sb.append(jobList.get(i).getJobTitle());
        }
        return sb.toString();
    }

    /**
     * These hasScanner checks decide which scanned entries are kept: each is false for null and
     * true only when at least one of the listed fields is non-empty.
     */
    private boolean hasScannerAddressData(Address address){
        return (address != null &&
                (!TextUtils.isEmpty(address.getCity()) || !TextUtils.isEmpty(address.getCountry())
                        || !TextUtils.isEmpty(address.getState()) || !TextUtils.isEmpty(address.getStreet()) ||
                        !TextUtils.isEmpty(address.getZipCode())));
    }

    private boolean hasScannerCompanyData(Company company){
        return (company != null && !TextUtils.isEmpty(company.getName()));
    }

    private boolean hasScannerEmailData(Email email){
        return (email != null && !TextUtils.isEmpty(email.getEmail()));
    }

    private boolean hasScannerJobData(Job job){
        return (job != null &&
                (!TextUtils.isEmpty(job.getJobTitle()) || !TextUtils.isEmpty(job.getDepartment())));
    }

    private boolean hasScannerNameData(Name name){
        return (name != null &&
                (!TextUtils.isEmpty(name.getFname()) || !TextUtils.isEmpty(name.getLname()) ||
                        !TextUtils.isEmpty(name.getMname()) || !TextUtils.isEmpty(name.getTitle()) ||
                        !TextUtils.isEmpty(name.getDegree()) || !TextUtils.isEmpty(name.getNickName())));
    }

    private boolean hasScannerPhoneData(Phone phone){
        return ( phone != null && !TextUtils.isEmpty(phone.getPhone()));
    }


    private boolean hasScannerSocialData(Social social){
        // Requires site code 1 and a non-empty uid, which lets callers trim the uid without a null
        // check.
        return (social != null && social.getSite() == 1 && !TextUtils.isEmpty(social.getUid()));
    }

    private boolean hasScannerWebsiteData(Website website){
        return (website != null && (!TextUtils.isEmpty(website.getSite())));
    }
    
    /**
     * Returns the first scanned address with any non-empty field, converted to the model, or null
     * if none has data. bcrContact and its address list must be non-null here.
     */
    public com.zoho.bcr.data.Address getBackSideCardAddress(BCRContact bcrContact){
        for(int i=0; i< bcrContact.getAddress().size(); i++){
            Address scannerAddress = bcrContact.getAddress().get(i);
            if(hasScannerAddressData(scannerAddress)){
                return new com.zoho.bcr.data.Address(scannerAddress);
            }
        }
        return null;
    }

    /**
     * Null when bcrContact is null or none of its name parts is non-empty.
     */
    public com.zoho.bcr.data.Name getBackSideCardName(BCRContact bcrContact){
        if(bcrContact != null && hasScannerNameData(bcrContact.getName())){
            return new com.zoho.bcr.data.Name(bcrContact.getName());
        }
        return null;
    }
    
    /**
     * Every list getter on bcrContact is read without a null check, so each must return a list.
     */
    public Contact parseAndCreateContact(BCRContact bcrContact){
        Contact contact = new Contact(dbHelper);
        
        for(int i=0; i< bcrContact.getAddress().size(); i++){
            Address scannerAddress = bcrContact.getAddress().get(i);
            if(hasScannerAddressData(scannerAddress)){
                // Inserting at index 0 reverses scan order, so the first scanned address with data
                // ends up last.
                contact.getAddress().add(0, new com.zoho.bcr.data.Address(scannerAddress));
            }
        }

        for(int i=0; i< bcrContact.getCompany().size(); i++){
            Company scannerCompany = bcrContact.getCompany().get(i);
            if(hasScannerCompanyData(scannerCompany)){
                contact.getCompany().add(new com.zoho.bcr.data.Company(scannerCompany));
            }
        }

        // Ids count only kept emails, so scanned [a, empty, b] gives a id 0 and b id 1; phones and
        // websites are numbered the same way.
        int prefEmailId = 0;
        for(int i=0; i< bcrContact.getEmail().size(); i++){
            Email scannerEmail = bcrContact.getEmail().get(i);
            if(hasScannerEmailData(scannerEmail)){
                contact.getEmail().add(new com.zoho.bcr.data.Email(scannerEmail, prefEmailId));
                prefEmailId++;
            }
        }

        int prefPhoneId = 0;
        for(int i=0; i< bcrContact.getPhone().size(); i++){
            Phone scannerPhone = bcrContact.getPhone().get(i);
            if(hasScannerPhoneData(scannerPhone)){
                contact.getPhone().add(new com.zoho.bcr.data.Phone(scannerPhone, prefPhoneId));
                prefPhoneId++;
            }
        }

        for(int i=0; i< bcrContact.getJob().size(); i++){
            Job scannerJob = bcrContact.getJob().get(i);
            if(hasScannerJobData(scannerJob)){
                contact.getJob().add(new com.zoho.bcr.data.Job(scannerJob));
            }
        }

        // saveContact calls getName().save without a null check, so a Name is always set here,
        // empty when the scan has no name data.
        if(hasScannerNameData(bcrContact.getName())){
            contact.setName(new com.zoho.bcr.data.Name(bcrContact.getName()));
        }else{
            contact.setName(new com.zoho.bcr.data.Name());
        }

        for(int i=0; i< bcrContact.getSocial().size(); i++){
            Social scannerSocial = bcrContact.getSocial().get(i);
            if(hasScannerSocialData(scannerSocial)){
                contact.getSocial().add(new com.zoho.bcr.data.Social(scannerSocial.getUid().trim(), "Twitter"));
            }
        }

        int prefUrlId = 0;
        for(int i=0; i< bcrContact.getWebsite().size(); i++){
            Website scannerWebsite = bcrContact.getWebsite().get(i);
            if(hasScannerWebsiteData(scannerWebsite)){
                contact.getWebsite().add(new com.zoho.bcr.data.Website(scannerWebsite, prefUrlId));
                prefUrlId++;
            }
        }

        // On IOException the scanner's path is stored instead, so the contact still points at an
        // image.
        if(!TextUtils.isEmpty(bcrContact.getImgPath())){
            try {
                contact.setCardFrontImagePath(storageUtils.copyFileToBCRDir(bcrContact.getImgPath()));
            } catch (IOException e) {
                contact.setCardFrontImagePath(bcrContact.getImgPath());
                e.printStackTrace();
            }
        }
        
        contact.setCardAsText(buildCardText(bcrContact.getCardTextList()));
        return contact;
    }

    /**
     * Persists a contact built or merged above, or edited elsewhere. Deleted entries are removed
     * instead of saved. For companies, accounts, emails, jobs and websites, order counts only kept
     * entries, so [A, deleted B, C] gives A order 0 and C order 1. Addresses, socials, invoices
     * and books are saved with no deleted check.
     */
    public void saveContact(Contact contact)
    {
        Log.d("saveContact","CardProcessHelper");
        // Any save marks the contact as needing sync again.
        contact.setSynced(false);
        
        // Name and campaign are written before the contact row; every child list is written after
        // it and receives the contact.
        contact.getName().save(dbHelper);
        if(contact.getCampaign() != null){
            contact.getCampaign().save(dbHelper);
        }

        contact.save(dbHelper);

        for(com.zoho.bcr.data.Address address : contact.getAddress()) {
            address.save(dbHelper, contact);
        }

        int order = 0;
        for(com.zoho.bcr.data.Company company : contact.getCompany()) {
            if(company.isDeleted()){
                company.delete(dbHelper);
            } else {
                company.setOrder(order);
                order++;
                company.save(dbHelper, contact);
            }
        }

        order = 0;
        for(Account account : contact.getAccount()){
            if(account.isDeleted()){
                account.delete(dbHelper);
            }else{
                account.setOrder(order);
                order++;
                account.save(dbHelper,contact);
            }
        }

        order = 0;
        for(com.zoho.bcr.data.Email email : contact.getEmail()) {
            if(email.isDeleted()){
                email.delete(dbHelper);
            } else {
                email.setOrder(order);
                order++;
                email.save(dbHelper, contact);
            }
        }

        // Custom fields get no order and keep whatever they already hold.
        for(ContactCustomField cField : contact.getCustomField()){
            if(cField.isDeleted()){
                cField.delete(dbHelper);
            }else{
                cField.save(dbHelper,contact);
            }
        }

        order = 0;
        for(com.zoho.bcr.data.Job job : contact.getJob()) {
            if(job.isDeleted()){
                job.delete(dbHelper);
            } else {
                job.setOrder(order);
                order++;
                job.save(dbHelper, contact);
            }
        }

        // Phones get no order here and keep the pref id given when they were created.
        for(com.zoho.bcr.data.Phone phone : contact.getPhone()) {
            if(phone.isDeleted()){
                phone.delete(dbHelper);
            } else {
                phone.save(dbHelper, contact);
            }
        }
        
        for(com.zoho.bcr.data.Social social : contact.getSocial()) {
            social.save(dbHelper, contact);
        }

        order = 0;
        for(com.zoho.bcr.data.Website website : contact.getWebsite()) {
            if(website.isDeleted()){
                website.delete(dbHelper);
            } else {
                website.setOrder(order);
                order++;
                website.save(dbHelper, contact);
            }
        }

        for(ZohoInvoice invoice : contact.getZohoInvoice()) {
            invoice.save(dbHelper, contact);
        }

        for(ZohoBooks books : contact.getZohoBooks()) {
            books.save(dbHelper, contact);
        }
    }

    /**
     * Merges the scanned back side into existingContact in place and returns the same object.
     * Companies and jobs are merged as a group: one existing match blocks every scanned entry.
     * Emails, phones and websites are merged one by one, skipping case-insensitive duplicates.
     * Socials are always appended, and the back image path and card text are replaced.
     */
    public Contact updateBackSideCardDetails(Contact existingContact, BCRContact scannedContact){

        // set when a scanned value repeats an existing one; reset for each scanned email, phone and website and for the jobs
        boolean repeatedData = false;
        List<Company> repeatingCompanies = new ArrayList<Company>();

        // The loop walks the original list while removing from this copy, which avoids
        // ConcurrentModificationException. Existing companies with empty names are dropped from
        // the list.
        ArrayList<com.zoho.bcr.data.Company> companies = new ArrayList<com.zoho.bcr.data.Company>(existingContact.getCompany());
        for(com.zoho.bcr.data.Company company : existingContact.getCompany()){
            String companyName = company.getName();
            if( (!TextUtils.isEmpty(companyName)) && (scannedContact.getCompany() != null)){
                if(checkForRepeatedCompanyName(scannedContact.getCompany(), companyName)){
                    repeatedData = true;
                }
            }else if(TextUtils.isEmpty(companyName)){
                companies.remove(company);
            }
        }
        existingContact.setCompany(companies);
        
        // Example: existing "Acme" and scanned ["ACME", "Beta"] set repeatedData, so neither
        // scanned company is added, not even "Beta". Scanned companies with a null name are
        // skipped.
        if(!repeatedData){
            if(scannedContact.getCompany() != null){
                for(Company c : scannedContact.getCompany()){
                    if(c.getName() == null)
                        continue;
                    com.zoho.bcr.data.Company company = new com.zoho.bcr.data.Company();
                    company.setName(c.getName());
                    existingContact.getCompany().add(company);
                }
            }
        }
        
        // Ids count only the emails added here, starting at 0, with no regard to the ids already
        // on existing emails.
        int prefEmailId = 0;
        for(Email email : scannedContact.getEmail()){
            repeatedData = false;
            for(com.zoho.bcr.data.Email existingEmail : existingContact.getEmail()){
                // Holds the existing contact's address; it is compared case-insensitively with the
                // scanned email.
                String scannedEmail = existingEmail.getEmail();
                if(scannedEmail != null && email != null && email.getEmail() != null)
                    if(scannedEmail.equalsIgnoreCase(email.getEmail())){
                        repeatedData = true;
                    }
            }
            // A scanned email is added unless it matches an existing one.
            if(!repeatedData){
                if(email != null){
                    existingContact.getEmail().add(new com.zoho.bcr.data.Email(email, prefEmailId));
                    prefEmailId ++;
                }
            }
        }
        
        
        int phonePrefId = 0;
        // Each scanned phone is compared with every existing phone number; only one that matches
        // none is added, with ids counted from 0 as for emails.
        for(Phone phone : scannedContact.getPhone()){
            repeatedData = false;
            for(com.zoho.bcr.data.Phone existingPhone : existingContact.getPhone()){
                String scannedPhone = existingPhone.getPhone();
                if(scannedPhone != null)
                    if(scannedPhone.equalsIgnoreCase(phone.getPhone())){
                        repeatedData = true;
                    }
            }
            if(!repeatedData){
                if(phone != null){
                    existingContact.getPhone().add(new com.zoho.bcr.data.Phone(phone, phonePrefId));
                    phonePrefId++;
                }
            }
        }

        
        // Websites follow the same rule, compared by site string, case-insensitively.
        int prefUrlId = 0;
        for(Website website : scannedContact.getWebsite()){
            repeatedData = false;
            for(com.zoho.bcr.data.Website existingWebsite : existingContact.getWebsite()){
                String scannedUrl = existingWebsite.getSite();
                if(scannedUrl != null)
                    if(scannedUrl.equalsIgnoreCase(website.getSite())){
                        repeatedData = true;
                    }
            }
            if(!repeatedData){
                if(website != null){
                    existingContact.getWebsite().add(new com.zoho.bcr.data.Website(website, prefUrlId));
                    prefUrlId ++;
                }
            }
        }

        // Existing jobs with empty titles are marked deleted, as the form marks an emptied title,
        // so that the save deletes their rows.
        ArrayList<com.zoho.bcr.data.Job> jobs = new ArrayList<com.zoho.bcr.data.Job>(existingContact.getJob());
        repeatedData = false;
        for(com.zoho.bcr.data.Job job : existingContact.getJob()){
            String jobTitle = job.getJob();
            if(scannedContact.getJob() != null){
                // Rebuilt for each existing job. Because titles are concatenated, scanned "CEO"
                // and "Founder" give "CEOFounder", which an existing "CEO" does not match.
                String scannedJobTitle = convertJobListToString(scannedContact.getJob());
                String scannedDepartment = convertDepartmentListToString(scannedContact.getJob());

                scannedJobTitle = TextUtils.isEmpty(scannedJobTitle) ? "" : scannedJobTitle;
                scannedDepartment = TextUtils.isEmpty(scannedDepartment) ? "" : scannedDepartment;
                if(!TextUtils.isEmpty(jobTitle) && !TextUtils.isEmpty(scannedJobTitle)
                    && jobTitle.equalsIgnoreCase(scannedJobTitle)){
                    repeatedData = true;
                } else if(TextUtils.isEmpty(jobTitle)){
                    job.setDeleted(true);
                }
            }
        }
        // The copy was taken before the loop but holds the same Job objects, so the deleted flags
        // set above carry over.
        existingContact.setJob(jobs);
        
        // As with companies, one matching existing title blocks all scanned jobs; otherwise each
        // scanned job with a title or department is appended.
        if(!repeatedData){
            if(scannedContact.getJob() != null){
                for(Job job : scannedContact.getJob()){
                    if(hasScannerJobData(job)){
                        existingContact.getJob().add(new com.zoho.bcr.data.Job(job));
                    }
                }
            }
        }
        
        // Appended with no duplicate check against existing socials.
        for(Social social : scannedContact.getSocial()){
            if(hasScannerSocialData(social)){
                existingContact.getSocial().add(new com.zoho.bcr.data.Social(social.getUid().trim(), "Twitter"));
            }
        }

        try {
            // The back image is copied like the front one; on IOException the scanned path is
            // stored as is.
            existingContact.setCardBackImagePath(storageUtils.copyFileToBCRDir(scannedContact.getImgPath()));
        } catch (IOException e) {
            existingContact.setCardBackImagePath(scannedContact.getImgPath());
            e.printStackTrace();
        }
        // Replaces the card text with the back side's text only, joined without the empty-entry
        // filtering of buildCardText.
        existingContact.setCardAsText(StringUtils.join(",", scannedContact.getCardTextList()));

        return existingContact;
    }
}
