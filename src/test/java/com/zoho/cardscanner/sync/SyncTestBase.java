/*
 * Prepares every sync test: it starts a StubServer with an AccountsServer and a SyncServer
 * registered, signs a user in through the IAMOAuth2SDK browser flow, then uses reflection to put a
 * new CardScanSyncSDK and SyncDB into their process-wide holders and inits the SDK with
 * MemoryDataTemplate. The order in setUp matters: the servers must be up before sign-in, because
 * sign-in fetches its pages from them, and the SDK is injected before init is called on it.
 * Helpers give subclasses a proxy listener that keeps the first outcome, polling waits, a text
 * readout of queued sync capsules, and sample CRM records. tearDown stops the server and removes
 * stored users so the next test starts signed out.
 */
package com.zoho.cardscanner.sync;

import com.zoho.accounts.zohoaccounts.SignInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.room.Room;

import com.google.gson.JsonObject;
import com.zoho.accounts.zohoaccounts.EnvironmentType;
import com.zoho.accounts.zohoaccounts.IAMConfig;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.accounts.zohoaccounts.IAMTokenCallback;
import com.zoho.accounts.zohoaccounts.ZIAMDC;
import com.zoho.accounts.zohoaccounts.ZIAMLoginModel;
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter;
import com.zoho.cardscanner.sync.api.listeners.APIOrganizationResponseListener;
import com.zoho.cardscanner.sync.api.models.APIContact;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;
import com.zoho.cardscanner.sync.api.models.APIContactServiceInfo;
import com.zoho.cardscanner.sync.api.models.APIOrganizationResponse;
import com.zoho.cardscanner.sync.api.models.APIContactCRMService;
import com.zoho.cardscanner.sync.data.SyncDB;
import com.zoho.cardscanner.sync.data.SyncDataHelper;
import com.zoho.cardscanner.sync.data.models.SyncCapsule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.AccountsServer;
import stubs.StubServer;
import stubs.SyncServer;

/** Shared setup of the sync tests: ann signed in, the sync SDK initialised as BCRApplication.initSync does it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public abstract class SyncTestBase {
    /**
     * A new server is started in each setUp and stopped in tearDown; accounts and sync are
     * registered on it.
     */
    StubServer server;
    AccountsServer accounts;
    SyncServer sync;
    CardScanSyncSDK sdk;
    /** Lifetime of the access tokens that the sign-in stand-in issues to this class's runs. */
    long tokenLifetimeMillis = 3_600_000L;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // tokenLifetimeMillis is read here, at setUp time, so a subclass that sets it in an
        // instance initializer (which runs before @Before) gets its value applied.
        accounts = AccountsServer.register(server).tokenLifetime(tokenLifetimeMillis).signIn("ann@example.com");
        // Zoho tokens are those the sign-in stand-in issued; the others (China, portal, Salesforce) those of the data file.
        JsonObject known = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/sync-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("tokens");
        // The resolver turns a (kind, token) pair into an Identity or null. For "zoho" it asks the
        // accounts server whose token this is, so only tokens that server issued and still honours
        // map to a user.
        sync = SyncServer.load().register(server).tokens((kind, token) -> {
            if ("zoho".equals(kind)) {
                String email = accounts.userOf(token);
                return email == null ? null : new SyncServer.Identity(email, "70001001");
            }
            // A null token or a kind missing from the file gives null before any lookup, and an
            // unknown token gives null from getAsJsonObject.
            JsonObject user = token == null || !known.has(kind) ? null : known.getAsJsonObject(kind).getAsJsonObject(token);
            return user == null ? null : new SyncServer.Identity(user.get("email").getAsString(), user.get("zuid").getAsString());
        });
        // These maps are static and shared by every test, so they are emptied before each run.
        MemoryDataTemplate.records.clear();
        MemoryDataTemplate.callbacks.clear();
        signIn();
        // The SDK is a process-wide singleton; each test's application gets a fresh one, as a fresh process would.
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        // The same Field is set on both companions below, which works only because both are
        // SingletonHolder instances.
        instance.setAccessible(true);
        Constructor<CardScanSyncSDK> create = CardScanSyncSDK.class.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        instance.set(CardScanSyncSDK.Companion, create.newInstance(RuntimeEnvironment.getApplication()));
        // A new Room database replaces the old one, so sync capsules queued by an earlier test do
        // not carry over.
        instance.set(SyncDB.Companion, Room.databaseBuilder(RuntimeEnvironment.getApplication(), SyncDB.class, "cardscansync.db").build());
        sdk = CardScanSyncSDK.Companion.getInstance(RuntimeEnvironment.getApplication());
        // init runs on the SDK that was just injected, after the injection.
        sdk.init(MemoryDataTemplate.class, "CardScanner/3.8.7(Android 15, test)"); // as BCRApplication.initSync
    }

    /**
     * Org id used in every CRM service block these tests build; the mail test also passes it
     * directly.
     */
    static final long ORG = 60001001L;

    static APIContactCRMService crm() {
        APIContactCRMService crm = new APIContactCRMService();
        crm.setOrg_id(ORG);
        return crm;
    }

    /** A Zoho CRM contact as the app's data template hands it to the SDK. */
    static APIContact contact(String first, String serverId) {
        // The contact id is always "7", even when the caller stores the record under another local
        // id such as contact:8.
        APIContact contact = new APIContact();
        contact.setContactId("7");
        contact.setFirstName(first);
        contact.setLastName("Hart");
        contact.setEmail(new String[]{"amelia.hart@example.com"});
        contact.setServerId(serverId);
        contact.setServices(new String[]{"zohocrm"});
        APIContactServiceInfo info = new APIContactServiceInfo();
        info.setServices(new String[]{"zohocrm"});
        info.setZohocrm(crm());
        contact.setServicesInfo(info);
        return contact;
    }

    @After
    public void tearDown() {
        server.stop();
        // Removing the stored users keeps one test's sign-in from leaking into the next.
        SignInTest.removeStoredUsers(RuntimeEnvironment.getApplication());
    }

    static void await(BooleanSupplier done) {
        SignInTest.await(done);
    }


    /** Signs ann in as AccountUtil.login does, the run playing the browser (see SignInTest). */
    private void signIn() throws Exception {
        // presentAccountChooser needs a FragmentActivity. It starts an activity whose data string
        // is the sign-in URL, and the test then acts as the browser.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IAMOAuth2SDK iam = IAMOAuth2SDK.getInstance(activity.getApplicationContext());
        iam.init("ZohoCRM.modules.ALL,aaaserver.profile.READ", "Card Scanner"); // as IAMOAuth2Manager.init
        IAMConfig.Builder.getBuilder().skipSendingScopes(true);
        ArrayList<ZIAMLoginModel> dcs = new ArrayList<>();
        dcs.add(new ZIAMLoginModel(ZIAMDC.Companion.getCOM(), null, null));
        iam.setSupportedDC(dcs, EnvironmentType.LIVE);
        AtomicReference<Object> result = new AtomicReference<>();
        iam.presentAccountChooser(activity, new IAMTokenCallback() {
            @Override protected void onTokenFetchInitiated() { }
            @Override protected void onTokenFetchComplete(IAMToken t) { result.set(t); }
            @Override protected void onTokenFetchFailed(IAMErrorCodes e) { result.set(e); }
        });
        AtomicReference<Intent> started = new AtomicReference<>();
        // getNextStartedActivity consumes the intent, so updateAndGet keeps the first non-null
        // one; a later poll would return null and lose it.
        await(() -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        HttpURLConnection browser = (HttpURLConnection) new URL(started.get().getDataString()).openConnection();
        // Redirects are turned off so the target can be read from the Location header and handed
        // to the app as a VIEW intent, instead of being followed.
        browser.setInstanceFollowRedirects(false);
        String redirect = browser.getHeaderField("Location");
        Activity back = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create().get();
        IAMOAuth2SDK.getInstance(back).handleRedirection(back);
        await(() -> result.get() != null);
        // On failure the message shows the IAMErrorCodes value that was received.
        assertTrue(String.valueOf(result.get()), result.get() instanceof IAMToken);
    }

    /** A listener of the given SDK listener type that keeps the first outcome: the response, or "failure code message". */
    @SuppressWarnings("unchecked")
    static <T> T listener(Class<T> type, AtomicReference<Object> into) {
        // Builds a dynamic proxy for any listener interface. compareAndSet keeps only the first
        // outcome, and a null success is stored as "null" so that await, which waits for non-null,
        // still ends. A failure with code 7005 and message "No Internet" becomes "failure 7005 No
        // Internet". hashCode, equals and toString are answered by identity and type name; every
        // other method returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("onSuccess")) {
                into.compareAndSet(null, args[0] == null ? "null" : args[0]);
            } else if (method.getName().equals("onFailure")) {
                into.compareAndSet(null, "failure " + args[0] + " " + args[1]);
            } else if (method.getName().equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (method.getName().equals("equals")) {
                return proxy == args[0];
            } else if (method.getName().equals("toString")) {
                return type.getSimpleName();
            }
            return null;
        });
    }

    /** The SDK's queued sync records as "syncType:modelId=status" (read off the main thread, as Room wants). */
    static String capsules() {
        try {
            // The query runs on a CompletableFuture pool thread and get() blocks until it
            // finishes. A capsule reads like "1000:7=2000", entries are separated by spaces, and
            // an empty queue gives "".
            return CompletableFuture.supplyAsync(() -> {
                StringBuilder all = new StringBuilder();
                for (SyncCapsule c : new SyncDataHelper(RuntimeEnvironment.getApplication()).getAllSyncCapsules()) {
                    all.append(c.getSyncType()).append(':').append(c.getModelId()).append('=').append(c.getStatus()).append(' ');
                }
                return all.toString().trim();
            }).get();
        } catch (Exception e) {
            // Any exception, including one thrown inside the query, is rethrown as an
            // AssertionError so the test fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    /**
     * The wait ends only when the reference is non-null, so the value returned is never null.
     */
    static Object await(AtomicReference<Object> outcome) {
        await(() -> outcome.get() != null);
        return outcome.get();
    }
}
