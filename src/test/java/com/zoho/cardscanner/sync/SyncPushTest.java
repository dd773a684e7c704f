/*
 * Pushes each kind of record through the CardScanSyncSDK that SyncTestBase sets up, and checks
 * both ends of every round trip: what the SyncServer holds afterwards and which keys reach
 * MemoryDataTemplate.callbacks. Each push puts its record into MemoryDataTemplate.records under a
 * "kind:id" key, calls the matching SDK method with a proxy listener, and waits for the first
 * outcome, either a response object or a "failure code message" string. A contact is pushed first
 * in most tests, and its server id is carried into the notes, tasks, campaigns, association and
 * file uploads that follow. The last two tests cover failing paths: no network and an error body
 * from the server.
 */
package com.zoho.cardscanner.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zoho.cardscanner.sync.api.adapters.APICampaignAdapter;
import com.zoho.cardscanner.sync.api.adapters.APICampaignContactAssociationAdapter;
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter;
import com.zoho.cardscanner.sync.api.adapters.APIContactResourceAdapter;
import com.zoho.cardscanner.sync.api.adapters.APINotesAdapter;
import com.zoho.cardscanner.sync.api.adapters.APITasksAdapter;
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener;
import com.zoho.cardscanner.sync.api.models.APIContact;
import com.zoho.cardscanner.sync.api.models.APIContactCRMService;
import com.zoho.cardscanner.sync.api.models.APIContactCampaign;
import com.zoho.cardscanner.sync.api.models.APIContactCampaignAssociation;
import com.zoho.cardscanner.sync.api.models.APIContactNote;
import com.zoho.cardscanner.sync.api.models.APIContactResource;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;
import com.zoho.cardscanner.sync.api.models.APIContactServiceInfo;
import com.zoho.cardscanner.sync.api.models.APIContactTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Record pushes through CardScanSyncSDK (contacts, notes, tasks, campaigns, cards, photo) against the sync server stand-in. */
public class SyncPushTest extends SyncTestBase {
    /**
     * Puts the contact under "contact:id", pushes it and requires an APIContactResponse. It then
     * also waits for the "contact:id" callback entry, because that entry and the listener outcome
     * arrive separately and callers read the entry right after. A null serverId asks for a new
     * contact, and an earlier id asks for an update; the method returns the id from the response.
     */
    private String pushContact(long id, String first, String serverId) {
        MemoryDataTemplate.records.put("contact:" + id, contact(first, serverId));
        AtomicReference<Object> outcome = new AtomicReference<>();
        sdk.createOrUpdateContact(id, listener(APIContactAdapter.class, outcome));
        Object response = await(outcome);
        // The outcome itself is the assertion message, so a "failure ..." string shows up in the
        // error.
        assertTrue(String.valueOf(response), response instanceof APIContactResponse);
        await(() -> MemoryDataTemplate.callbacks.containsKey("contact:" + id));
        return ((APIContactResponse) response).getServerId();
    }

    /**
     * General form of the same steps: it puts the record under "kind:id", lets the caller's lambda
     * start the SDK call with a listener that writes into a fresh reference, and returns the first
     * outcome unchecked, so tests can also assert on failures. It does not wait for a callbacks
     * entry, and callers that need one wait for it themselves.
     */
    private Object push(String kind, long id, Object record, java.util.function.Consumer<AtomicReference<Object>> call) {
        MemoryDataTemplate.records.put(kind + ":" + id, record);
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(outcome);
        return await(outcome);
    }

    @Test
    public void contactCreatedThenUpdatedAndItsServerIdReachesTheDataTemplate() {
        // With no server id the server creates the contact, and the id it returns must equal the
        // one the SDK reported under "contact:7".
        String serverId = pushContact(7, "Amelia", null);
        assertEquals(serverId, MemoryDataTemplate.callbacks.get("contact:7"));
        assertEquals("Amelia", sync.record("contacts", serverId).get("firstName").getAsString());

        // Clearing the map is needed because the wait inside pushContact would otherwise pass at
        // once on the entry left by the first push.
        MemoryDataTemplate.callbacks.clear();
        // The same local id 7, now with the server id set, makes this an update: the id must stay
        // the same while the server's first name changes from Amelia to Amy.
        assertEquals(serverId, pushContact(7, "Amy", serverId));
        assertEquals(serverId, MemoryDataTemplate.callbacks.get("contact:7"));
        assertEquals("Amy", sync.record("contacts", serverId).get("firstName").getAsString());
    }

    @Test
    public void noteTaskAndCampaignPushedAssociatedThenDeleted() {
        String contactId = pushContact(7, "Amelia", null);

        // Each child record carries the contact's server id and a crm() block with ORG, and its
        // client id ("11", "12", "13") matches the local id passed to the SDK.
        APIContactNote note = new APIContactNote();
        note.setContent("Met at the fair");
        note.setNotes_client_id("11");
        note.setServerId(contactId);
        note.setZohocrm(crm());
        push("note", 11, note, o -> sdk.createOrUpdateNote(11L, listener(APINotesAdapter.class, o)));
        await(() -> MemoryDataTemplate.callbacks.containsKey("note:11"));
        // The new note's server id is read from the callbacks map, not from the listener outcome.
        String noteId = (String) MemoryDataTemplate.callbacks.get("note:11");
        assertEquals("Met at the fair", sync.record("notes", noteId).get("content").getAsString());

        APIContactTask task = new APIContactTask();
        task.setSubject("Send catalogue");
        task.setDue_date("2026-12-24");
        task.setTasks_client_id("12");
        task.setServerId(contactId);
        task.setZohocrm(crm());
        push("task", 12, task, o -> sdk.createOrUpdateTask(12L, listener(APITasksAdapter.class, o)));
        await(() -> MemoryDataTemplate.callbacks.containsKey("task:12"));
        String taskId = (String) MemoryDataTemplate.callbacks.get("task:12");
        assertEquals("Send catalogue", sync.record("tasks", taskId).get("subject").getAsString());

        APIContactCampaign campaign = new APIContactCampaign();
        campaign.setName("Winter fair");
        campaign.setCampaigns_client_id("13");
        campaign.setZohocrm(crm());
        push("campaign", 13, campaign, o -> sdk.createOrUpdateCampaign(13L, listener(APICampaignAdapter.class, o)));
        await(() -> MemoryDataTemplate.callbacks.containsKey("campaign:13"));
        String campaignId = (String) MemoryDataTemplate.callbacks.get("campaign:13");

        // The association joins the campaign's and the contact's server ids, and its callback
        // arrives as "associated:14", not under the "association:14" key it was stored with.
        APIContactCampaignAssociation association = new APIContactCampaignAssociation();
        association.setCampaigns_server_id(campaignId);
        association.setServerId(contactId);
        association.setZohocrm(crm());
        push("association", 14, association, o -> sdk.associateCampaign(14L, listener(APICampaignContactAssociationAdapter.class, o)));
        await(() -> MemoryDataTemplate.callbacks.containsKey("associated:14"));
        // On the server the association shows up as the contact's id at the head of the campaign's
        // "members" array.
        assertEquals(contactId, sync.record("campaigns", campaignId).getAsJsonArray("members").get(0).getAsString());

        // The server ids go onto the same objects stored earlier under note:11, task:12 and
        // campaign:13, and no new records are stored before the deletes.
        note.setNotes_server_id(noteId);
        task.setTasks_server_id(taskId);
        campaign.setCampaigns_server_id(campaignId);
        AtomicReference<Object> n = new AtomicReference<>();
        AtomicReference<Object> t = new AtomicReference<>();
        AtomicReference<Object> c = new AtomicReference<>();
        // The three deletes start without waiting on one another, and the wait below needs only
        // all three callback keys, in any order; the n, t and c outcomes are not checked.
        sdk.deleteNote(11L, listener(APIResponseListener.class, n));
        sdk.deleteTask(12L, listener(APIResponseListener.class, t));
        sdk.deleteCampaign(13L, listener(APIResponseListener.class, c));
        await(() -> MemoryDataTemplate.callbacks.keySet().containsAll(java.util.Arrays.asList("noteDeleted:11", "taskDeleted:12", "campaignDeleted:13")));
        // After each delete the server returns null for that record.
        assertNull(sync.record("notes", noteId));
        assertNull(sync.record("tasks", taskId));
        assertNull(sync.record("campaigns", campaignId));
    }

    /**
     * Writes the bytes to a file in the app cache and wraps its path in an APIContactResource
     * whose service info names "zohocrm" and the contact's server id. The type is "file" for card
     * sides and "photo" for the contact picture, and the mime type is always image/jpeg whatever
     * the bytes are.
     */
    private APIContactResource resource(String name, String type, String contactId, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        APIContactServiceInfo info = new APIContactServiceInfo();
        info.setServices(new String[]{"zohocrm"});
        info.setServerId(contactId);
        info.setType(type);
        info.setZohocrm(crm());
        APIContactResource resource = new APIContactResource();
        resource.setFileName(name);
        resource.setFilePath(file.getPath());
        resource.setMimeType("image/jpeg");
        resource.setApiContactServiceInfo(info);
        return resource;
    }

    @Test
    public void cardsAndPhotoUploadedThenThePhotoDeleted() throws Exception {
        String contactId = pushContact(7, "Amelia", null);
        // Three small arrays of lengths 3, 2 and 1 with distinct values, so a swapped or truncated
        // upload fails the comparison.
        byte[] front = {1, 2, 3};
        byte[] back = {4, 5};
        byte[] photo = {6};
        // All three uploads use local id 7 and differ only by kind, and their callback keys are
        // awaited together below.
        push("front", 7, resource("front.jpg", "file", contactId, front), o -> sdk.uploadFrontCard(7L, listener(APIContactResourceAdapter.class, o)));
        push("back", 7, resource("back.jpg", "file", contactId, back), o -> sdk.uploadBackCard(7L, listener(APIContactResourceAdapter.class, o)));
        push("photo", 7, resource("photo.jpg", "photo", contactId, photo), o -> sdk.uploadPhoto(7L, listener(APIContactResourceAdapter.class, o)));
        await(() -> MemoryDataTemplate.callbacks.keySet().containsAll(java.util.Arrays.asList("front:7", "back:7", "photo:7")));
        // The arrays are compared as Arrays.toString strings because assertEquals on byte arrays
        // would compare references.
        assertEquals(java.util.Arrays.toString(front), java.util.Arrays.toString(sync.file(contactId, "front.jpg")));
        assertEquals(java.util.Arrays.toString(back), java.util.Arrays.toString(sync.file(contactId, "back.jpg")));
        // The photo is not read back as a file; the server records its file name in the contact's
        // "photo" field.
        assertEquals("photo.jpg", sync.record("contacts", contactId).get("photo").getAsString());

        AtomicReference<Object> deleted = new AtomicReference<>();
        sdk.deletePhotoFromCRM(7L, listener(APIResponseListener.class, deleted));
        Object response = await(deleted);
        // Only the absence of a "failure" prefix is checked; the success value is not inspected.
        assertTrue(String.valueOf(response), !String.valueOf(response).startsWith("failure"));
        // Removal on the server can lag behind the listener, so the test polls until "photo" is
        // gone.
        await(() -> !sync.record("contacts", contactId).has("photo"));
    }

    @Test
    public void mailSentToAPushedContact() {
        String contactId = pushContact(7, "Amelia", null);
        AtomicReference<Object> sent = new AtomicReference<>();
        // The mail is addressed to the pushed contact's server id in the "Contacts" module of ORG,
        // and the test checks only that no failure came back.
        sdk.sendMail("<p>Hi</p>", "Hello", "sales@example.com", "amelia.hart@example.com", "", contactId, "Contacts", ORG,
                listener(APIResponseListener.class, sent));
        Object response = await(sent);
        assertTrue(String.valueOf(response), !String.valueOf(response).startsWith("failure"));
    }

    @Test
    public void offlineTheListenerGets7005AndNothingIsSent() {
        // Setting Robolectric's shadow ConnectivityManager to a null active network makes the
        // device look offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MemoryDataTemplate.records.put("contact:8", contact("Offline", null));
        AtomicReference<Object> outcome = new AtomicReference<>();
        sdk.createOrUpdateContact(8L, listener(APIContactAdapter.class, outcome));
        // The failure arrives through onFailure as code 7005 with "No Internet", in the form the
        // proxy listener builds.
        assertEquals("failure 7005 No Internet", await(outcome));
        // An empty callbacks map shows that nothing was reported back to the data template.
        assertTrue(MemoryDataTemplate.callbacks.isEmpty());
    }

    @Test
    public void theServersErrorBodyReachesTheListener() {
        String contactId = pushContact(7, "Amelia", null);
        APIContactNote note = new APIContactNote();
        // Empty content makes the server answer 400, and its body "content missing" must reach
        // onFailure word for word as the message.
        note.setContent("");
        note.setServerId(contactId);
        note.setZohocrm(crm());
        Object outcome = push("note", 11, note, o -> sdk.createOrUpdateNote(11L, listener(APINotesAdapter.class, o)));
        assertEquals("failure 400 content missing", outcome);
        // No server id is recorded for the note that failed.
        assertNull(MemoryDataTemplate.callbacks.get("note:11"));
    }
}
