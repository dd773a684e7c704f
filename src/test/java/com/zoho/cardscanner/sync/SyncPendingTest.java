/*
 * Checks that sync work left pending is later sent by the SDK's WorkManager worker. Each test
 * stores records in MemoryDataTemplate and leads the SDK to keep pending capsules, which are read
 * through capsules(): offline, by explicit ids, or after a server refusal. It then asks the SDK to
 * process them on the worker, releases the worker's constraints with networkComesUp, and polls the
 * callbacks and server records until no capsules are left. The synchronous executor runs the
 * worker on the test thread as soon as its constraints are met.
 */
package com.zoho.cardscanner.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter;
import com.zoho.cardscanner.sync.api.adapters.APINotesAdapter;
import com.zoho.cardscanner.sync.api.models.APIContactNote;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Records left pending go out with the SDK's worker (processAllPendingSyncsOnWorker, processSyncForContactIds). */
public class SyncPendingTest extends SyncTestBase {
    private Context app;

    @Before
    public void workManager() {
        app = RuntimeEnvironment.getApplication();
        // The test WorkManager must be set up before the SDK enqueues anything, and the
        // synchronous executor makes enqueued work run inline.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private List<WorkInfo> pendingSyncWork() {
        try {
            // Looks up the unique work the SDK queues under PENDING_SYNC_PROCESSOR, and get blocks
            // until that lookup completes.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("PENDING_SYNC_PROCESSOR").get();
        } catch (Exception e) {
            // Checked exceptions become test failures, so the lambdas passed to await can call
            // this method.
            throw new AssertionError(e);
        }
    }

    /**
     * The network comes up, once the SDK has queued its worker (after the records it stores): the worker that waits
     * for it runs (on the test's thread, as its executor is synchronous).
     */
    private void networkComesUp() throws Exception {
        // Polls because the worker may be queued only some time after the call that caused it.
        await(() -> !pendingSyncWork().isEmpty());
        List<WorkInfo> work = pendingSyncWork();
        // Exactly one queued entry is expected, and any more fail here.
        assertEquals(1, work.size());
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.get(0).getId());
    }

    @Test
    public void aContactSavedOfflineGoesOutWithTheWorker() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored below.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the push fails as No Internet, and the record is kept as a
        // capsule instead of being sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        MemoryDataTemplate.records.put("contact:8", contact("Offline", null));
        AtomicReference<Object> outcome = new AtomicReference<>();
        sdk.createOrUpdateContact(8L, listener(APIContactAdapter.class, outcome));
        assertEquals("failure 7005 No Internet", await(outcome));
        // One capsule, for local id 8.
        assertEquals("1000:8=2000", capsules());

        shadowOf(cm).setActiveNetworkInfo(online);
        sdk.processAllPendingSyncsOnWorker(); // as InitActivity.checkForSync
        networkComesUp();
        // The upsert callback is the sign that the worker sent the contact, and its value is the
        // server id.
        await(() -> MemoryDataTemplate.callbacks.containsKey("contact:8"));
        String serverId = (String) MemoryDataTemplate.callbacks.get("contact:8");
        assertEquals("Offline", sync.record("contacts", serverId).get("firstName").getAsString());
        // Capsules disappear once the worker has sent them.
        await(() -> capsules().isEmpty());
    }

    @Test
    public void givenContactIdsAreSyncedByTheWorkerAndOneTheAppNoLongerHasIsDropped() throws Exception {
        MemoryDataTemplate.records.put("contact:9", contact("Nine", null));
        MemoryDataTemplate.records.put("contact:10", contact("Ten", null));
        // The ids go in as Integers in an ArrayList, and 11 has no stored record.
        sdk.processSyncForContactIds(new ArrayList<>(Arrays.asList(9, 10, 11))); // as InitActivity after a migration
        // One capsule per id, 11 included, exists before anything is sent.
        await(() -> capsules().split(" ").length == 3);
        networkComesUp();
        await(() -> MemoryDataTemplate.callbacks.keySet().containsAll(Arrays.asList("contact:9", "contact:10")));
        assertEquals("Nine", sync.record("contacts", (String) MemoryDataTemplate.callbacks.get("contact:9")).get("firstName").getAsString());
        assertEquals("Ten", sync.record("contacts", (String) MemoryDataTemplate.callbacks.get("contact:10")).get("firstName").getAsString());
        await(() -> capsules().isEmpty()); // contact 11 is not in the app's data: its capsule goes, nothing is sent
        assertNull(MemoryDataTemplate.callbacks.get("contact:11"));
    }

    @Test
    public void aPushTheServerRefusedStaysPendingAsFailedAndTheWorkerRetriesIt() throws Exception {
        MemoryDataTemplate.records.put("contact:7", contact("Amelia", null));
        AtomicReference<Object> pushed = new AtomicReference<>();
        // The first push succeeds, so the contact has a server id for the note to point at.
        sdk.createOrUpdateContact(7L, listener(APIContactAdapter.class, pushed));
        await(pushed);
        await(() -> capsules().isEmpty());
        String contactId = (String) MemoryDataTemplate.callbacks.get("contact:7");

        APIContactNote note = new APIContactNote();
        // Empty content makes the server answer 400, which is the failure expected below.
        note.setContent("");
        note.setServerId(contactId);
        note.setZohocrm(crm());
        MemoryDataTemplate.records.put("note:11", note);
        AtomicReference<Object> refused = new AtomicReference<>();
        sdk.createOrUpdateNote(11L, listener(APINotesAdapter.class, refused));
        assertEquals("failure 400 content missing", await(refused));
        // The refused note stays pending as a capsule for local id 11, which is what the worker
        // later retries.
        await(() -> capsules().equals("1001:11=2003"));

        // The note object is the one stored in MemoryDataTemplate, so the worker reads the mended
        // content when it retries.
        note.setContent("Met at the fair"); // the user mends the note
        sdk.processAllPendingSyncsOnWorker();
        networkComesUp();
        await(() -> MemoryDataTemplate.callbacks.containsKey("note:11"));
        assertEquals("Met at the fair", sync.record("notes", (String) MemoryDataTemplate.callbacks.get("note:11")).get("content").getAsString());
        await(() -> capsules().isEmpty());
    }
}
