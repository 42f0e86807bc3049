// Stand-in for the AppsFlyer SDK in this build: the deep-link callback interface.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
