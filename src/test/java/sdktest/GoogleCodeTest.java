package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import solnetia.android.account.prompt.solnetia_Prompt_Open;
import solnetia.android.channels.Google.solnetia_Google_Tip;
import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_GetResId;

/**
 * Covers owned purchases found by the query at init, and code redemptions. No key is made
 * for the purchase signature check, so every owned purchase is refused there: the tests show each
 * path up to that check, which stays in force.
 */
public class GoogleCodeTest extends SdkTestBase {

    @After
    public void clearPurchases() {
        BillingClient.ownedPurchases.clear();
    }

    @Test
    public void ownedPurchasesAtInitAreSortedByGetPropListAndRefusedByTheSignatureCheck() throws Exception {
        Purchase gem = purchase("com.pelvivia.gplay.gem60", "GPA.0100");
        Purchase giftCard = purchase("com.pelvivia.gplay.giftcard", "GPA.0101");
        BillingClient.ownedPurchases.add(gem);
        BillingClient.ownedPurchases.add(giftCard);
        // first launch: billing starts with the Agree, just before the query at init
        startApp();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof solnetia_Prompt_Open, 10));
        clickInLatestDialog("solnetia_protocol_show_agree_button");
        assertTrue(waitFor(() -> backend.bodies("/statistics.do").stream().anyMatch(b -> b.contains("verifyValidSignature is fail")), 15));
        assertFalse(backend.bodies("/google/getPropList.do").isEmpty());
        assertFalse(listener.stream().anyMatch(l -> l.startsWith("querySuccess")));
        assertTrue(BillingClient.ownedPurchases.contains(gem));
        // the gift card was filed as one: its redemption prompt shows
        redeem("CheckGooglePromotionCode", "solnetia_googlelib_promotioncode_msg");
    }

    @Test
    public void codeRedemptionsOfferTheCodeAndStopAtTheSignatureCheck() throws Exception {
        Purchase giftCard = purchase("com.pelvivia.gplay.giftcard", "GPA.0200");
        Purchase points = purchase("com.pelvivia.gplay.points", "GPA.0300");
        Purchase reward = purchase("com.pelvivia.gplay.prereg", "GPA.0400");
        BillingClient.ownedPurchases.add(giftCard);
        BillingClient.ownedPurchases.add(points);
        BillingClient.ownedPurchases.add(reward);
        assertTrue(startAgreedApp());
        redeem("CheckGooglePromotionCode", "solnetia_googlelib_promotioncode_msg");
        redeem("CheckGooglePointsCode", "solnetia_googlelib_pointscode_msg");
        solnetia_Entry entry = solnetia_Entry.getInstance(controller.get());
        entry.solnetia_Channel_Spreads("CheckGooglePreRegistrationCode", "com.pelvivia.gplay.prereg");
        assertTrue(waitFor(() -> spreads.contains("CheckGooglePreRegistrationCode 1"), 5));
        entry.solnetia_Channel_Spreads("ConsumeGooglePreRegistrationCode", "com.pelvivia.gplay.prereg", "role-1", "Hero", "s1", "https://game.example/deliver", "ext");
        assertTrue(waitFor(() -> backend.bodies("/statistics.do").stream().filter(b -> b.contains("verifyValidSignature is fail")).count() >= 3, 10));
        assertTrue(backend.bodies("/gameClient/main.do").isEmpty());
        assertEquals(3, BillingClient.ownedPurchases.size());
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

    /** A purchased item; its signature is whatever the store sent, and no key here can check it. */
    private static Purchase purchase(String productId, String orderId) throws Exception {
        return new Purchase(new JSONObject().put("orderId", orderId).put("productId", productId).put("purchaseTime", 1700000000000L)
                .put("purchaseState", 1).put("purchaseToken", "token-" + orderId).put("acknowledged", false).toString(), "bm90IHNpZ25lZA==");
    }
}
