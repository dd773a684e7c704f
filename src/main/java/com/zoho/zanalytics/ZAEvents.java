/*
 * Gives named events fixed numeric identifiers, grouping related events into nested enums whose
 * constants each carry their identifier as a thirteen-digit decimal string. Every enum implements
 * ZAEventProtocol with the same getValue, which parses that string with Long.parseLong on each
 * call. Any constant can therefore be passed wherever a ZAEventProtocol is accepted, and the
 * caller gets back a long. The enums share no state: the constructor sets each string once while
 * its enum class initializes, and the string is final after that. No call order is needed beyond
 * ordinary class loading.
 */
package com.zoho.zanalytics;

/**
 * Holds only nested enum types and no fields or methods of its own, so constants are reached
 * through the class name, as in ZAEvents.BROWSER_OPTION.CLICKED. Nested enums are implicitly
 * static and need no ZAEvents instance.
 */
public class ZAEvents {

    /**
     * CLICKED and SUCCESS have identifiers that differ by 700, so neither can be worked out from
     * the other or from its ordinal. Each must be read through getValue or eventId.
     */
    public enum BROWSER_OPTION implements ZAEventProtocol {

        CLICKED ("2081919796081"),

        SUCCESS ("2081919796781");

        /**
         * Holds the identifier as the decimal string passed to the constructor. It is final and a
         * String, so it cannot change once the constant is built, and it is public so callers can
         * read the text form without parsing it.
         */
        public final String eventId;

        /**
         * Enum constructors are implicitly private, so only the constant list above calls this
         * one. It runs once per constant while the enum class initializes, which means eventId is
         * set before any code can see the constant.
         */
        BROWSER_OPTION (String eventId) {

            this.eventId = eventId;

        }

        /**
         * Meets ZAEventProtocol by converting eventId on every call instead of storing a long. For
         * CLICKED, Long.parseLong("2081919796081") returns 2081919796081L.
         */
        @Override
        public long getValue() {

            // A thirteen-digit value is far below Long.MAX_VALUE, which has nineteen digits, so
            // parsing cannot overflow. A string that was not a plain signed decimal would throw
            // NumberFormatException here, at call time rather than when the enum loads.
            return Long.parseLong(eventId);

        }

    }

    /**
     * Its single constant CAMPAIGNS shares a name with the separate CAMPAIGNS enum further down.
     * ADD_NEW_CAMPAIGN.CAMPAIGNS yields 2081919796039L, while that enum's CRMFEATURES yields
     * 2081919796145L, so references should stay qualified.
     */
    public enum ADD_NEW_CAMPAIGN implements ZAEventProtocol {

        CAMPAIGNS ("2081919796039");

        public final String eventId;

        ADD_NEW_CAMPAIGN (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * Ordinals follow declaration order, 0 for CAMPAIGNS and 1 for the second constant, whatever
     * their identifiers 2081919796573 and 2081919796575. Inserting a constant between them would
     * shift the ordinals but leave every eventId unchanged.
     */
    public enum SELECT_FROM_LIST implements ZAEventProtocol {

        CAMPAIGNS ("2081919796573"),

        /**
         * Lookups by name must match this spelling exactly, because Enum.valueOf compares names
         * character for character and throws IllegalArgumentException for any other string.
         */
        SALEFORCE_ACCOUNT ("2081919796575");

        public final String eventId;

        SELECT_FROM_LIST (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * Has only SELECT_LANGUAGE, while several other language-named enums below also carry
     * DOWNLOAD_LANGUAGE. Iterating values() here yields one constant.
     */
    public enum Norwegian implements ZAEventProtocol {

        SELECT_LANGUAGE ("2081919796393");

        public final String eventId;

        Norwegian (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * EDIT_ICON.CLICKED.getValue() returns 2081919796255L, which differs from the CLICKED
     * constants of BROWSER_OPTION, UPLOAD_ICON and others. Each enum type scopes its own constant
     * names.
     */
    public enum EDIT_ICON implements ZAEventProtocol {

        CLICKED ("2081919796255");

        public final String eventId;

        EDIT_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE appears in many enums in this file, each time with its own identifier. Here
     * getValue parses "2081919796319" to 2081919796319L.
     */
    public enum GoogleContact implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796319");

        public final String eventId;

        GoogleContact (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The three identifiers step by two, ending in 375, 377 and 379. The USER_LOGGED_IN and
     * USER_LOGGED_OUT constants here are unrelated to the enums of those names declared later,
     * which carry other identifiers.
     */
    public enum LOGIN_VIEW implements ZAEventProtocol {

        USER_LOGGED_IN ("2081919796375"),

        USER_LOGGED_OUT ("2081919796377"),

        USER_SIGNED_UP ("2081919796379");

        public final String eventId;

        LOGIN_VIEW (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * ENABLED parses to 2081919796727L and DISABLED to 2081919796789L. Because enum constants are
     * singletons, callers can compare them with == or switch on them instead of comparing the
     * parsed longs.
     */
    public enum USAGEREPORT implements ZAEventProtocol {

        ENABLED ("2081919796727"),

        DISABLED ("2081919796789");

        public final String eventId;

        USAGEREPORT (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * MULTIPLE_CONTACTS.getValue() gives 2081919796245L, parsed again from the string each time it
     * is called.
     */
    public enum DELETE_ICON implements ZAEventProtocol {

        MULTIPLE_CONTACTS ("2081919796245");

        public final String eventId;

        DELETE_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CARD_SCAN here (2081919796123) is a constant. It is distinct from the CARD_SCAN enum later
     * in the file and from GALLERY_OPTION.CARD_SCAN (2081919796305).
     */
    public enum CAMERA_OPTION implements ZAEventProtocol {

        CARD_SCAN ("2081919796123");

        public final String eventId;

        CAMERA_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * Its CRMFEATURES constant (2081919796397) shares its name with CRMFEATURES in CAMPAIGNS and
     * in TASKS. Only the enclosing type tells them apart.
     */
    public enum NOTES implements ZAEventProtocol {

        CRMFEATURES ("2081919796397");

        public final String eventId;

        NOTES (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * WELCOME_SCREEN also appears in SIGN_IN_OPTION and SKIP_OPTION; this one yields
     * 2081919796659L.
     */
    public enum SIGN_UP_OPTION implements ZAEventProtocol {

        WELCOME_SCREEN ("2081919796659");

        public final String eventId;

        SIGN_UP_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The type name is kept as written. Its RATINGS constant (2081919796491) is not the RATINGS
     * enum, whose own RATING_THUMPS_UP constant carries 2081919796479.
     */
    public enum RATING_THUMPS_UP implements ZAEventProtocol {

        RATINGS ("2081919796491");

        public final String eventId;

        RATING_THUMPS_UP (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DOWNLOAD_LANGUAGE parses to 2081919796499L and SELECT_LANGUAGE to 2081919796501L. values()
     * returns them in that declaration order.
     */
    public enum Russian implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796499"),

        SELECT_LANGUAGE ("2081919796501");

        public final String eventId;

        Russian (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The only constant has a lower-case name, so valueOf with an upper-case spelling throws
     * IllegalArgumentException. The constant yields 2081919796731L.
     */
    public enum USER_LOGGED_IN implements ZAEventProtocol {

        salesforce ("2081919796731");

        public final String eventId;

        USER_LOGGED_IN (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The single constant VIEW_ONBORADING is spelled as shown and yields 2081919796417L. SETTINGS
     * has its own ONBOARDING constant, 2081919796615, which has nothing to do with this type.
     */
    public enum ONBOARDING implements ZAEventProtocol {

        VIEW_ONBORADING ("2081919796417");

        public final String eventId;

        ONBOARDING (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DRAGBAR.getValue() returns 2081919796281L. As with every enum here, the constant is created
     * once at class initialization and shared by all callers.
     */
    public enum EXPAND_ICON implements ZAEventProtocol {

        DRAGBAR ("2081919796281");

        public final String eventId;

        EXPAND_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * INSERT and UPDATE (2081919796525 and 2081919796527) use the same constant names as
     * SERVERREQUEST_CONTACT. There, INSERT and UPDATE end in 583 and 585 instead.
     */
    public enum SAVETOPHONE implements ZAEventProtocol {

        INSERT ("2081919796525"),

        UPDATE ("2081919796527");

        public final String eventId;

        SAVETOPHONE (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The identifiers end in 443 and 445. PortugueseBrazilian is a separate enum ending in 449 and
     * 451, so constants of the two types never compare equal even though their names match.
     */
    public enum Portuguese implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796443"),

        SELECT_LANGUAGE ("2081919796445");

        public final String eventId;

        Portuguese (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The first constant is spelled ClICKED with a lower-case l, so name-based lookup must use
     * that exact text. ClICKED yields 2081919796093L and SUCCESS 2081919796783L.
     */
    public enum CALL_OPTION implements ZAEventProtocol {

        ClICKED ("2081919796093"),

        SUCCESS ("2081919796783");

        public final String eventId;

        CALL_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SERVICE_SIGN_IN also appears in several other enums below; here it parses to 2081919796225L.
     */
    public enum CRMPlatform implements ZAEventProtocol {

        SERVICE_SIGN_IN ("2081919796225");

        public final String eventId;

        CRMPlatform (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SERVICE_SIGN_IN here gives 2081919796069L. The identically named constants in other enums
     * each carry their own identifier.
     */
    public enum BAIHUI implements ZAEventProtocol {

        SERVICE_SIGN_IN ("2081919796069");

        public final String eventId;

        BAIHUI (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * TEMPLATE_SELECTION.getValue() returns 2081919796697L, and no other constant in the file has
     * this name.
     */
    public enum TEMPLATES implements ZAEventProtocol {

        TEMPLATE_SELECTION ("2081919796697");

        public final String eventId;

        TEMPLATES (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CONTACT_PHOTO_PICK here (2081919796715) is one of three constants with that name, alongside
     * those in GALLERY and CAMERA, each with a different identifier.
     */
    public enum TWITTER implements ZAEventProtocol {

        CONTACT_PHOTO_PICK ("2081919796715");

        public final String eventId;

        TWITTER (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * These identifiers begin 2090506297, unlike most in the file, but getValue parses them the
     * same way: ENABLED to 2090506297735L and DISABLED to 2090506297739L.
     */
    public enum START_WITH_CAMERA implements ZAEventProtocol {

        ENABLED ("2090506297735"),

        DISABLED ("2090506297739");

        public final String eventId;

        START_WITH_CAMERA (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * Holds only SELECT_LANGUAGE (2081919796331), so values() on this enum yields one element.
     */
    public enum Hungarian implements ZAEventProtocol {

        SELECT_LANGUAGE ("2081919796331");

        public final String eventId;

        Hungarian (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The seven identifiers fall in two runs: THUMBSDOWN and THUMBSUP near 2081919796470, and the
     * rest near 2089967303480. Declaration order is also ascending numeric order here, so sorting
     * by getValue matches ordinal order only while that stays true.
     */
    public enum RATEUS implements ZAEventProtocol {

        THUMBSDOWN ("2081919796469"),

        THUMBSUP ("2081919796471"),

        HAPPY_OPTION_RATE_US ("2089967303474"),

        HAPPY_OPTION_SEND_FEEDBACK ("2089967303484"),

        SAD_OPTION_RATE_US ("2089967303490"),

        SAD_OPTION_SEND_FEEDBACK ("2089967303492"),

        RATE_SKIP ("2089967303570");

        public final String eventId;

        RATEUS (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SUCCESS yields 2081919796323L and is the only constant of this type.
     */
    public enum GOOGLEMAPS_OPEN implements ZAEventProtocol {

        SUCCESS ("2081919796323");

        public final String eventId;

        GOOGLEMAPS_OPEN (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DOWNLOAD_LANGUAGE is 2081919796683 and SELECT_LANGUAGE is 2081919796685. An EnumMap keyed by
     * this type can hold at most these two keys.
     */
    public enum Swedish implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796683"),

        SELECT_LANGUAGE ("2081919796685");

        public final String eventId;

        Swedish (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * EXPORT here is a constant (2081919796237). The EXPORT enum later in the file is a separate
     * type, whose EXPORT_CSV constant carries 2081919796285.
     */
    public enum CSV_OPTION implements ZAEventProtocol {

        EXPORT ("2081919796237");

        public final String eventId;

        CSV_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The type and constant names are lower case as written. janalytic.valueOf("DEFAULT_SERVICE")
     * throws IllegalArgumentException because the constant is default_service, which yields
     * 2081919796339L.
     */
    public enum janalytic implements ZAEventProtocol {

        default_service ("2081919796339");

        public final String eventId;

        janalytic (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The two identifiers end in 671 and 673. The lower-case skip enum further down holds a
     * separate DEFAULT_SERVICE ending in 667.
     */
    public enum SKIP_OPTION implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796671"),

        WELCOME_SCREEN ("2081919796673");

        public final String eventId;

        SKIP_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SELECT_LANGUAGE.getValue() yields 2081919796367L.
     */
    public enum Korean implements ZAEventProtocol {

        SELECT_LANGUAGE ("2081919796367");

        public final String eventId;

        Korean (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The EXPORT constant is 2081919796433. It is unrelated to SETTINGS.PHONE_CONTACTS_ON and
     * PHONE_CONTACTS_OFF, which are constants of another type.
     */
    public enum PHONE_CONTACTS implements ZAEventProtocol {

        EXPORT ("2081919796433");

        public final String eventId;

        PHONE_CONTACTS (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The digits in the type name are only part of the identifier, since nothing in this enum
     * compares a count to 250. INFO yields 2081919796177L.
     */
    public enum contactscount_exceeded_250 implements ZAEventProtocol {

        INFO ("2081919796177");

        public final String eventId;

        contactscount_exceeded_250 (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The identifiers are 2081919796437 and 2081919796439. An enum constant equals only itself, so
     * Polish.SELECT_LANGUAGE never equals another enum's SELECT_LANGUAGE.
     */
    public enum Polish implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796437"),

        SELECT_LANGUAGE ("2081919796439");

        public final String eventId;

        Polish (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796769L. Its name() is just DEFAULT_SERVICE, which does not
     * show the enclosing type, but getDeclaringClass() does.
     */
    public enum ZohoCRMContact implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796769");

        public final String eventId;

        ZohoCRMContact (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE parses to 2081919796077L. The constant's toString() returns only
     * DEFAULT_SERVICE, a name shared with many other enums here.
     */
    public enum BaihuiCRMLead implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796077");

        public final String eventId;

        BaihuiCRMLead (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The seven identifiers run from 2081919796197 to 2081919796209 in steps of two. CONTACTS_LIST
     * reuses three of these names with different identifiers, and CONTACTS_DETAIL is a separate
     * type.
     */
    public enum CONTACT_DETAIL implements ZAEventProtocol {

        DELETE_CONTACTS ("2081919796197"),

        DELETE_SHEET ("2081919796199"),

        EXPORT_SHEET ("2081919796201"),

        MAKE_CALL ("2081919796203"),

        SEND_EMAIL ("2081919796205"),

        SEND_TWEET ("2081919796207"),

        UPLOAD_WINDOW ("2081919796209");

        public final String eventId;

        CONTACT_DETAIL (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * AUTO_MERGE is 2081919796405 and TRIGGER_WORKFLOW is 2081919796407. ON repeats both names
     * with 2081919796411 and 2081919796413, so the enclosing type is what tells OFF.AUTO_MERGE
     * from ON.AUTO_MERGE.
     */
    public enum OFF implements ZAEventProtocol {

        AUTO_MERGE ("2081919796405"),

        TRIGGER_WORKFLOW ("2081919796407");

        public final String eventId;

        OFF (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The identifiers are 2081919796167 and 2081919796169. The separately declared
     * Traditional_Chinese enum has only SELECT_LANGUAGE at 2081919796705, so the two types cannot
     * stand in for each other.
     */
    public enum ChineseTraditional implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796167"),

        SELECT_LANGUAGE ("2081919796169");

        public final String eventId;

        ChineseTraditional (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The three identifiers end in 047, 049 and 051. ADD_BACK_SIDE_CARD and DRAG_AND_DROP_USAGE
     * recur in EDIT_VIEW, with identifiers 2081919796259 and 2081919796269.
     */
    public enum AR_EDIT_VIEW implements ZAEventProtocol {

        ADD_BACK_SIDE_CARD ("2081919796047"),

        DRAG_AND_DROP_USAGE ("2081919796049"),

        SAVE_CONTACT ("2081919796051");

        public final String eventId;

        AR_EDIT_VIEW (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DROPDOWN yields 2081919796429L. MODULE_ICON, SYNCCONTACTS_ICON and ALLCONTACTS_ICON each
     * have their own DROPDOWN.
     */
    public enum PENDING_ICON implements ZAEventProtocol {

        DROPDOWN ("2081919796429");

        public final String eventId;

        PENDING_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE here parses to 2081919796221L, while CRM_Contact holds 2081919796217.
     */
    public enum CRM_Lead implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796221");

        public final String eventId;

        CRM_Lead (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SELECTED parses to 2081919796521L and SUCCESS to 2081919796787L. As with other pairs in this
     * file, the two identifiers are not adjacent.
     */
    public enum SAVETOAPP implements ZAEventProtocol {

        SELECTED ("2081919796521"),

        SUCCESS ("2081919796787");

        public final String eventId;

        SAVETOAPP (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The twenty-one identifiers run from 2081919796603 to 2081919796643 in steps of two, in
     * declaration order. Names mix upper and lower case, so a lookup such as
     * valueOf("use_callkit_on") must match the written case.
     */
    public enum SETTINGS implements ZAEventProtocol {

        ABOUT_VIEW ("2081919796603"),

        CRASH_REPORTS_OFF ("2081919796605"),

        CRASH_REPORTS_ON ("2081919796607"),

        CUSTOM_FIELDS ("2081919796609"),

        FEEDBACK_VIEW ("2081919796611"),

        HELP_SCREEN ("2081919796613"),

        ONBOARDING ("2081919796615"),

        PHONE_CONTACTS_OFF ("2081919796617"),

        PHONE_CONTACTS_ON ("2081919796619"),

        /**
         * Renaming this or any other constant changes its name() and what valueOf accepts, and
         * Java serialization stores an enum constant by name. The eventId stays as written either
         * way.
         */
        save_to_photostream_off ("2081919796621"),

        save_to_photostream_on ("2081919796623"),

        TIPS_VIEW ("2081919796625"),

        USAGE_REPORTS_OFF ("2081919796627"),

        USAGE_REPORTS_ON ("2081919796629"),

        USER_LOGGED_OUT ("2081919796631"),

        use_callkit_off ("2081919796633"),

        use_callkit_on ("2081919796635"),

        use_spotlight_off ("2081919796637"),

        use_spotlight_on ("2081919796639"),

        use_textcopy_off ("2081919796641"),

        use_textcopy_on ("2081919796643");

        public final String eventId;

        SETTINGS (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DROPDOWN is 2081919796383 and SELECTALL is 2081919796385. compareTo puts DROPDOWN first
     * because of declaration order, not because of the parsed values.
     */
    public enum MODULE_ICON implements ZAEventProtocol {

        DROPDOWN ("2081919796383"),

        SELECTALL ("2081919796385");

        public final String eventId;

        MODULE_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * UPLOAD yields 2081919796589L. SERVERREQUEST_PHOTO has its own UPLOAD at 2081919796595.
     */
    public enum SERVERREQUEST_FILE implements ZAEventProtocol {

        UPLOAD ("2081919796589");

        public final String eventId;

        SERVERREQUEST_FILE (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CLICKED parses to 2081919796723L. getValue returns a primitive long, so there is no boxing
     * unless the caller stores the value in a collection.
     */
    public enum UPLOAD_ICON implements ZAEventProtocol {

        CLICKED ("2081919796723");

        public final String eventId;

        UPLOAD_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The RATINGS constant is 2081919796487. Compare RATING_THUMPS_UP.RATINGS at 2081919796491 and
     * RATING_LATER.RATINGS at 2081919796483.
     */
    public enum RATING_THUMPS_DOWN implements ZAEventProtocol {

        RATINGS ("2081919796487");

        public final String eventId;

        RATING_THUMPS_DOWN (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DOWNLOAD_LANGUAGE parses to 2081919796309L and SELECT_LANGUAGE to 2081919796311L.
     */
    public enum German implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796309"),

        SELECT_LANGUAGE ("2081919796311");

        public final String eventId;

        German (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The EXPORT constant is 2081919796745, distinct from CSV_OPTION.EXPORT and
     * PHONE_CONTACTS.EXPORT.
     */
    public enum VCARD_OPTION implements ZAEventProtocol {

        EXPORT ("2081919796745");

        public final String eventId;

        VCARD_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * Holds only SUCCESS, 2081919796277, with no CLICKED constant, unlike BROWSER_OPTION and
     * CALL_OPTION.
     */
    public enum EMAIL_OPTION implements ZAEventProtocol {

        SUCCESS ("2081919796277");

        public final String eventId;

        EMAIL_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CLICKED yields 2081919796031L. SETTINGS.ABOUT_VIEW at 2081919796603 is a different constant
     * of a different type.
     */
    public enum ABOUT_ICON implements ZAEventProtocol {

        CLICKED ("2081919796031");

        public final String eventId;

        ABOUT_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The single RATINGS constant is 2081919796483.
     */
    public enum RATING_LATER implements ZAEventProtocol {

        RATINGS ("2081919796483");

        public final String eventId;

        RATING_LATER (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The identifiers are 2081919796709 for DOWNLOAD_LANGUAGE and 2081919796711 for
     * SELECT_LANGUAGE.
     */
    public enum Turkish implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796709"),

        SELECT_LANGUAGE ("2081919796711");

        public final String eventId;

        Turkish (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The eight identifiers run from 2081919796259 to 2081919796273 in steps of two. values()
     * returns a new array on each call, so callers may change that array without affecting the
     * enum.
     */
    public enum EDIT_VIEW implements ZAEventProtocol {

        ADD_BACK_SIDE_CARD ("2081919796259"),

        ADD_NEW_EMAIL ("2081919796261"),

        ADD_NEW_PHONE ("2081919796263"),

        ADD_NEW_WEBSITE ("2081919796265"),

        CONTACT_SAVE ("2081919796267"),

        DRAG_AND_DROP_USAGE ("2081919796269"),

        PHONE_CONTACTS_UPDATE ("2081919796271"),

        SCANNED_CARD_DISCARD ("2081919796273");

        public final String eventId;

        EDIT_VIEW (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The CRM constant is 2081919796749. AUTOMERGE also has a constant named CRM, at
     * 2081919796065.
     */
    public enum WORKFLOW implements ZAEventProtocol {

        CRM ("2081919796749");

        public final String eventId;

        WORKFLOW (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CLICKED yields 2081919796565L.
     */
    public enum SEARCHCONTACTS_ICON implements ZAEventProtocol {

        CLICKED ("2081919796565");

        public final String eventId;

        SEARCHCONTACTS_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SERVICE_LIST_WINDOW is 2081919796599. Its name repeats the type name, but it is still
     * referenced as SERVICE_LIST.SERVICE_LIST_WINDOW.
     */
    public enum SERVICE_LIST implements ZAEventProtocol {

        SERVICE_LIST_WINDOW ("2081919796599");

        public final String eventId;

        SERVICE_LIST (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796765L.
     */
    public enum ZohoContactManager implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796765");

        public final String eventId;

        ZohoContactManager (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * WELCOME_SCREEN parses to 2081919796655L. SIGN_IN is a separate enum below and shares no
     * constant with this one.
     */
    public enum SIGN_IN_OPTION implements ZAEventProtocol {

        WELCOME_SCREEN ("2081919796655");

        public final String eventId;

        SIGN_IN_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The six lower-case constants have identifiers from 2081919796349 to 2081919796359 in steps
     * of two, declared in ascending order. Their names are used as written.
     */
    public enum j_applifecycle implements ZAEventProtocol {

        ja_application_launched ("2081919796349"),

        ja_did_become_active ("2081919796351"),

        ja_did_enter_background ("2081919796353"),

        ja_did_receive_memory_warning ("2081919796355"),

        ja_will_enter_foreground ("2081919796357"),

        ja_will_resign_active ("2081919796359");

        public final String eventId;

        j_applifecycle (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The lower-case constants crm_contact (2081919796559) and crm_lead (2081919796561) belong to
     * a type whose own name is also lower case. At call sites it reads like a variable, but it is
     * a type.
     */
    public enum savetozohocrmplatform implements ZAEventProtocol {

        crm_contact ("2081919796559"),

        crm_lead ("2081919796561");

        public final String eventId;

        savetozohocrmplatform (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * INSERT is 2081919796583 and UPDATE is 2081919796585.
     */
    public enum SERVERREQUEST_CONTACT implements ZAEventProtocol {

        INSERT ("2081919796583"),

        UPDATE ("2081919796585");

        public final String eventId;

        SERVERREQUEST_CONTACT (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CUSTOM_FIELDS_SELECTION yields 2081919796371L. CONTACTS has a constant of the same name at
     * 2081919796173.
     */
    public enum LEADS implements ZAEventProtocol {

        CUSTOM_FIELDS_SELECTION ("2081919796371");

        public final String eventId;

        LEADS (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DELETE is 2081919796593 and UPLOAD is 2081919796595. The three SERVERREQUEST_ enums together
     * use final digits 583 through 595.
     */
    public enum SERVERREQUEST_PHOTO implements ZAEventProtocol {

        DELETE ("2081919796593"),

        UPLOAD ("2081919796595");

        public final String eventId;

        SERVERREQUEST_PHOTO (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CRMFEATURES yields 2081919796145L. This type is unrelated to the CAMPAIGNS constants inside
     * ADD_NEW_CAMPAIGN, SELECT_FROM_LIST and SERACH_CAMPAIGN.
     */
    public enum CAMPAIGNS implements ZAEventProtocol {

        CRMFEATURES ("2081919796145");

        public final String eventId;

        CAMPAIGNS (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The declaration order is errorcode_11, errorcode_12, errorcode_5, so errorcode_5 has ordinal
     * 2. The number in each name is not parsed here, and getValue returns 2081919796113L for
     * errorcode_5.
     */
    public enum camcard_init_failed implements ZAEventProtocol {

        errorcode_11 ("2081919796109"),

        errorcode_12 ("2081919796111"),

        errorcode_5 ("2081919796113");

        public final String eventId;

        camcard_init_failed (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The GALLERY constant is 2081919796517, distinct from the GALLERY enum declared later.
     */
    public enum SAVEBUSSCARD implements ZAEventProtocol {

        GALLERY ("2081919796517");

        public final String eventId;

        SAVEBUSSCARD (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796233L.
     */
    public enum CRMPlatformLead implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796233");

        public final String eventId;

        CRMPlatformLead (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796777L.
     */
    public enum ZohoInvoice implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796777");

        public final String eventId;

        ZohoInvoice (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The only constant is spelled as shown and yields 2081919796389L. NO_ACCOUNT and
     * SEARCH_ACCOUNT declare the same name, ending in 401 and 569.
     */
    public enum NEW_ACCOUNT implements ZAEventProtocol {

        SALEFORCE_ACCOUNT ("2081919796389");

        public final String eventId;

        NEW_ACCOUNT (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The five identifiers run from 2081919796537 to 2081919796545 in steps of two.
     */
    public enum SAVETOZOHO implements ZAEventProtocol {

        CONTACTMANAGER ("2081919796537"),

        CRM_CONTACT ("2081919796539"),

        CRM_LEAD ("2081919796541"),

        MAIL_CONTACTS ("2081919796543"),

        ZOHOCONTACTS ("2081919796545");

        public final String eventId;

        SAVETOZOHO (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SERVICE_SIGN_IN yields 2081919796315L.
     */
    public enum GOOGLE implements ZAEventProtocol {

        SERVICE_SIGN_IN ("2081919796315");

        public final String eventId;

        GOOGLE (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The type name is used as spelled; its CAMPAIGNS constant yields 2081919796579L.
     */
    public enum SERACH_CAMPAIGN implements ZAEventProtocol {

        CAMPAIGNS ("2081919796579");

        public final String eventId;

        SERACH_CAMPAIGN (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The lower-case default_service is 2081919796229. Code that gathers constants from several
     * enums by the name DEFAULT_SERVICE would not find this one, because names are case-sensitive.
     */
    public enum crmplatformcontact implements ZAEventProtocol {

        default_service ("2081919796229");

        public final String eventId;

        crmplatformcontact (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The CRM constant is 2081919796065. ON and OFF each carry their own AUTO_MERGE constant,
     * spelled with an underscore.
     */
    public enum AUTOMERGE implements ZAEventProtocol {

        CRM ("2081919796065");

        public final String eventId;

        AUTOMERGE (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * GALLERY yields 2081919796157L. CAMERA_OPTION.CARD_SCAN and GALLERY_OPTION.CARD_SCAN are
     * constants, whereas here the name denotes a type.
     */
    public enum CARD_SCAN implements ZAEventProtocol {

        GALLERY ("2081919796157");

        public final String eventId;

        CARD_SCAN (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The four lower-case identifiers run from 2081919796735 to 2081919796741 in steps of two.
     * They are separate from LOGIN_VIEW.USER_LOGGED_OUT (2081919796377) and
     * SETTINGS.USER_LOGGED_OUT (2081919796631).
     */
    public enum USER_LOGGED_OUT implements ZAEventProtocol {

        chinazoho ("2081919796735"),

        crmplatform ("2081919796737"),

        salesforce ("2081919796739"),

        zoho ("2081919796741");

        public final String eventId;

        USER_LOGGED_OUT (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * ERROR yields 2081919796495L.
     */
    public enum RECOGNITION_FAILED implements ZAEventProtocol {

        ERROR ("2081919796495");

        public final String eventId;

        RECOGNITION_FAILED (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CLICKED is 2081919796421. The type is related to the ONBOARDING enum by name only.
     */
    public enum ONBOARD_BUTTON implements ZAEventProtocol {

        CLICKED ("2081919796421");

        public final String eventId;

        ONBOARD_BUTTON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The single constant is 2081919796569.
     */
    public enum SEARCH_ACCOUNT implements ZAEventProtocol {

        SALEFORCE_ACCOUNT ("2081919796569");

        public final String eventId;

        SEARCH_ACCOUNT (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796761L.
     */
    public enum ZohoContact implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796761");

        public final String eventId;

        ZohoContact (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The names mix cases, lower-case crm_contact and upper-case CRM_LEAD, yielding 2081919796549L
     * and 2081919796551L. Name lookups must follow each spelling.
     */
    public enum SAVETOZOHOCHINA implements ZAEventProtocol {

        crm_contact ("2081919796549"),

        CRM_LEAD ("2081919796551");

        public final String eventId;

        SAVETOZOHOCHINA (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DOWNLOAD_LANGUAGE is 2081919796343 and SELECT_LANGUAGE is 2081919796345.
     */
    public enum Japanese implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796343"),

        SELECT_LANGUAGE ("2081919796345");

        public final String eventId;

        Japanese (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The type name is lower case; DEFAULT_SERVICE yields 2081919796667L.
     */
    public enum skip implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796667");

        public final String eventId;

        skip (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * privacy_close is 2081919796455 and privacy_customize is 2081919796457.
     */
    public enum privacy_popup implements ZAEventProtocol {

        privacy_close ("2081919796455"),

        privacy_customize ("2081919796457");

        public final String eventId;

        privacy_popup (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796773L.
     */
    public enum ZohoCRMLead implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796773");

        public final String eventId;

        ZohoCRMLead (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796217L.
     */
    public enum CRM_Contact implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796217");

        public final String eventId;

        CRM_Contact (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The three lower-case identifiers run from 2081919796085 to 2081919796089.
     * SETTINGS.use_callkit_on and use_callkit_off belong to another type.
     */
    public enum callkit_usage implements ZAEventProtocol {

        callkit_cancel ("2081919796085"),

        callkit_go_to_settings ("2081919796087"),

        callkit_register ("2081919796089");

        public final String eventId;

        callkit_usage (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CLICKED yields 2081919796327L.
     */
    public enum GOOGLEMAPS_OPTION implements ZAEventProtocol {

        CLICKED ("2081919796327");

        public final String eventId;

        GOOGLEMAPS_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796073L.
     */
    public enum BaihuiCRMContact implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796073");

        public final String eventId;

        BaihuiCRMContact (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DROPDOWN yields 2081919796689L.
     */
    public enum SYNCCONTACTS_ICON implements ZAEventProtocol {

        DROPDOWN ("2081919796689");

        public final String eventId;

        SYNCCONTACTS_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The single mixed-case constant yields 2081919796363L. It looks like a class name but is an
     * enum constant.
     */
    public enum j_default implements ZAEventProtocol {

        JAnalyticsCampaignData ("2081919796363");

        public final String eventId;

        j_default (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The identifiers are 2081919796295 and 2081919796297.
     */
    public enum French implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796295"),

        SELECT_LANGUAGE ("2081919796297");

        public final String eventId;

        French (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The first constant is upper case and the two oauth_ constants are lower case. Their
     * identifiers end in 647, 649 and 651.
     */
    public enum SIGN_IN implements ZAEventProtocol {

        GOOGLE_SIGN_IN ("2081919796647"),

        oauth_migration_failed ("2081919796649"),

        oauth_migration_success ("2081919796651");

        public final String eventId;

        SIGN_IN (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The identifiers are 2081919796161 and 2081919796163. Simplified_Chinese further down is a
     * separate type holding 2081919796663.
     */
    public enum ChineseSimplified implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796161"),

        SELECT_LANGUAGE ("2081919796163");

        public final String eventId;

        ChineseSimplified (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SERVICE_SIGN_IN yields 2081919796753L.
     */
    public enum ZOHO implements ZAEventProtocol {

        SERVICE_SIGN_IN ("2081919796753");

        public final String eventId;

        ZOHO (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The three constant names match three single-constant enums above, but the identifiers
     * differ. RATINGS.RATING_LATER is 2081919796475 while RATING_LATER.RATINGS is 2081919796483,
     * so the two never share an identifier.
     */
    public enum RATINGS implements ZAEventProtocol {

        RATING_LATER ("2081919796475"),

        RATING_THUMPS_DOWN ("2081919796477"),

        RATING_THUMPS_UP ("2081919796479");

        public final String eventId;

        RATINGS (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * EXPORT_CSV is 2081919796285 and EXPORT_VCARD is 2081919796287. They are not the same as
     * CSV_OPTION.EXPORT or VCARD_OPTION.EXPORT.
     */
    public enum EXPORT implements ZAEventProtocol {

        EXPORT_CSV ("2081919796285"),

        EXPORT_VCARD ("2081919796287");

        public final String eventId;

        EXPORT (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796513L.
     */
    public enum SalesforceCRMLead implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796513");

        public final String eventId;

        SalesforceCRMLead (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The identifiers are 2081919796249 and 2081919796251.
     */
    public enum Dutch implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796249"),

        SELECT_LANGUAGE ("2081919796251");

        public final String eventId;

        Dutch (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DOWNLOAD_LANGUAGE is 2081919796449 and SELECT_LANGUAGE is 2081919796451.
     */
    public enum PortugueseBrazilian implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796449"),

        SELECT_LANGUAGE ("2081919796451");

        public final String eventId;

        PortugueseBrazilian (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796509L.
     */
    public enum SalesforceCRMContact implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796509");

        public final String eventId;

        SalesforceCRMContact (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * Holds only SELECT_LANGUAGE, at 2081919796335.
     */
    public enum Italian implements ZAEventProtocol {

        SELECT_LANGUAGE ("2081919796335");

        public final String eventId;

        Italian (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CARD_SCAN yields 2081919796305L.
     */
    public enum GALLERY_OPTION implements ZAEventProtocol {

        CARD_SCAN ("2081919796305");

        public final String eventId;

        GALLERY_OPTION (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The only constant yields 2081919796401L.
     */
    public enum NO_ACCOUNT implements ZAEventProtocol {

        SALEFORCE_ACCOUNT ("2081919796401");

        public final String eventId;

        NO_ACCOUNT (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * BACKCARD, NOCONTACTS and TAPCAMERA end in 149, 151 and 153.
     */
    public enum CARDSCAN_ICON implements ZAEventProtocol {

        BACKCARD ("2081919796149"),

        NOCONTACTS ("2081919796151"),

        TAPCAMERA ("2081919796153");

        public final String eventId;

        CARDSCAN_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The lower-case sfcrm_contact is 2081919796531 and sfcrm_lead is 2081919796533.
     */
    public enum savetosalesforce implements ZAEventProtocol {

        sfcrm_contact ("2081919796531"),

        sfcrm_lead ("2081919796533");

        public final String eventId;

        savetosalesforce (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * AUTO_MERGE yields 2081919796411L and TRIGGER_WORKFLOW 2081919796413L.
     */
    public enum ON implements ZAEventProtocol {

        AUTO_MERGE ("2081919796411"),

        TRIGGER_WORKFLOW ("2081919796413");

        public final String eventId;

        ON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * turn_passcode_on is 2081919796425. privacy_security.passcode_lock is a constant named like
     * this type, with 2081919796463.
     */
    public enum passcode_lock implements ZAEventProtocol {

        turn_passcode_on ("2081919796425");

        public final String eventId;

        passcode_lock (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CLICKED yields 2081919796701L.
     */
    public enum THUMBNAIL_PIC implements ZAEventProtocol {

        CLICKED ("2081919796701");

        public final String eventId;

        THUMBNAIL_PIC (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * Among the five constants, scanning_response_203 is lower case and the rest are upper case.
     * getValue does not use the numbers in the names and returns 2081919796101L for
     * SCANNING_RESPONSE_1.
     */
    public enum CAMCARD_ENGINE implements ZAEventProtocol {

        INITIALIZATION_STATUS_203 ("2081919796097"),

        INITIALIZATION_STATUS_204 ("2081919796099"),

        SCANNING_RESPONSE_1 ("2081919796101"),

        scanning_response_203 ("2081919796103"),

        SCANNING_RESPONSE_204 ("2081919796105");

        public final String eventId;

        CAMCARD_ENGINE (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DEFAULT_SERVICE yields 2081919796757L.
     */
    public enum ZohoBooks implements ZAEventProtocol {

        DEFAULT_SERVICE ("2081919796757");

        public final String eventId;

        ZohoBooks (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The five identifiers run from 2081919796185 to 2081919796193. PHONE_CONTACTS_ADD here
     * differs from CONTACTS_DETAIL.PHONE_CONTACTS_ADD at 2081919796181.
     */
    public enum CONTACTS_LIST implements ZAEventProtocol {

        CONTACT_FILTER_CHANGE ("2081919796185"),

        DELETE_CONTACTS ("2081919796187"),

        DELETE_SHEET ("2081919796189"),

        EXPORT_SHEET ("2081919796191"),

        PHONE_CONTACTS_ADD ("2081919796193");

        public final String eventId;

        CONTACTS_LIST (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CRMFEATURES yields 2081919796693L.
     */
    public enum TASKS implements ZAEventProtocol {

        CRMFEATURES ("2081919796693");

        public final String eventId;

        TASKS (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SERVICE_SIGN_IN yields 2081919796505L.
     */
    public enum SALESFORCE implements ZAEventProtocol {

        SERVICE_SIGN_IN ("2081919796505");

        public final String eventId;

        SALESFORCE (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CUSTOM_FIELDS_SELECTION is 2081919796173.
     */
    public enum CONTACTS implements ZAEventProtocol {

        CUSTOM_FIELDS_SELECTION ("2081919796173");

        public final String eventId;

        CONTACTS (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CONTACT_PHOTO_PICK yields 2081919796301L.
     */
    public enum GALLERY implements ZAEventProtocol {

        CONTACT_PHOTO_PICK ("2081919796301");

        public final String eventId;

        GALLERY (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * Holds only CRM_LEAD, at 2081919796555. The similarly named enum with crm_contact and
     * CRM_LEAD carries identifiers ending in 549 and 551.
     */
    public enum SAVETOZOHOCHINACRM implements ZAEventProtocol {

        CRM_LEAD ("2081919796555");

        public final String eventId;

        SAVETOZOHOCHINACRM (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The identifiers are 2081919796677 and 2081919796679.
     */
    public enum Spanish implements ZAEventProtocol {

        DOWNLOAD_LANGUAGE ("2081919796677"),

        SELECT_LANGUAGE ("2081919796679");

        public final String eventId;

        Spanish (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * Holds only SELECT_LANGUAGE, at 2081919796663.
     */
    public enum Simplified_Chinese implements ZAEventProtocol {

        SELECT_LANGUAGE ("2081919796663");

        public final String eventId;

        Simplified_Chinese (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * DROPDOWN yields 2081919796043L.
     */
    public enum ALLCONTACTS_ICON implements ZAEventProtocol {

        DROPDOWN ("2081919796043");

        public final String eventId;

        ALLCONTACTS_ICON (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The name differs from CONTACT_DETAIL by one letter. This type holds only PHONE_CONTACTS_ADD,
     * at 2081919796181.
     */
    public enum CONTACTS_DETAIL implements ZAEventProtocol {

        PHONE_CONTACTS_ADD ("2081919796181");

        public final String eventId;

        CONTACTS_DETAIL (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SELECT_LANGUAGE is 2081919796241.
     */
    public enum Danish implements ZAEventProtocol {

        SELECT_LANGUAGE ("2081919796241");

        public final String eventId;

        Danish (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The single constant yields 2081919796719L.
     */
    public enum UPLOADCARD implements ZAEventProtocol {

        ZOHOCRM ("2081919796719");

        public final String eventId;

        UPLOADCARD (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SELECT_LANGUAGE is 2081919796291.
     */
    public enum Finnish implements ZAEventProtocol {

        SELECT_LANGUAGE ("2081919796291");

        public final String eventId;

        Finnish (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The eight identifiers run from 2081919796127 to 2081919796141 in steps of two, in
     * declaration order.
     */
    public enum CAMERA_VIEW implements ZAEventProtocol {

        AR_VIEW_SHOWN ("2081919796127"),

        AUTO_MODE_SELECTION ("2081919796129"),

        CAPTURE_AUTO_MODE ("2081919796131"),

        CAPTURE_MANUAL_MODE ("2081919796133"),

        MANUAL_MODE_SELECTION ("2081919796135"),

        OPEN_CONTACT_LIST ("2081919796137"),

        OPEN_GALLERY ("2081919796139"),

        OPEN_SETTINGS ("2081919796141");

        public final String eventId;

        CAMERA_VIEW (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * SELECT_LANGUAGE yields 2081919796705L.
     */
    public enum Traditional_Chinese implements ZAEventProtocol {

        SELECT_LANGUAGE ("2081919796705");

        public final String eventId;

        Traditional_Chinese (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * ENABLED is 2081919796035 and DISABLED is 2081919796779. As in USAGEREPORT and CRASHREPORT,
     * the DISABLED identifier is the larger one and far from its partner.
     */
    public enum ADDTOPHONE implements ZAEventProtocol {

        ENABLED ("2081919796035"),

        DISABLED ("2081919796779");

        public final String eventId;

        ADDTOPHONE (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The lower-case constants eula, passcode_lock and privacy_policy end in 461, 463 and 465.
     */
    public enum privacy_security implements ZAEventProtocol {

        eula ("2081919796461"),

        passcode_lock ("2081919796463"),

        privacy_policy ("2081919796465");

        public final String eventId;

        privacy_security (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * The four identifiers run from 2081919796055 to 2081919796061. AR_VIEW_DISPLAY repeats the
     * type name inside the constant name.
     */
    public enum AR_VIEW implements ZAEventProtocol {

        AR_DETAIL ("2081919796055"),

        AR_PROCESS ("2081919796057"),

        AR_TWEET ("2081919796059"),

        AR_VIEW_DISPLAY ("2081919796061");

        public final String eventId;

        AR_VIEW (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * CONTACT_PHOTO_DELETE is 2081919796117 and CONTACT_PHOTO_PICK is 2081919796119.
     */
    public enum CAMERA implements ZAEventProtocol {

        CONTACT_PHOTO_DELETE ("2081919796117"),

        CONTACT_PHOTO_PICK ("2081919796119");

        public final String eventId;

        CAMERA (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

    /**
     * ENABLED yields 2081919796213L and DISABLED 2081919796785L. SETTINGS also has
     * CRASH_REPORTS_ON and CRASH_REPORTS_OFF, with their own identifiers.
     */
    public enum CRASHREPORT implements ZAEventProtocol {

        ENABLED ("2081919796213"),

        DISABLED ("2081919796785");

        public final String eventId;

        CRASHREPORT (String eventId) {

            this.eventId = eventId;

        }

        @Override
        public long getValue() {

            return Long.parseLong(eventId);

        }

    }

}
