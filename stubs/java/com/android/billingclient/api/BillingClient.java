// Stand-in for the Google Play Billing library (com.android.billingclient.api) used in this
// build. The real billing service is not rebuilt here; this stand-in answers every purchase as
// unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing client that never takes a payment. Every callback is posted to the main Looper.
 * Product queries answer from the classpath resource billing_catalogue.json, a billing flow
 * ends in USER_CANCELED unless a test marked its product paid ({@link #paidPurchases}), and owned
 * purchases come only from {@link #ownedPurchases}.
 */
public final class BillingClient {

    /**
     * Purchases the stand-in reports as owned; empty unless a test adds one. A purchase counts as
     * the type of its first product in billing_catalogue.json, or as inapp when the product is not
     * in the catalogue. consumeAsync removes the purchase with the consumed token.
     */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();

    /**
     * Purchases a test marks paid; empty unless a test adds one. A billing flow for the first
     * product of one of them ends OK with that purchase, which moves to {@link #ownedPurchases}.
     */
    public static final List<Purchase> paidPurchases = new ArrayList<>();

    private static JSONArray catalogue;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored, because nothing here binds to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always reports OK on the next main-loop turn, and onBillingServiceDisconnected is
     * never called. The library binds to the Play Store instead, and there setup can fail or the
     * connection can drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as unsupported, whereas the library answers OK for features
        // the installed Play Store supports.
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.skuDetails != null ? params.skuDetails.getSku()
                : params.productDetailsParamsList.get(0).productDetails.getProductId();
        for (Purchase purchase : paidPurchases) {
            if (purchase.getProducts().get(0).equals(productId)) {
                paidPurchases.remove(purchase);
                ownedPurchases.add(purchase);
                handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase)));
                return ok();
            }
        }
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return ok();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        handler.post(() -> {
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.skus) {
                JSONObject entry = findProduct(sku);
                if (entry != null && entry.optString("type").equals(params.type)) {
                    try {
                        details.add(new SkuDetails(entry.toString()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            listener.onSkuDetailsResponse(ok(), details);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        handler.post(() -> {
            List<ProductDetails> details = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.products) {
                JSONObject entry = findProduct(product.productId);
                if (entry != null && entry.optString("type").equals(product.productType)) {
                    try {
                        details.add(new ProductDetails(entry.toString()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            listener.onProductDetailsResponse(ok(), details);
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        handler.post(() -> listener.onQueryPurchasesResponse(ok(), ownedOfType(skuType)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        handler.post(() -> {
            // The answer is OK even when no owned purchase has the token, whereas the library
            // reports an error code for a token the user does not own.
            ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
            listener.onConsumeResponse(ok(), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // The answer is OK without marking any purchase acknowledged, so isAcknowledged keeps its
        // JSON value. The library records the acknowledgement with Google Play.
        handler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static List<Purchase> ownedOfType(String type) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            List<String> products = purchase.getProducts();
            JSONObject entry = products.isEmpty() ? null : findProduct(products.get(0));
            String purchaseType = entry == null ? SkuType.INAPP : entry.optString("type");
            if (purchaseType.equals(type)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    private static JSONObject findProduct(String productId) {
        JSONArray products = catalogue();
        for (int i = 0; i < products.length(); i++) {
            JSONObject entry = products.optJSONObject(i);
            if (entry.optString("productId").equals(productId)) {
                return entry;
            }
        }
        return null;
    }

    private static synchronized JSONArray catalogue() {
        if (catalogue == null) {
            try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing_catalogue.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                catalogue = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read billing_catalogue.json", e);
            }
        }
        return catalogue;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * This call is a no-op, and build() checks neither it nor a listener. The library's
         * build() throws IllegalArgumentException when either is missing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
