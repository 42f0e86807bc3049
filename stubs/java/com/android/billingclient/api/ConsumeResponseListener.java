// Stand-in for the Google Play Billing library (com.android.billingclient.api) used in this
// build. The real billing service is not rebuilt here; this stand-in answers every purchase as
// unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
