/*
 * ORMLite entity for a contact's address, filled either from the scanner's address model or from
 * the database. City, country, state, street and zip are encrypted with KeyHelper in memory just
 * before each write and decrypted afterwards. Rows read straight from the DAO therefore hold
 * ciphertext until the caller runs decryptRequiredFields. getFullAddress builds one
 * comma-separated line from the parts. Persistence errors are printed and swallowed, not rethrown.
 */
package com.zoho.bcr.data;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.util.KeyHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@DatabaseTable(tableName = "Address")
public class Address {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * This foreign reference has no auto-refresh, so on a load ORMLite fills in only the rect's
     * id.
     */
    @DatabaseField(foreign = true)
    public PRect rect;

    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    @DatabaseField
    private String city;

    @DatabaseField
    private String country;

    @DatabaseField
    private String zipCode;

    @DatabaseField
    private String state;

    @DatabaseField
    private String street;

    /**
     * This field is not persisted; getFullAddress recomputes it on each call.
     */
    private String fullAddress;

    private com.zoho.scanner.model.Address bcrfieldaddress;

    public Address() {

    }

    public Address(com.zoho.scanner.model.Address address) {
        bcrfieldaddress = address;

        processAddressField(address);
    }
    
    /**
     * A null model leaves every field null. Country is copied only when it is non-empty. The other
     * parts are copied as they are, including nulls.
     */
    private void processAddressField(com.zoho.scanner.model.Address address) {
        if (address != null) {
            city = address.getCity();
            if (!TextUtils.isEmpty(address.getCountry())) {
                country = address.getCountry();
            }
            state = address.getState();
            street = address.getStreet();
            zipCode = address.getZipCode();
        }
    }

    /**
     * getCity and getCountry return "" for null. Their null checks therefore always pass, and a
     * missing city or country is encrypted and stored as an encrypted empty string instead of
     * null. If a call fails, the catch blocks stop at that field: earlier fields stay encrypted
     * and later ones stay plaintext.
     */
    private void encryptRequiredField(Context context){
        try {
            if(getCity() != null)
                setCity(KeyHelper.getInstance(context).encrypt(context, getCity()));
            if(getCountry() != null)
                setCountry(KeyHelper.getInstance(context).encrypt(context, getCountry()));
            if(getState() != null)
                setState(KeyHelper.getInstance(context).encrypt(context, getState()));
            if(getStreet() != null)
                setStreet(KeyHelper.getInstance(context).encrypt(context, getStreet()));
            if(getZipCode() != null)
                setZipCode(KeyHelper.getInstance(context).encrypt(context, getZipCode()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * This mirrors encryptRequiredField and must run on stored values exactly once. Running it on
     * plaintext, or twice, hands non-ciphertext to decrypt. A failure stops partway, just as in
     * encryption.
     */
    public void decryptRequiredFields(Context context){
        try {
            if(getCity() != null)
                setCity(KeyHelper.getInstance(context).decrypt(context, getCity()));
            if(getCountry() != null)
                setCountry(KeyHelper.getInstance(context).decrypt(context, getCountry()));
            if(getState() != null)
                setState(KeyHelper.getInstance(context).decrypt(context, getState()));
            if(getStreet() != null)
                setStreet(KeyHelper.getInstance(context).decrypt(context, getStreet()));
            if(getZipCode() != null)
                setZipCode(KeyHelper.getInstance(context).decrypt(context, getZipCode()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getCity() {
        return city != null ? city : "";
    }

    public String getCountry() {
        return country != null ? country : "";
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Parts are joined with commas, and the zip follows the state after a space. A missing zip
     * still adds a comma. One pass then collapses ",," into ",". For example, street "1 Main",
     * city "Pune" and country "IN" with no state or zip give "1 Main,Pune,,IN", which becomes "1
     * Main,Pune,IN". With state "MH" and zip "411" the result is "1 Main,Pune,MH 411,IN". Only a
     * country gives ",IN", because a leading comma is not removed.
     */
    public String getFullAddress() {
        fullAddress = "";
        if (street != null && !TextUtils.isEmpty(street) ) {
            fullAddress += street.trim() + ",";
        }
        if (city != null && !TextUtils.isEmpty(city) ) {
            fullAddress += city.trim() + ",";
        }
        if (state != null && !TextUtils.isEmpty(state) ) {
            fullAddress += state.trim();
        }
        if (zipCode != null && !TextUtils.isEmpty(zipCode) ) {
            fullAddress += " " + zipCode.trim() + ",";
        } else {
            fullAddress += ",";
        }
        if (country != null && !TextUtils.isEmpty(country) ) {
            fullAddress += country.trim();
        }

        fullAddress = fullAddress.replaceAll(",,", ",");

        return fullAddress;
    }

    /**
     * Encrypts in place, writes, then decrypts so the caller keeps plaintext. The decrypt step runs
     * even if the DAO throws.
     */
    public void save(DatabaseHelper databaseHelper, Contact contact) {
        this.contact = contact;
        try {
            encryptRequiredField(databaseHelper.getContext());
            try {
                databaseHelper.getAddressDao().createOrUpdate(this);
            } finally {
                decryptRequiredFields(databaseHelper.getContext());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same encrypt, write and decrypt sequence as save, but a DAO update changes only an
     * existing row with this id and never inserts.
     */
    public void update(DatabaseHelper databaseHelper) {
        try {
            encryptRequiredField(databaseHelper.getContext());
            try {
                databaseHelper.getAddressDao().update(this);
            } finally {
                decryptRequiredFields(databaseHelper.getContext());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void delete(DatabaseHelper databaseHelper) {
        try {
            databaseHelper.getAddressDao().delete(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
