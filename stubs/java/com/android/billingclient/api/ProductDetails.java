// Stand-in for the Google Play Billing library (com.android.billingclient.api) used in this
// build. The real billing service is not rebuilt here; this stand-in answers every purchase as
// unpaid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product details read from one billing_catalogue.json entry. An inapp product has a one-time
 * offer and no subscription offers; a subs product has one subscription offer with one pricing
 * phase and no one-time offer.
 */
public final class ProductDetails {
    private final JSONObject json;

    ProductDetails(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        if (!BillingClient.ProductType.INAPP.equals(getProductType())) {
            return null;
        }
        return new OneTimePurchaseOfferDetails(json);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(getProductType())) {
            return null;
        }
        return Collections.singletonList(new SubscriptionOfferDetails(json));
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        private OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject json;

        private SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        /**
         * The token is made from the product id, whereas the library's offer token is an opaque
         * string issued by Google Play.
         */
        public String getOfferToken() {
            return "offer-" + json.optString("productId");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(json);
        }
    }

    public static final class PricingPhases {
        private final JSONObject json;

        private PricingPhases(JSONObject json) {
            this.json = json;
        }

        public List<PricingPhase> getPricingPhaseList() {
            // The one phase reads the entry's top-level price fields. Google Play instead gives
            // each phase of each offer its own price and billing period.
            return Collections.singletonList(new PricingPhase(json));
        }
    }

    public static final class PricingPhase {
        private final JSONObject json;

        private PricingPhase(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }
    }
}
