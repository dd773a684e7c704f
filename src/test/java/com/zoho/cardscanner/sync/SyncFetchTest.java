/*
 * Calls each SDK fetch method the screens use and checks the results by substring. fetch builds a
 * listener of the given interface that stores the outcome, waits for it, and fails on a "failure
 * ..." string. It then serializes the response with Gson. As a result, each check only shows that
 * the expected names and ids appear somewhere in the response.
 */
package com.zoho.cardscanner.sync;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zoho.cardscanner.sync.api.adapters.APICampaignAdapter;
import com.zoho.cardscanner.sync.api.listeners.APIAccountsListener;
import com.zoho.cardscanner.sync.api.listeners.APICrmUsersListener;
import com.zoho.cardscanner.sync.api.listeners.APICustomFieldListener;
import com.zoho.cardscanner.sync.api.listeners.APILookupRecordsListener;
import com.zoho.cardscanner.sync.api.listeners.APIOrganizationResponseListener;
import com.zoho.cardscanner.sync.api.listeners.APITemplateListener;
import com.zoho.cardscanner.sync.api.listeners.FromAddressListener;
import com.zoho.cardscanner.sync.api.listeners.TwitterProfileDownloadListener;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** What the app's screens fetch through CardScanSyncSDK (organizations, fields, users, lookups, templates, Twitter). */
public class SyncFetchTest extends SyncTestBase {
    /**
     * The organization id passed to every organization-scoped call below.
     */
    private static final long ORG = 60001001L;

    /** Runs the call, waits for its outcome and gives the response as the JSON the SDK parsed it into. */
    private static <T> String fetch(Class<T> type, Consumer<T> call) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // listener(type, outcome) gives an implementation of the listener interface that puts
        // either the response or a failure string into outcome.
        call.accept(listener(type, outcome));
        Object response = await(outcome);
        // Failures arrive as strings starting with "failure", so any other outcome counts as a
        // success, and the outcome itself becomes the assertion message.
        assertTrue(String.valueOf(response), !String.valueOf(response).startsWith("failure"));
        // Serializing with Gson makes every response type searchable by substring, though it does
        // not check which field holds a value.
        return new Gson().toJson(response);
    }

    private static void has(String json, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in " + json, json.contains(part));
        }
    }

    @Test
    public void organizationsForCrmAndBigin() {
        // Method references fit Consumer here because these two calls take only the listener.
        has(fetch(APIOrganizationResponseListener.class, sdk::getOrganizationListForCRM), "Hart Trading", "Hart Labs", "60001002");
        has(fetch(APIOrganizationResponseListener.class, sdk::getOrganizationListForBIGIN), "Hart Trading Pipeline", "61001001");
    }

    @Test
    public void customFieldsIndustriesLeadSourcesAndStatuses() {
        // The second argument, 1 or 2, selects different field sets, as the field names checked on
        // the two lines show.
        has(fetch(APICustomFieldListener.class, l -> sdk.getCustomFields(ORG, 1, l)), "Hobby", "Preferred_Contact");
        has(fetch(APICustomFieldListener.class, l -> sdk.getCustomFields(ORG, 2, l)), "Budget", "Expected_Close");
        has(fetch(APICustomFieldListener.class, l -> sdk.getIndustryList(ORG, "crmlead", l)), "Manufacturing", "Retail");
        has(fetch(APICustomFieldListener.class, l -> sdk.getLeadSourcesOrStatus(ORG, "crmlead", l)), "Advertisement", "Not Contacted");
    }

    @Test
    public void leadOwnersAccountsLookupRecordsAndSearch() {
        has(fetch(APICrmUsersListener.class, l -> sdk.getLeadOwners(ORG, l)), "Amelia Hart", "Omar Reyes");
        has(fetch(APIAccountsListener.class, l -> sdk.getAccountsForCRM(1, 2, l)), "Acme Tools", "Birch Paper");
        has(fetch(APILookupRecordsListener.class, l -> sdk.getLookupModuleRecords("Accounts", ORG, 1, 10, l)), "Acme Tools", "Cobalt Freight");
        // Search results are checked for exclusion as well: Birch Paper must be present and Acme
        // Tools absent, so the query must filter rather than return the first page.
        String found = fetch(APILookupRecordsListener.class, l -> sdk.searchLookupModuleRecords("Accounts", ORG, 1, 10, "birch", l));
        has(found, "Birch Paper");
        assertTrue(found, !found.contains("Acme Tools"));
    }

    @Test
    public void campaignSearchTemplatesAndFromAddresses() {
        // Both the campaign's name and its id must appear in the search result.
        has(fetch(APICampaignAdapter.class, l -> sdk.searchCampaigns(ORG, "expo", l)), "Spring Expo 2025", "40501");
        has(fetch(APITemplateListener.class, l -> sdk.getEmailTemplates(ORG, 1, l)), "Nice meeting you");
        has(fetch(APITemplateListener.class, l -> sdk.getEmailBodyForTemplate(ORG, 1, "70103", l)), "Thanks for your time.");
        has(fetch(FromAddressListener.class, l -> sdk.getFromAddressForTemplate(ORG, l)), "sales@example.com");
    }

    @Test
    public void twitterPictureWithTheTokenOfAnEarlierCall() {
        fetch(APIOrganizationResponseListener.class, sdk::getOrganizationListForCRM); // the direct call reuses its token
        // The result must include the picture file named after the handle with a _normal.jpg
        // suffix.
        has(fetch(TwitterProfileDownloadListener.class, l -> sdk.getTwitterPicForUser("ameliahart", l)), "ameliahart_normal.jpg");
    }
}
