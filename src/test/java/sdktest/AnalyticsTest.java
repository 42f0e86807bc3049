/*
 * Robolectric tests that send analytics events through solnetia_Entry and check where they land.
 * Purchases reach the recorded Facebook and AppsFlyer calls. Each event reaches the backend as a
 * "115" statistics log whose advertiserTo names the advertisers that got it. AppsFlyer's uid,
 * conversion data and invite links come back as spreads. The recorders are static and shared
 * across tests, so their sizes are read before each call, and only entries added after that point
 * are checked.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import solnetia.android.account.prompt.solnetia_Prompt_Open;
import solnetia.android.analytics.solnetia_Analytics_Channels_Manage;
import solnetia.android.analytics.solnetia_Base_Analytics;
import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;

public class AnalyticsTest extends SdkTestBase {

    @Test
    public void analyticsEventsFollowStatlogJsonToTheAdvertisersAndThe115Log() throws Exception {
        // Because the privacy agreement is already stored, no prompt blocks the analytics channels
        // from starting with the app.
        privacyAgreedBefore();
        startApp();
        // Waits for the init answer to set the statistics URL that the 115 logs are posted to.
        assertTrue(waitFor(() -> solnetia_Entry_Model.getInstance().netInitData.getStatistics_url() != null, 10));
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        int fbPurchases = AppEventsLogger.purchaseAmounts.size();
        int fbEvents = AppEventsLogger.eventNames.size();
        int afEvents = appsFlyer.eventNames.size();
        solnetia_Entry sdk = solnetia_Entry.getInstance(controller.get());
        sdk.solnetia_SendAnalyticsInfoLog("purchase", map("price", 4.99, "currency", "USD"));
        sdk.solnetia_SendAnalyticsInfoLog("level_up", map("level", 5));

        assertEquals(fbPurchases + 1, AppEventsLogger.purchaseAmounts.size());
        assertEquals(0, new BigDecimal("4.99").compareTo(AppEventsLogger.purchaseAmounts.get(fbPurchases)));
        assertEquals("USD", AppEventsLogger.purchaseCurrencies.get(fbPurchases).getCurrencyCode());
        // The purchase lands as a Facebook purchase amount and level_up adds nothing there, so the
        // count of named Facebook events stays the same.
        assertEquals(fbEvents, AppEventsLogger.eventNames.size());
        // Only the purchase becomes an AppsFlyer event, af_purchase. level_up adds none.
        assertEquals(List.of("af_purchase"), appsFlyer.eventNames.subList(afEvents, appsFlyer.eventNames.size()));
        // price and currency are passed on as af_revenue and af_currency.
        assertEquals(4.99, appsFlyer.eventValues.get(afEvents).get("af_revenue"));
        assertEquals("USD", appsFlyer.eventValues.get(afEvents).get("af_currency"));

        // The 115 logs travel over HTTP on other threads, so they are polled for up to 10 seconds.
        assertTrue(waitFor(() -> log115("purchase") != null && log115("level_up") != null, 10));
        assertEquals("facebook,appsflyer", log115("purchase").getString("advertiserTo"));
        // level_up went to no advertiser, so its advertiserTo is empty.
        assertEquals("", log115("level_up").getString("advertiserTo"));

        // A consent given after the init goes to the started analytics, which stay; a value left
        // null is passed on as null.
        solnetia_Base_Analytics base = solnetia_Analytics_Channels_Manage.getInstance().getCharging_Base();
        solnetia_Analytics_Channels_Manage.getInstance().Channel_Spreads("appsflyer_SetConsent", "{\"hasConsentForDataUsage\":false}");
        // assertSame shows the consent spread kept the same analytics base instead of replacing
        // it.
        assertSame(base, solnetia_Analytics_Channels_Manage.getInstance().getCharging_Base());
        sdk.solnetia_SendAnalyticsInfoLog("purchase", map("price", 1.5, "currency", null));
        // A null currency does not stop the event, and the revenue of 1.5 still arrives.
        assertEquals(1.5, appsFlyer.eventValues.get(appsFlyer.eventValues.size() - 1).get("af_revenue"));
    }

    @Test
    public void withoutAnAnalyticsBaseOnlyThe115LogCarriesTheEvent() throws Exception {
        // A fresh process before consent: no analytics base is loaded yet (Robolectric keeps the last test's).
        ReflectionHelpers.setStaticField(solnetia_Analytics_Channels_Manage.class, "mCharging_Base", null);
        startApp();
        // Without a stored agreement the privacy prompt shows, and the event below is sent while
        // it is still open.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof solnetia_Prompt_Open, 10));
        int fbPurchases = AppEventsLogger.purchaseAmounts.size();
        int afEvents = AppsFlyerLib.getInstance().eventNames.size();
        solnetia_Entry.getInstance(controller.get()).solnetia_SendAnalyticsInfoLog("purchase", map("price", 4.99, "currency", "USD"));

        assertTrue(waitFor(() -> log115("purchase") != null, 10));
        // With no base loaded, no advertiser gets the purchase, yet the log still carries the raw
        // eventParas.
        assertEquals("", log115("purchase").getString("advertiserTo"));
        JSONObject paras = log115("purchase").getJSONObject("eventParas");
        assertEquals(4.99, paras.getDouble("price"), 0);
        assertEquals("USD", paras.getString("currency"));
        assertEquals(fbPurchases, AppEventsLogger.purchaseAmounts.size());
        assertEquals(afEvents, AppsFlyerLib.getInstance().eventNames.size());
    }

    @Test
    public void appsFlyerSpreadsTheUidConversionDataAndInviteLinks() throws Exception {
        privacyAgreedBefore();
        startApp();
        // The uid is set on the AppsFlyer instance during start. It must appear as the
        // "appsFlyerUID" spread and be returned by getAppsFLyerId.
        String uid = AppsFlyerLib.getInstance().uid;
        assertTrue(spreads.contains("appsFlyerUID " + uid));
        assertEquals(uid, solnetia_Statics.getAppsFLyerId());
        // Conversion data arrives later than start, so it is awaited, and its data must mark the
        // install as Organic.
        assertTrue(waitFor(() -> spreads.stream().anyMatch(s -> s.startsWith("appsFlyer_onConversionDataSuccess ") && s.contains("Organic")), 5));

        HashMap<String, Object> invite = map("inviteOneLink", "AbCd", "deep_link_value", "room 7", "customerId", "u1");
        // The invite map goes in through the public spreads entry point with the
        // appsflyer_Link_url key.
        solnetia_Entry.getInstance(controller.get()).solnetia_Channel_Spreads(invite, "appsflyer_Link_url");
        assertTrue(waitFor(() -> spreads.stream().anyMatch(s -> s.startsWith("appsFlyer_LinkUrl ")), 5));
        String link = spreads.stream().filter(s -> s.startsWith("appsFlyer_LinkUrl ")).findFirst().get();
        // inviteOneLink "AbCd" becomes the path of the onelink URL.
        assertTrue(link, link.startsWith("appsFlyer_LinkUrl https://app.onelink.me/AbCd?"));
        // The referrer fields carry the uid and the customerId. deep_link_value is form-encoded,
        // so "room 7" becomes "room+7".
        assertTrue(link, link.contains("af_referrer_uid=" + uid) && link.contains("af_referrer_customer_id=u1") && link.contains("deep_link_value=room+7"));
    }

    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Keys sit at even positions with their values right after. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The values of the first 115 log of eventKey that reached the backend, or null. */
    private JSONObject log115(String eventKey) {
        // Bodies start with the log id and a space, so "115 " selects 115 logs. The first log with
        // a matching eventKey wins, so a later send of the same key is never returned.
        return backend.bodies("/statistics.do").stream().filter(b -> b.startsWith("115 ")).map(AnalyticsTest::values)
                .filter(v -> v.optString("eventKey").equals(eventKey)).findFirst().orElse(null);
    }

    private static JSONObject values(String body) {
        try {
            // The JSON starts at the first '{', and its "values" object is returned. A body that
            // fails to parse fails the test with the body as the message.
            return new JSONObject(body.substring(body.indexOf('{'))).getJSONObject("values");
        } catch (Exception e) {
            throw new AssertionError(body, e);
        }
    }
}
