package com.zoho.cardscanner.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter;
import com.zoho.cardscanner.sync.api.listeners.APIOrganizationResponseListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The sign-in server refuses the user's token (her session was signed out on the web): the SDK runs its
 * check-and-logout, the user is signed out, and the caller gets 7006. Access tokens here run out at once, so
 * every call of the SDK asks the sign-in server for a new one.
 */
public class SyncTokenTest extends SyncTestBase {
    {
        tokenLifetimeMillis = 0;
    }

    @Test
    public void aRefusedTokenSignsTheUserOutThePushFailsWith7006AndLaterPushesAreKeptPending() {
        accounts.signOutEverywhere("ann@example.com");
        MemoryDataTemplate.records.put("contact:7", contact("Amelia", null));
        AtomicReference<Object> outcome = new AtomicReference<>();
        sdk.createOrUpdateContact(7L, listener(APIContactAdapter.class, outcome));
        assertEquals("failure 7006 token fetch failed", await(outcome));
        assertFalse(IAMOAuth2SDK.getInstance(RuntimeEnvironment.getApplication()).isUserSignedIn());
        assertTrue(MemoryDataTemplate.callbacks.isEmpty());
        assertEquals("1000:7=2000", capsules());

        // Signed out, the next push goes without a token: the server refuses it and the record stays, as failed.
        MemoryDataTemplate.records.put("contact:8", contact("Ben", null));
        AtomicReference<Object> unsigned = new AtomicReference<>();
        sdk.createOrUpdateContact(8L, listener(APIContactAdapter.class, unsigned));
        assertEquals("failure 401 INVALID_OAUTHTOKEN", await(unsigned));
        await(() -> capsules().equals("1000:7=2000 1000:8=2003"));
        assertTrue(MemoryDataTemplate.callbacks.isEmpty());
    }

    @Test
    public void aRefusedTokenSignsTheUserOutAndAFetchFailsWith7006() {
        accounts.signOutEverywhere("ann@example.com");
        AtomicReference<Object> outcome = new AtomicReference<>();
        sdk.getOrganizationListForCRM(listener(APIOrganizationResponseListener.class, outcome));
        assertEquals("failure 7006 Token fetch failed", await(outcome));
        assertFalse(IAMOAuth2SDK.getInstance(RuntimeEnvironment.getApplication()).isUserSignedIn());
    }
}
