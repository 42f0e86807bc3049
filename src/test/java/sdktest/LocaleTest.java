/*
 * Checks that solnetia_LocaleUtils keeps a chosen locale and applies it to the application, to new
 * base contexts and across configuration changes. It also checks that getUserLocale falls back to
 * the process default locale when nothing is saved or the saved locale is not one it accepts. The
 * first test changes Locale.getDefault(), so it puts the earlier default back when it ends.
 */
package sdktest;

import static org.junit.Assert.*;
import static solnetia.android.uitls.solnetia_LocaleUtils.LOCALE_JP;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import solnetia.android.uitls.solnetia_LocaleUtils;

/** solnetia_LocaleUtils keeps the chosen language and applies it. */
@RunWith(RobolectricTestRunner.class)
public class LocaleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new context in the given locale (each its own: contexts of one configuration share their resources). */
    private Context fresh(Locale locale) {
        // Copies the application's configuration so only the locale differs, then builds a context
        // from it; the caller gets a context that starts in a locale other than the chosen one.
        Configuration c = new Configuration(app.getResources().getConfiguration());
        c.setLocale(locale);
        return app.createConfigurationContext(c);
    }

    private static Locale localeOf(Context context) {
        // The primary locale is entry 0 of the configuration's locale list.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void chosenLocaleIsKeptAndAppliedToAFreshContext() {
        // updateLocale also changes the process default locale, as the last assertion shows, so it
        // is saved here and restored in finally for later tests.
        Locale before = Locale.getDefault();
        try {
            solnetia_LocaleUtils.updateLocale(app, LOCALE_JP);
            assertEquals(LOCALE_JP, localeOf(app));
            assertEquals("ja_JP", solnetia_LocaleUtils.getUserLocaleString(app));
            // The context starts in US, yet attachBaseContext returns one in the saved JP choice.
            assertEquals(LOCALE_JP, localeOf(solnetia_LocaleUtils.attachBaseContext(fresh(Locale.US))));
            Context fresh = fresh(Locale.UK);
            // True while the context's locale differs from JP, false once updateEnterLocale has
            // applied the choice to that same context.
            assertTrue(solnetia_LocaleUtils.needUpdateLocale(fresh, LOCALE_JP));
            solnetia_LocaleUtils.updateEnterLocale(fresh);
            assertEquals(LOCALE_JP, localeOf(fresh));
            assertFalse(solnetia_LocaleUtils.needUpdateLocale(fresh, LOCALE_JP));

            fresh = fresh(Locale.CANADA);
            Configuration changed = new Configuration(app.getResources().getConfiguration());
            changed.setLocale(Locale.GERMANY);
            // The passed configuration keeps GERMANY, while the context is still set to the saved
            // JP choice and the default becomes JP.
            solnetia_LocaleUtils.OurplamonConfigurationChangedLocale(changed, fresh);
            assertEquals(LOCALE_JP, localeOf(fresh));
            assertEquals(Locale.GERMANY, changed.getLocales().get(0));
            assertEquals(LOCALE_JP, Locale.getDefault());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void unknownOrMissingChoiceFallsBackToTheDeviceDefault() {
        // Nothing has been saved in this test's application yet, so the default comes back.
        assertEquals(Locale.getDefault(), solnetia_LocaleUtils.getUserLocale(app));
        // An unknown language and country are saved, and getUserLocale still answers the default.
        solnetia_LocaleUtils.saveUserLocale(app, new Locale("xx", "YY"));
        assertEquals(Locale.getDefault(), solnetia_LocaleUtils.getUserLocale(app));
    }
}
