package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Base64;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import solnetia.android.account.prompt.solnetia_Prompt_Open;
import solnetia.android.channels.Google.solnetia_Google_Pay;
import solnetia.android.channels.Google.solnetia_Google_Tip;
import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_GetResId;

/**
 * Jobs 5 and 6: owned purchases found by the query at init, and code redemptions. Purchases pass
 * the signature check here because the test signs them with a key it makes and puts in the
 * manifest meta-data EncodedPublicKey; the app itself has none.
 */
public class GoogleCodeTest extends SdkTestBase {
    private KeyPair key;

    @Before
    public void publicKeyInMetaData() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.pelvivia.gplay")
                .applicationInfo.metaData.putString("EncodedPublicKey", Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @After
    public void clearPurchases() {
        BillingClient.ownedPurchases.clear();
    }

    @Test
    public void ownedPurchaseWithFlowParamsIsDeliveredThroughQuerySuccessAfterTheAgree() throws Exception {
        Purchase signed = purchase("com.pelvivia.gplay.gem60", "GPA.0100", "order-9", "USD_0.99_1700000000000", true);
        Purchase forged = purchase("com.pelvivia.gplay.gem300", "GPA.0101", "order-10", "USD_4.99_1700000000000", false);
        BillingClient.ownedPurchases.add(signed);
        BillingClient.ownedPurchases.add(forged);
        // first launch: billing starts with the Agree, just before the query at init
        startApp();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof solnetia_Prompt_Open, 10));
        clickInLatestDialog("solnetia_protocol_show_agree_button");
        assertTrue(waitFor(() -> listener.contains("querySuccess com.pelvivia.gplay.gem60"), 10));
        assertFalse(BillingClient.ownedPurchases.contains(signed));
        assertTrue(BillingClient.ownedPurchases.contains(forged));
        assertFalse(listener.contains("querySuccess com.pelvivia.gplay.gem300"));
    }

    @Test
    public void giftCardIsFiledFromGetPropListAndRedeemedOnceThroughMainDo0013() throws Exception {
        Purchase giftCard = purchase("com.pelvivia.gplay.giftcard", "GPA.0200", null, null, true);
        BillingClient.ownedPurchases.add(giftCard);
        assertTrue(startAgreedApp());
        redeem("CheckGooglePromotionCode", "solnetia_googlelib_promotioncode_msg");
        assertTrue(waitFor(() -> tipShown("solnetia_googlelib_promotioncode_success_msg"), 10));
        JSONObject request = new JSONObject(backend.bodies("/gameClient/main.do").get(0));
        assertEquals("0013", request.getJSONObject("common").getString("interfaceId"));
        assertEquals("GPA.0200", request.getJSONObject("options").getJSONObject("data").getString("other_ssid"));
        assertEquals("https://game.example/deliver", request.getJSONObject("options").getString("deliverUrl"));
        assertTrue(waitFor(() -> listener.contains("querySuccess com.pelvivia.gplay.giftcard"), 5));
        assertFalse(BillingClient.ownedPurchases.contains(giftCard));

        // the same order once more: the backend refuses it and the failure dialog shows
        BillingClient.ownedPurchases.add(giftCard);
        solnetia_Google_Pay.startQuery(controller.get());
        redeem("CheckGooglePromotionCode", "solnetia_googlelib_promotioncode_msg");
        assertTrue(waitFor(() -> tipShown("solnetia_googlelib_promotioncode_fail_msg"), 10));
        assertEquals(2, backend.bodies("/gameClient/main.do").size());
    }

    @Test
    public void pointsAndEapCodesAnswerOneThenZeroForARepeatedOrder() throws Exception {
        Purchase points = purchase("com.pelvivia.gplay.points", "GPA.0300", null, null, true);
        Purchase eap = purchase("com.pelvivia.gplay.eappass", "GPA.0301", null, null, true);
        BillingClient.ownedPurchases.add(points);
        BillingClient.ownedPurchases.add(eap);
        assertTrue(startAgreedApp());
        redeem("CheckGooglePointsCode", "solnetia_googlelib_pointscode_msg");
        assertTrue(waitFor(() -> spreads.contains("CheckGooglePointsCode 1"), 10));
        redeem("CheckGoogleEapCode", "solnetia_googlelib_eapcode_msg");
        assertTrue(waitFor(() -> spreads.contains("CheckGoogleEapCode 1"), 10));
        assertTrue(backend.bodies("/gameClient/main.do").stream().allMatch(b -> b.contains("\"interfaceId\":\"0014\"")));

        BillingClient.ownedPurchases.add(points);
        solnetia_Google_Pay.startQuery(controller.get());
        redeem("CheckGooglePointsCode", "solnetia_googlelib_pointscode_msg");
        assertTrue(waitFor(() -> spreads.contains("CheckGooglePointsCode 0"), 10));
    }

    @Test
    public void preRegistrationCodeIsFoundAndConsumedThroughMainDo0011() throws Exception {
        Purchase reward = purchase("com.pelvivia.gplay.prereg", "GPA.0400", null, null, true);
        BillingClient.ownedPurchases.add(reward);
        assertTrue(startAgreedApp());
        solnetia_Entry entry = solnetia_Entry.getInstance(controller.get());
        entry.solnetia_Channel_Spreads("CheckGooglePreRegistrationCode", "com.pelvivia.gplay.prereg");
        assertTrue(waitFor(() -> spreads.contains("CheckGooglePreRegistrationCode 1"), 5));
        entry.solnetia_Channel_Spreads("ConsumeGooglePreRegistrationCode", "com.pelvivia.gplay.prereg", "role-1", "Hero", "s1", "https://game.example/deliver", "ext");
        assertTrue(waitFor(() -> spreads.contains("ConsumeGooglePreRegistrationCode 1"), 10));
        JSONObject request = new JSONObject(backend.bodies("/gameClient/main.do").get(0));
        assertEquals("0011", request.getJSONObject("common").getString("interfaceId"));
        assertEquals("role-1", request.getJSONObject("options").getString("roleId"));
        assertFalse(BillingClient.ownedPurchases.contains(reward));

        // nothing left to consume
        entry.solnetia_Channel_Spreads("ConsumeGooglePreRegistrationCode", "com.pelvivia.gplay.prereg", "role-1", "Hero", "s1", "https://game.example/deliver", "ext");
        assertTrue(waitFor(() -> spreads.contains("ConsumeGooglePreRegistrationCode 0"), 5));
    }

    /**
     * Asks for the code check until the owned purchase is filed (getPropList.do answered) and its
     * prompt shows, then confirms it.
     */
    private void redeem(String check, String promptName) throws Exception {
        solnetia_Entry entry = solnetia_Entry.getInstance(controller.get());
        assertTrue(waitFor(() -> {
            if (tipShown(promptName)) {
                return true;
            }
            entry.solnetia_Channel_Spreads(check, "https://game.example/deliver", "ext");
            return false;
        }, 10));
        clickInLatestDialog("solnetia_google_tip_confirm_btn");
    }

    /** Whether the dialog shown last is the Google tip with the message of the string named. */
    private static boolean tipShown(String messageName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof solnetia_Google_Tip) || !dialog.isShowing()) {
            return false;
        }
        TextView message = dialog.findViewById(solnetia_GetResId.GetId(dialog.getContext(), "solnetia_google_tip_msg", "id"));
        return message.getText().toString().equals(solnetia_GetResId.GetString(dialog.getContext(), messageName));
    }

    /** A purchased item, signed with the test key or, when not signed, with a signature of other data. */
    private Purchase purchase(String productId, String orderId, String accountId, String profileId, boolean signed) throws Exception {
        JSONObject json = new JSONObject().put("orderId", orderId).put("productId", productId).put("purchaseTime", 1700000000000L)
                .put("purchaseState", 1).put("purchaseToken", "token-" + orderId).put("acknowledged", false);
        if (accountId != null) {
            json.put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId);
        }
        String original = json.toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update((signed ? original : original + " ").getBytes(StandardCharsets.UTF_8));
        return new Purchase(original, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }
}
