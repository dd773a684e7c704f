/*
 * Models the contact fields read from a card as a flat list of items. Each item carries a numeric
 * type code fixed by its subclass constructor, a caller-chosen subtype and one string value.
 * Whoever fills the card appends items to the public list. Readers switch on getType() and cast to
 * the subclass to reach extra fields such as name parts, company details or address parts.
 */
package com.pelrofen.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields the card engine read from a card, as typed items: 1 name, 2 e-mail, 3 phone,
 * 4 company, 5 address, 6 web, 7 IM, 8 event, 9 social network.
 */
public class ContactInfo {

    /**
     * Public and mutable: entries keep the order in which they were appended, and the list starts
     * empty, never null.
     */
    public final List<ContactItem> items = new ArrayList<>();

    /**
     * Base item: type and subType are plain ints with no range check, so any value passes through,
     * and value may be null (NameItem passes null).
     */
    public static class ContactItem {
        private final int type;
        private final int subType;
        private final String value;

        public ContactItem(int type, int subType, String value) {
            this.type = type;
            this.subType = subType;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public int getSubType() {
            return subType;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Always type 1 with subtype 0 and a null value, so code reading getValue() for a name gets
     * null; the name parts sit in the public, mutable fields below.
     */
    public static class NameItem extends ContactItem {
        public String firstName;
        public String lastName;
        public String middleName;

        public NameItem(String firstName, String lastName, String middleName) {
            super(1, 0, null);
            this.firstName = firstName;
            this.lastName = lastName;
            this.middleName = middleName;
        }
    }

    public static class EmailItem extends ContactItem {
        public EmailItem(int subType, String value) {
            super(2, subType, value);
        }
    }

    public static class PhoneItem extends ContactItem {
        public PhoneItem(int subType, String value) {
            super(3, subType, value);
        }
    }

    /**
     * Type 4 with subtype 0; the company string doubles as the item's value, so getValue() and
     * getCompany() return the same reference.
     */
    public static class CompanyItem extends ContactItem {
        private final String company;
        private final String department;
        private final String title;

        public CompanyItem(String company, String department, String title) {
            super(4, 0, company);
            this.company = company;
            this.department = department;
            this.title = title;
        }

        public String getCompany() {
            return company;
        }

        public String getDepartment() {
            return department;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Type 5; the full address string is the value (getAddress() reads it back through
     * getValue()), while the parts are stored separately and never checked against it.
     */
    public static class AddressItem extends ContactItem {
        private final String street, city, province, country, postCode;

        public AddressItem(int subType, String address, String street, String city, String province, String country, String postCode) {
            super(5, subType, address);
            this.street = street;
            this.city = city;
            this.province = province;
            this.country = country;
            this.postCode = postCode;
        }

        public String getAddress() {
            return getValue();
        }

        public String getStreet() {
            return street;
        }

        public String getCity() {
            return city;
        }

        public String getProvince() {
            return province;
        }

        public String getCountry() {
            return country;
        }

        public String getPostCode() {
            return postCode;
        }
    }

    /**
     * This kind and the ones after it differ only in the fixed type code they pass up (6 to 9);
     * subType comes from the caller.
     */
    public static class WebItem extends ContactItem {
        public WebItem(int subType, String value) {
            super(6, subType, value);
        }
    }

    public static class IMItem extends ContactItem {
        public IMItem(int subType, String value) {
            super(7, subType, value);
        }
    }

    public static class EventItem extends ContactItem {
        public EventItem(int subType, String value) {
            super(8, subType, value);
        }
    }

    public static class SNSItem extends ContactItem {
        public SNSItem(int subType, String value) {
            super(9, subType, value);
        }
    }
}
