package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in (README, "Stand-ins") for the Play Store's in-app billing service, the far side of the
 * served Play Billing Library (com.android.billingclient:billing 8.3.0): the service that
 * BillingClient binds with the action {@value #BIND}, answering its calls in the store's own
 * binder protocol (interface {@value #DESCRIPTOR}). {@link #install(Context)} makes Robolectric
 * resolve and bind it.
 *
 * <p>It answers unpaid: billing is supported, each product asked about is listed with a price (in US
 * dollars, from {@link #PRICES}), no purchase is owned, and a purchase flow is not completed
 * (the buy request answers USER_CANCELED). Only a test may make it paid, with
 * {@link #owns(String, String)}; then the buy request opens the store's purchase screen, whose answer
 * is {@link #purchaseScreenResult(String)}, and the owned product is listed among the purchases of
 * its type (a one-time product under in-app, a subscription under subscriptions).
 */
public class PlayBillingService extends Binder {
    static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    static final String STORE_PACKAGE = "com.android.vending";

    // Transaction codes of the store's binder interface, as the library's proxy sends them
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_BUY_INTENT = 3;
    private static final int GET_PURCHASES = 4;
    private static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    private static final int IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10;
    private static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;
    private static final int ACKNOWLEDGE_PURCHASE = 902;

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    /** The store's prices of the app's products, in millionths of a US dollar; any other product costs 0.99. */
    private static final Map<String, Long> PRICES = Map.of(
            "com.zoho.android.cardscanner.integrations.salesforce", 9_990_000L,
            "com.zoho.cardscanner.cloudsync.monthly", 1_990_000L,
            "com.zoho.cardscanner.cloudsync.yearly", 19_990_000L);

    /** Products the user owns, with their type ("inapp" or "subs"): none unless a test says so. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    private final Context context;

    private PlayBillingService(Context context) {
        this.context = context;
    }

    /** Registers the store's billing service with Robolectric's package manager, unpaid. */
    public static void install(Context context) {
        owned.clear();
        Context app = context.getApplicationContext();
        ComponentName service = new ComponentName(STORE_PACKAGE, STORE_PACKAGE + ".billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND));
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(service, new PlayBillingService(app));
    }

    /** For tests only: the user owns (has bought) this product of this type ("inapp" or "subs"). */
    public static void owns(String productId, String type) {
        owned.put(productId, type);
    }

    /**
     * What the store's purchase screen hands back once the user has paid for an owned product; the
     * caller delivers it to the library's ProxyBillingActivity as the screen's result.
     */
    public static Intent purchaseScreenResult(String productId) throws JSONException {
        if (!owned.containsKey(productId)) {
            return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        return new Intent()
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase(productId).toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        try {
            switch (code) {
                case IS_BILLING_SUPPORTED:
                case IS_BILLING_SUPPORTED_EXTRA_PARAMS:
                    reply.writeNoException();
                    reply.writeInt(OK);
                    return true;
                case GET_SKU_DETAILS_EXTRA_PARAMS: {
                    data.readInt();
                    data.readString();
                    String type = data.readString();
                    Bundle skus = readBundle(data);
                    ArrayList<String> details = new ArrayList<>();
                    for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                        details.add(product(id, type).toString());
                    }
                    Bundle answer = answer(OK);
                    answer.putStringArrayList("DETAILS_LIST", details);
                    return writeBundle(reply, answer);
                }
                case GET_PURCHASES:
                case GET_PURCHASES_EXTRA_PARAMS:
                    data.readInt();
                    data.readString();
                    return writeBundle(reply, purchases(data.readString()));
                case GET_BUY_INTENT:
                case GET_BUY_INTENT_EXTRA_PARAMS: {
                    data.readInt();
                    data.readString();
                    String productId = data.readString();
                    return writeBundle(reply, buyIntent(productId));
                }
                case ACKNOWLEDGE_PURCHASE:
                    return writeBundle(reply, answer(OK));
                default:
                    return false;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Bundle buyIntent(String productId) {
        if (!owned.containsKey(productId)) {
            return answer(USER_CANCELED);
        }
        Intent screen = new Intent(context, Activity.class).putExtra("productId", productId);
        Bundle answer = answer(OK);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    private static Bundle purchases(String type) throws JSONException {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String id : owned.keySet()) {
            if (!owned.get(id).equals(type)) {
                continue;
            }
            items.add(id);
            data.add(purchase(id).toString());
            signatures.add("");
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private static JSONObject product(String id, String type) throws JSONException {
        JSONObject offer = new JSONObject().put("offerIdToken", "offer-" + id);
        JSONObject product = new JSONObject().put("productId", id).put("type", type)
                .put("title", id).put("name", id).put("description", "");
        if ("subs".equals(type)) {
            JSONObject phase = priced(new JSONObject(), id) // one phase: the plan renews at its price until cancelled
                    .put("billingPeriod", id.endsWith(".yearly") ? "P1Y" : "P1M").put("recurrenceMode", 1);
            product.put("subscriptionOfferDetails",
                    new JSONArray().put(offer.put("basePlanId", id).put("pricingPhases", new JSONArray().put(phase))));
        } else {
            product.put("oneTimePurchaseOfferDetails", priced(offer, id));
        }
        return product;
    }

    /** The product's price, put on its offer (a one-time product) or its subscription's pricing phase. */
    private static JSONObject priced(JSONObject listing, String id) throws JSONException {
        long micros = PRICES.getOrDefault(id, 990_000L);
        return listing.put("priceAmountMicros", micros).put("priceCurrencyCode", "USD")
                .put("formattedPrice", String.format(Locale.US, "$%.2f", micros / 1e6));
    }

    private static JSONObject purchase(String id) throws JSONException {
        return new JSONObject().put("productId", id).put("purchaseToken", "token-" + id)
                .put("orderId", "order-" + id).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("quantity", 1).put("acknowledged", false);
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        bundle.putString("DEBUG_MESSAGE", responseCode == OK ? "" : "Purchase not completed.");
        return bundle;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() == 0 ? new Bundle() : Bundle.CREATOR.createFromParcel(data);
    }

    private static boolean writeBundle(Parcel reply, Bundle bundle) {
        reply.writeNoException();
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
        return true;
    }
}
