/*
 * Turns recognition results into BCRContact objects from three sources: an AI service response,
 * the on-device engine's ContactInfo, and plain text. Both parseCard methods fill typed lists
 * (companies, jobs, emails, phones, websites, addresses, social ids) and a name. They also build a
 * flat cardTextList of the strings used and set the image path. Source type labels or subtype
 * codes are mapped to the contact model's numeric types by small switch helpers, where unknown
 * values fall to a default code. parseCardWithRegex only extracts emails and phone numbers from
 * raw text.
 */
package com.zoho.scanner.card.utils;

import com.pelrofen.sdk.ContactInfo;
import com.zoho.scanner.card.ai.model.AIAddress;
import com.zoho.scanner.card.ai.model.AIResponse;
import com.zoho.scanner.card.ai.model.AIResponseData;
import com.zoho.scanner.card.ai.model.PersonName;
import com.zoho.scanner.card.ai.model.PhoneNumber;
import com.zoho.scanner.card.ai.model.SocialMedia;
import com.zoho.scanner.model.Address;
import com.zoho.scanner.model.BCRContact;
import com.zoho.scanner.model.Company;
import com.zoho.scanner.model.Email;
import com.zoho.scanner.model.Job;
import com.zoho.scanner.model.Name;
import com.zoho.scanner.model.Phone;
import com.zoho.scanner.model.Social;
import com.zoho.scanner.model.Website;
import com.zoho.zlog.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * BusinessCardParser.java:
 * This is a utility class for parsing the AI response and local response and converting them to BCRContact.
 * */
public class BusinessCardParser {
    private static final String TAG = "ScanTracker";
    /*
     * utility method to add non null string to the list of strings
     * */
    private static void addToCardText(List<String> cardTextList, String text) {
        // Null and empty strings are skipped, so the list only gains non-empty values.
        if (text != null && !text.isEmpty()) {
            cardTextList.add(text);
        }
    }
    /*
     * Method to find the emails from the string and return the list of emails.
     * */
    public static ArrayList<Email> findEmails(String text) {
        // text must not be null. A match is only what the pattern accepts; for example "a.b@x"
        // matches with no dot after the "@".
        ArrayList<Email> emailList = new ArrayList<>();

        // Regular expression pattern for email validation
        String regex = "[a-zA-Z0-9_.+\\-]+@[a-zA-Z0-9.-]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            Email email = new Email();
            String foundEmail = text.substring(matcher.start(), matcher.end());
            email.setEmail(foundEmail);
            emailList.add(email);
        }

        return emailList;
    }
    /*
     * Method to find the phone numbers from the string and return the list of phone numbers.
     * */
    public static ArrayList<Phone> findPhoneNumbers(String text) {
        ArrayList<Phone> phoneNumberList = new ArrayList<>();
        // Regular expression pattern for phone number validation
        String regex = "(\\d{10})|(?:\\d{3}-){2}\\d{4}|\\(\\d{3}\\)\\d{3}-?\\d{4}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            Phone phoneNumber = new Phone();
            String foundPhoneNumber = text.substring(matcher.start(), matcher.end());
            phoneNumber.setPhone(foundPhoneNumber);
            phoneNumberList.add(phoneNumber);
        }
        return phoneNumberList;
    }

    /*
     * Method to convert the AI phone type to BCR phone type.
     * */
    private static int getAIPhoneType(String type) {
        // Matching ignores case, so "Mobile" and "CELL" both give 2; null and any unlisted label,
        // such as "other", give 5.
        if (type == null) {
            return 5;
        }
        switch (type.toLowerCase()) {
            case "home":
                return 1;
            case "mobile":
            case "cell":
                return 2;
            case "work":
                return 3;
            case "fax":
                return 4;
            default:
                return 5;
        }
    }
    /*
     * Method to convert the AI social type to BCR social type.
     * */
    private static int getAISocialType(String socialPlatform) {
        // Only "twitter" in any letter case gives 1; null or any other platform gives 2.
        if (socialPlatform != null && socialPlatform.equalsIgnoreCase("twitter")) {
            return 1;
        }
        return 2;
    }
    /*
     * Method to convert the local phone type to BCR phone type.
     * */
    private static int getPhoneType(int subType) {
        // Several engine subtypes collapse into one code: 1 and 12 give 1; 3, 10 and 17 give 3; 4,
        // 5 and 13 give 4. Any subtype not listed gives 5.
        switch (subType) {
            case 1:
            case 12:
                return 1;
            case 2:
                return 2;
            case 3:
            case 10:
            case 17:
                return 3;
            case 4:
            case 5:
            case 13:
                return 4;
            default:
                return 5;
        }
    }
    /*
     * Method to convert the local address type to BCR address type.
     * */
    private static int getAddressType(int subType) {
        // Only subtypes 1 and 2 keep their values; every other subtype gives 3.
        switch (subType) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }
    /*
     * Method to convert the local social type to BCR social type.
     * */
    private static int getSocialType(int subType) {
        // Subtype 2 is the only one mapped to 1.
        switch (subType) {
            case 2:
                return 1;
            default:
                return 2;
        }
    }
    /*
     * Method to convert the local web site type to BCR web site type.
     * */
    private static int getWebType(int subType) {
        // Subtype 4 gives 1 and 5 gives 2; all others give 3.
        switch (subType) {
            case 4:
                return 1;
            case 5:
                return 2;
            default:
                return 3;
        }
    }
    /*
     * Method to convert the local email type to BCR email type.
     * */
    private static int getEmailType(int subType) {
        // Subtypes 1 and 2 keep their values; all others give 3.
        switch (subType) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }
    /*
     * utility method to return the trimmed string
     * */
    private static String getStringTrim(String s) {
        return s != null ? s.trim() : s;
    }

    /*
     * Method to parse the AI response and convert it to BCR contact.
     * */
    public static BCRContact parseCard(AIResponse aiResponse, String imagePath) {
        // aiResponse must not be null, since getResponseData is called on it right away.
        Log.d(TAG, "Parsing AI response, imgPath=" + imagePath);
        BCRContact card = new BCRContact();
        List<String> cardTextList = new ArrayList<>();

        // 1. Handle the case where responseData is null
        if (aiResponse.getResponseData() == null) {
            Log.d(TAG, "AI response data is null");
            // Only the image path is set here; the card gets no text list and no card string.
            card.setImgPath(imagePath);
            return card;
        }

        AIResponseData responseData = aiResponse.getResponseData();

        // 2. Handle the case where responseData is not null

        // 2.1. Name
        if (responseData.getPersonName() != null) {
            PersonName fetchedPersonName = responseData.getPersonName();
            // AI names carry no middle name.
            Name name = new Name(fetchedPersonName.getFirstName(), fetchedPersonName.getLastName(), null);
            card.setName(name);

            // The Name keeps both parts as given, but they reach the text list only when
            // non-empty.
            addToCardText(cardTextList, fetchedPersonName.getFirstName());
            addToCardText(cardTextList, fetchedPersonName.getLastName());

        }

        // 2.2. Company Names
        if (responseData.getCompanyName() != null) {
            for (String companyName : responseData.getCompanyName()) {
                // Null or empty entries are left out of both the company list and the text list;
                // the job, email and website loops follow the same rule.
                if (companyName != null && !companyName.isEmpty()) {
                    Company company = new Company(companyName);
                    card.getCompany().add(company);
                    cardTextList.add(companyName);
                }
            }
        }

        // 2.3. Job Titles
        if (responseData.getJobTitle() != null) {
            for (String job : responseData.getJobTitle()) {
                if (job != null && !job.isEmpty()) {
                    Job jobObj = new Job(null, job);
                    card.getJob().add(jobObj);
                    cardTextList.add(job);
                }
            }
        }

        // 2.4. Emails
        if (responseData.getEmailId() != null) {
            for (String email : responseData.getEmailId()) {
                if (email != null && !email.isEmpty()) {
                    // The AI response gives no email type, so every email gets the fixed type 3,
                    // as websites do below.
                    Email emailObj = new Email(email, 3);
                    card.getEmail().add(emailObj);
                    cardTextList.add(email);
                }
            }
        }

        // 2.5. Phones
        if (responseData.getPhoneNumber() != null) {
            for (PhoneNumber phoneObj : responseData.getPhoneNumber()) {
                if (phoneObj != null && phoneObj.getNumber() != null && !phoneObj.getNumber().isEmpty()) {
                    // The phone type comes from the AI label through getAIPhoneType, so an
                    // unlabeled number gets 5.
                    Phone phone = new Phone(getAIPhoneType(phoneObj.getType()), phoneObj.getNumber());
                    card.getPhone().add(phone);
                    cardTextList.add(phoneObj.getNumber());
                }
            }
        }

        // 2.6. Website
        if (responseData.getWebsite() != null) {
            for (String website : responseData.getWebsite()) {
                if (website != null && !website.isEmpty()) {
                    Website websiteObj = new Website(website, 3);
                    card.getWebsite().add(websiteObj);
                    cardTextList.add(website);
                }
            }
        }

        // 2.7. Address

        if (responseData.getAddress() != null) {
            AIAddress aiAddress = responseData.getAddress();
            // The structured address also carries the full address string, and its type is always
            // 3. Only the full string, not the parts, goes into the text list.
            Address address = new Address(aiAddress.getCity(), aiAddress.getCountry(), aiAddress.getState(),
                    aiAddress.getStreet(), aiAddress.getZipCode(), responseData.getFullAddress(), 3);
            card.getAddress().add(address);

            addToCardText(cardTextList, responseData.getFullAddress());
        }
        // If the address object is null but the full address is available, set the full address
        else if (responseData.getFullAddress() != null && !responseData.getFullAddress().isEmpty()) {
            Address address = new Address(null, null, null, null, null, responseData.getFullAddress(), 3);
            card.getAddress().add(address);
            cardTextList.add(responseData.getFullAddress());
        }

        // 2.8. Social Media
        if (responseData.getSocialMedia() != null) {
            for (SocialMedia social : responseData.getSocialMedia()) {
                if (social != null && social.getSocialId() != null && !social.getSocialId().isEmpty()) {
                    Social socialObj = new Social(getAISocialType(social.getSocialPlatform()), social.getSocialId());
                    card.getSocial().add(socialObj);
                    cardTextList.add(social.getSocialId());
                }
            }
        }

        // 2.9. Card String (All Keywords)
        if (responseData.getAllKeywords() != null) {
            // The card string comes only from allKeywords and is not rebuilt from cardTextList.
            card.setCardString(responseData.getAllKeywords());
        }

        // 3. Set imgPath and cardTextList
        card.setImgPath(imagePath);
        // The text list follows this order: name parts, companies, jobs, emails, phones, websites,
        // full address, then social ids.
        card.setCardTextList(cardTextList);
        Log.d(TAG, "AI response parsed, emails=" + card.getEmail().size() + ", phones=" + card.getPhone().size() + ", companies=" + card.getCompany().size());
        return card;
    }

    /*
     * Method to parse the card text and convert it to BCR contact.
     * */
    public static BCRContact parseCardWithRegex(String cardString) {
        BCRContact card = new BCRContact();

        // cardString must not be null. An empty string yields a contact with no card string, text
        // list, emails or phones set.
        if (!cardString.isEmpty()) {
            card.setCardString(cardString);
            // split drops trailing empty strings, so "A\nB\n" gives ["A", "B"]. Wrapping the
            // result in an ArrayList makes the list resizable, unlike the fixed-size list from
            // Arrays.asList.
            card.setCardTextList(new ArrayList<>(Arrays.asList(cardString.split("\n"))));
            // These setters receive whole lists from the regex scans, and the emails in them carry
            // no type.
            card.setEmail(findEmails(cardString));
            card.setPhone(findPhoneNumbers(cardString));
        }

        return card;

    }

    /*
     * Method to parse the local response and convert it to BCR contact.
     * */
    public static BCRContact parseCard(ContactInfo contactInfo, String imagePath) {
        BCRContact card = new BCRContact();
        List<String> cardTextList = new ArrayList<>();
        // contactInfo and its items list must not be null.
        for (ContactInfo.ContactItem contactItem : contactInfo.items) {
            // Dispatches on the engine's item type code; items of an unlisted type are skipped.
            switch (contactItem.getType()) {
                // Company
                case 4: {
                    ContactInfo.CompanyItem company = (ContactInfo.CompanyItem) contactItem;

                    Company comp = new Company(company.getCompany());
                    card.getCompany().add(comp);

                    // One company item gives both a Company and a Job, built from its department
                    // and title.
                    Job job = new Job(company.getDepartment(), company.getTitle());
                    card.getJob().add(job);

                    // Unlike the AI parser, values are added without a null or empty check, so
                    // this list can hold null entries.
                    cardTextList.add(company.getCompany());
                    cardTextList.add(company.getDepartment());
                    cardTextList.add(company.getTitle());
                    break;
                }
                case 5: {
                    ContactInfo.AddressItem address = (ContactInfo.AddressItem) contactItem;
                    // The province goes in the argument slot where the AI parser passes state.
                    Address obj = new Address(address.getCity(), address.getCountry(),
                            address.getProvince(), address.getStreet(),
                            address.getPostCode(), address.getAddress(),
                            getAddressType(address.getSubType()));

                    card.getAddress().add(obj);

                    cardTextList.add(address.getAddress());
                    cardTextList.add(address.getPostCode());
                    break;
                }
                case 3: {
                    ContactInfo.PhoneItem phone = (ContactInfo.PhoneItem) contactItem;
                    Phone obj = new Phone((getPhoneType(phone.getSubType())), phone.getValue());

                    card.getPhone().add(obj);

                    cardTextList.add(phone.getValue());
                    break;
                }
                case 8: {
                    ContactInfo.EventItem event = (ContactInfo.EventItem) contactItem;

                    // Event items (8) and IM items (7) only add their value to the text list, with
                    // no typed field.
                    cardTextList.add(event.getValue());
                    break;
                }
                case 9: {
                    ContactInfo.SNSItem sns = (ContactInfo.SNSItem) contactItem;
                    Social obj = new Social((getSocialType(sns.getSubType())), sns.getValue());

                    card.getSocial().add(obj);

                    cardTextList.add(sns.getValue());
                    break;
                }
                case 7: {
                    ContactInfo.IMItem im = (ContactInfo.IMItem) contactItem;

                    cardTextList.add(im.getValue());
                    break;
                }
                case 1: {
                    ContactInfo.NameItem name = (ContactInfo.NameItem) contactItem;

                    Name obj = new Name(name.firstName, name.lastName, name.middleName);
                    // A later name item replaces an earlier one on the card, but every name item
                    // adds its three parts to the text list.
                    card.setName(obj);

                    cardTextList.add(name.firstName);
                    cardTextList.add(name.lastName);
                    cardTextList.add(name.middleName);
                    break;
                }
                case 2: {
                    ContactInfo.EmailItem email = (ContactInfo.EmailItem) contactItem;
                    Email obj = new Email(email.getValue(), (getEmailType(email.getSubType())));

                    card.getEmail().add(obj);

                    cardTextList.add(email.getValue());
                    break;
                }
                case 6: {
                    ContactInfo.WebItem web = (ContactInfo.WebItem) contactItem;
                    Website obj = new Website(web.getValue(), (getWebType(web.getSubType())));

                    card.getWebsite().add(obj);

                    cardTextList.add(web.getValue());
                    break;
                }
                default:
                    break;
            }
        }
        // The image path and text list are set even when contactInfo had no items, giving an empty
        // list rather than none.
        card.setImgPath(imagePath);
        card.setCardTextList(cardTextList);
        return card;
    }

}
