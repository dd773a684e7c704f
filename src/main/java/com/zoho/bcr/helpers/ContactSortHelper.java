/*
 * Orders contacts by name: empty names first, then names starting with anything other than an
 * ASCII letter, then names starting with an ASCII letter. Names within a group are compared
 * case-insensitively.
 */
package com.zoho.bcr.helpers;

import android.text.TextUtils;

import com.zoho.bcr.data.Contact;

import java.util.Comparator;

public class ContactSortHelper implements Comparator<Contact> {

    @Override
    public int compare(Contact contactOne, Contact contactTwo) {

        String contactNameOne = contactOne.getContactName();
        String contactNameTwo = contactTwo.getContactName();

        if(TextUtils.isEmpty(contactNameOne)){
            return TextUtils.isEmpty(contactNameTwo) ? 0 : -1;
        }else if(TextUtils.isEmpty(contactNameTwo)){
            return 1;
        }else if(!isAlphabet(contactNameOne.charAt(0)) && !isAlphabet(contactNameTwo.charAt(0))){
            return contactNameOne.toLowerCase().compareTo(contactNameTwo.toLowerCase());
        }else if(isAlphabet(contactNameOne.charAt(0)) && isAlphabet(contactNameTwo.charAt(0))){
            return contactNameOne.toLowerCase().compareTo(contactNameTwo.toLowerCase());
        }else if(isAlphabet(contactNameOne.charAt(0))){
            return 1;
        }else if(isAlphabet(contactNameTwo.charAt(0))){
            return -1;
        }

        return 0;
    }

    /**
     * True only for ASCII A-Z and a-z; digits and accented letters count as non-letters.
     */
    public boolean isAlphabet(char c){
        return ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'));
    }
}
