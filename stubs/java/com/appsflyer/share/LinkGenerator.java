// Stand-in for the AppsFlyer SDK in this build: builds the invite URL locally from the kept parameters; no link service is called.
package com.appsflyer.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Setters collect channel, campaign, referrer id and extra parameters; generateLink reads the
 * invite OneLink id and UID from the AppsFlyerLib singleton, so setAppInviteOneLink must come
 * first, then posts an error or a URL whose query lists pid, UID and set fields before extra
 * parameters, each UTF-8 encoded.
 */
public class LinkGenerator {
    public String channel;
    public String campaign;
    public String brandDomain;
    public String referrerCustomerId;
    public final Map<String, String> parameters = new LinkedHashMap<>();

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkGenerator setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkGenerator setBrandDomain(String brandDomain) {
        this.brandDomain = brandDomain;
        return this;
    }

    public LinkGenerator setReferrerCustomerId(String referrerCustomerId) {
        this.referrerCustomerId = referrerCustomerId;
        return this;
    }

    /**
     * Builds https://<brand domain or app.onelink.me>/<invite OneLink id>?<kept parameters> and
     * hands it to the listener on the main thread; without a OneLink id the listener gets an error.
     */
    public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        String oneLinkId = lib.appInviteOneLink;
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(oneLinkId)) {
            main.post(() -> listener.onResponseError("no invite OneLink id set"));
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        query.put("pid", "af_app_invites");
        query.put("af_referrer_uid", lib.getAppsFlyerUID(context));
        if (channel != null) {
            query.put("af_channel", channel);
        }
        if (campaign != null) {
            query.put("c", campaign);
        }
        if (referrerCustomerId != null) {
            query.put("af_referrer_customer_id", referrerCustomerId);
        }
        query.putAll(parameters);

        StringBuilder url = new StringBuilder("https://")
                .append(TextUtils.isEmpty(brandDomain) ? "app.onelink.me" : brandDomain)
                .append('/').append(oneLinkId);
        char sep = '?';
        for (Map.Entry<String, String> e : query.entrySet()) {
            url.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            sep = '&';
        }
        String link = url.toString();
        main.post(() -> listener.onResponse(link));
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
