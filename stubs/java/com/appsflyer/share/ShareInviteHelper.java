// Stand-in for the AppsFlyer SDK in this build: hands out invite-link builders.
package com.appsflyer.share;

import android.content.Context;

public class ShareInviteHelper {

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator();
    }
}
