// Stand-in for the Facebook app-events logger in this build: records every event and purchase in static lists; nothing is sent.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static Application activatedApp;
    /** Logged events, in order; the Bundle at the same index holds that event's parameters. */
    public static final List<String> eventNames = new ArrayList<>();
    public static final List<Bundle> eventParams = new ArrayList<>();
    /** Logged purchases, in order; the currency at the same index belongs to the amount. */
    public static final List<BigDecimal> purchaseAmounts = new ArrayList<>();
    public static final List<Currency> purchaseCurrencies = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApp = application;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (AppEventsLogger.class) {
            eventNames.add(eventName);
            eventParams.add(parameters == null ? null : new Bundle(parameters));
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        synchronized (AppEventsLogger.class) {
            purchaseAmounts.add(purchaseAmount);
            purchaseCurrencies.add(currency);
        }
    }
}
