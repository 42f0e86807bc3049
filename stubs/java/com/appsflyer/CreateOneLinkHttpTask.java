// Stand-in for the AppsFlyer SDK in this build: only holds the listener type that receives a generated link.
package com.appsflyer;

public class CreateOneLinkHttpTask {

    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }
}
