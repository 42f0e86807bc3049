// Stand-in for the AppsFlyer SDK in this build: deep-link values as given to the constructor.
package com.appsflyer.deeplink;

import java.util.Map;

import org.json.JSONObject;

public class DeepLink {
    private final Map<String, String> values;
    private final boolean deferred;

    public DeepLink(Map<String, String> values, boolean deferred) {
        this.values = values;
        this.deferred = deferred;
    }

    public boolean isDeferred() {
        return deferred;
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
