/*
 * Runs Google Play purchases through sdkutil.startPay against the local backend and a
 * BillingClient whose static paidPurchases and ownedPurchases lists the tests fill. Results are
 * read from the game listener strings and from the statistics events that reach the backend.
 * Product prices are requested through solnetia_Entry and come back through the spreads callback
 * as a key followed by a JSON array. Each test needs an agreed, initialized app, and the static
 * purchase lists are emptied afterwards.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zenlaza.gplay.sdkutil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import solnetia.android.channels.Google.solnetia_Google_Pay;
import solnetia.android.pay.solnetia_Entry;

/** Covers a purchase from sdkutil.startPay, and product prices through the spreads. */
public class PurchaseTest extends SdkTestBase {

    @Before
    public void startInitialized() throws Exception {
        // Privacy is agreed beforehand, so billing starts together with init; true means the init
        // answer came and the update check followed it.
        assertTrue(startAgreedApp());
        // the 2 s repeat-tap guard is static and may still hold from an earlier test
        assertTrue(waitFor(() -> !solnetia_Google_Pay.isPayExecute, 3));
    }

    @After
    public void clearPurchases() {
        // The lists are static and outlive a test, so a purchase left here would be found by the
        // next one.
        BillingClient.paidPurchases.clear();
        BillingClient.ownedPurchases.clear();
    }

    @Test
    public void unpaidPurchaseFailsAndASecondTapWithinTwoSecondsIsARepeatClick() throws Exception {
        // The second call comes at once, inside the 2 s guard, so it is the last listener entry.
        // The first call then fails with payFail -1 because no paid purchase is listed.
        sdkutil.startPay("com.pelvivia.gplay.gem60", "0.99", "USD", 0, "order-1");
        sdkutil.startPay("com.pelvivia.gplay.gem60", "0.99", "USD", 0, "order-1");
        assertEquals("PayRepeatClick -1", listener.get(listener.size() - 1));
        assertTrue(waitFor(() -> listener.contains("payFail -1"), 5));
        assertFalse(listener.stream().anyMatch(l -> l.startsWith("paySuccess")));
        // A failed purchase still reports PayStart and PayGoogleCancel to the statistics endpoint.
        assertTrue(waitFor(() -> events().contains("PayStart") && events().contains("PayGoogleCancel"), 10));
    }

    @Test
    public void paidMarkedPurchaseIsRefusedByTheSignatureCheckAndNotConsumed() throws Exception {
        Purchase paid = new Purchase(new JSONObject().put("orderId", "GPA.0001").put("productId", "com.pelvivia.gplay.gem300")
                .put("purchaseTime", 1700000000000L).put("purchaseState", 1).put("purchaseToken", "token-0001")
                .put("obfuscatedAccountId", "order-2").put("obfuscatedProfileId", "USD_4.99_1700000000000").toString(), "bm90IHNpZ25lZA==");
        BillingClient.paidPurchases.add(paid);
        sdkutil.startPay("com.pelvivia.gplay.gem300", "4.99", "USD", 0, "order-2");
        assertTrue(waitFor(() -> listener.contains("payFail -1"), 5));
        assertFalse(listener.stream().anyMatch(l -> l.startsWith("paySuccess")));
        // The refused purchase stays in ownedPurchases, so it was not consumed.
        assertTrue(BillingClient.ownedPurchases.contains(paid));
        assertTrue(waitFor(() -> events().contains("verifyValidSignature is fail"), 10));
    }

    @Test
    public void skuDetailsAnswersCatalogueProductsThroughTheSpreads() throws Exception {
        solnetia_Entry entry = solnetia_Entry.getInstance(controller.get());
        entry.solnetia_Channel_Spreads("SkuDetails", "com.pelvivia.gplay.gem60", "com.pelvivia.gplay.gem300");
        assertTrue(waitFor(() -> spreads.stream().anyMatch(s -> s.startsWith("SkuDetails ")), 5));
        // The recorded text is "SkuDetails " followed by the array, and substring(11) skips those
        // 11 characters (10 letters and a space).
        JSONArray products = new JSONArray(spreads.stream().filter(s -> s.startsWith("SkuDetails ")).findFirst().get().substring(11));
        assertEquals(2, products.length());
        assertEquals("com.pelvivia.gplay.gem60", products.getJSONObject(0).getString("productId"));
        assertEquals("$0.99", products.getJSONObject(0).getString("price"));
        assertEquals("USD", products.getJSONObject(0).getString("priceCurrencyCode"));
        assertEquals("$4.99", products.getJSONObject(1).getString("price"));
        // Micros are the price times one million: 4.99 becomes 4,990,000.
        assertEquals(4990000, products.getJSONObject(1).getLong("priceAmountMicros"));

        spreads.clear();
        entry.solnetia_Channel_Spreads("SkuDetails", "com.pelvivia.gplay.unknown");
        // An id that is not in the catalogue gives an empty array, not a failure.
        assertTrue(waitFor(() -> spreads.contains("SkuDetails []"), 5));

        // Subscriptions come back under their own key, SubsSkuDetails.
        entry.solnetia_Channel_Spreads("SubsSkuDetails", "com.pelvivia.gplay.monthly");
        assertTrue(waitFor(() -> spreads.stream().anyMatch(s -> s.startsWith("SubsSkuDetails [") && s.contains("$9.99")), 5));
    }

    /** The statistics events the backend received, as one text. */
    private String events() {
        // Each body is "logid eventKey logStr", so joining them lets one contains() look for an
        // event key.
        return String.join("\n", backend.bodies("/statistics.do"));
    }
}
