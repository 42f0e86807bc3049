// Stand-in for the AppsFlyer SDK in this build: the start-request callback interface.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
