/*
 * Opens the settings screen from the drawer and checks how the app's metadata, modules and stored
 * consent shape it. It also checks how toggles enable their dependants and write through to the
 * settings object, and what the About, Feedback, Help, GDPR and clear-history entries do.
 */
package com.wellaren.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.myanmar.internet.R;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.AboutActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.provider.SearchSuggestionProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Shared with the app under test, so metadata and module changes made here show up in the
     * screen.
     */
    private final ApplicationContext appContext = (ApplicationContext) RuntimeEnvironment.getApplication();
    private Activity activity;

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void resetConsent() {
        GDPR.a().d();
    }

    /** Starts the app and picks Settings, the drawer's last entry. */
    private SettingsFragment openSettings() throws Exception {
        activity = AppTestSupport.startFromLauncher();
        // Settings sits right after the modules, so its position equals their count: 3 with all
        // modules, or 2 once a test has removed the Forum module.
        AppTestSupport.pickDrawerEntry(activity, appContext.dataManager.getModules().size());
        return (SettingsFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void settingsFromTheDrawerListsTheMetadatasEntriesAndLanguages() throws Exception {
        SettingsFragment settings = openSettings();
        assertEquals("Settings", activity.getTitle().toString());
        // Each of these appears only when its metadata or module is present, as the next test
        // shows by removing them.
        for (String key : Arrays.asList("SETTINGS_HELP", "SETTINGS_FEEDBACK", "SETTINGS_PRIVACY_POLICY", "SETTINGS_FORUMS")) {
            assertNotNull(key, settings.findPreference(key));
        }
        assertNull("no consent given yet", settings.findPreference("SETTINGS_GDPR"));
        ListPreference language = (ListPreference) settings.findPreference("SETTINGS_DISPLAY_LANGUAGEV3");
        // The display names and the language codes stored for them are parallel arrays in the same
        // order.
        assertArrayEquals(new CharSequence[]{"English", "Myanmar"}, language.getEntries());
        assertArrayEquals(new CharSequence[]{"en", "my"}, language.getEntryValues());
    }

    @Test
    public void entriesWithoutTheirMetadataAreRemoved() throws Exception {
        // Null, blank and empty values all count as missing.
        appContext.metadata.MetadataSetting.HelpLink = null;
        appContext.metadata.MetadataSetting.FeedbackEmail = " ";
        appContext.metadata.MetadataSetting.PrivacyPolicyUrl = "";
        appContext.metadata.MetadataSetting.IsShowDisplayLanguage = false;
        appContext.metadata.MetadataSetting.IsGDPREnabled = false;
        // Consent is set here so that the GDPR entry's absence comes from IsGDPREnabled being
        // false, not from missing consent.
        GDPR.a().b().a = GDPRConsent.PERSONAL_CONSENT;
        for (Module module : appContext.dataManager.getModules()) {
            if (module.getType().equals("Forum")) {
                // Breaking right after the removal stops the loop before the iterator's next step,
                // which would throw ConcurrentModificationException.
                appContext.dataManager.getModules().remove(module);
                break;
            }
        }
        SettingsFragment settings = openSettings();
        for (String key : Arrays.asList("SETTINGS_HELP", "SETTINGS_FEEDBACK", "SETTINGS_PRIVACY_POLICY",
                "SETTINGS_FORUMS", "SETTINGS_DISPLAY_LANGUAGEV3", "SETTINGS_GDPR")) {
            assertNull(key, settings.findPreference(key));
        }
        // About remains with all of these removed.
        assertNotNull(settings.findPreference("SETTINGS_ABOUT"));
    }

    @Test
    public void togglesEnableAndDisableTheirDependants() throws Exception {
        // Notifications are stored as off before the screen opens. commit writes synchronously, so
        // the screen reads false.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putBoolean("SETTINGS_NOTIFICATIONS_NOTIFICATIONV3", false).commit();
        SettingsFragment settings = openSettings();
        Preference interval = settings.findPreference("SETTINGS_UPDATES_UPDATEINTERVALV3");
        // Auto updates start switched on, since one click turns both the interval and the setting
        // off.
        assertTrue(interval.isEnabled());
        settings.findPreference("SETTINGS_UPDATES_AUTOV3").performClick();
        assertFalse(interval.isEnabled());
        assertFalse(appContext.settings.isAutoUpdateEnabled());

        // The ringtone, vibrate and flashlight entries follow the notifications switch, so they
        // start disabled because of the stored false.
        String[] dependants = {"SETTINGS_NOTIFICATIONS_RINGTONEV3", "SETTINGS_NOTIFICATIONS_VIBRATEV3", "SETTINGS_NOTIFICATIONS_FLASHLIGHTV3"};
        for (String key : dependants) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
        // Turning notifications on enables all three and writes through to the app's settings.
        settings.findPreference("SETTINGS_NOTIFICATIONS_NOTIFICATIONV3").performClick();
        for (String key : dependants) {
            assertTrue(key, settings.findPreference(key).isEnabled());
        }
        assertTrue(appContext.settings.isNotificationEnabled());
    }

    @Test
    public void aboutFeedbackAndHelpOpenTheirScreens() throws Exception {
        SettingsFragment settings = openSettings();
        settings.findPreference("SETTINGS_ABOUT").performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The About screen shows a single text, the app name and version on two lines.
        Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(Arrays.asList("Myanmar Internet\n1.0"), AppTestSupport.texts(aboutActivity.findViewById(android.R.id.content)));

        settings.findPreference("SETTINGS_FEEDBACK").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Feedback wraps an ACTION_SEND email in a chooser. The subject names the app and version,
        // and the body holds an environment report.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Myanmar Internet (1.0) Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String report = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("-------- Environment --------")
                && report.contains("com.myanmar.internet, version 1.0") && report.contains("Source Version Name: 3.0"));

        settings.findPreference("SETTINGS_HELP").performClick();
        // Help is started from the application context rather than the activity, as an ACTION_VIEW
        // of the help address.
        Intent help = shadowOf(appContext).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("https://example.com/help"), help.getData());
    }

    @Test
    public void gdprAndClearSearchHistoryResetTheirStateAndDisableThemselves() throws Exception {
        // A consent value is stored first, so the GDPR entry is shown.
        GDPR.a().b().a = GDPRConsent.NON_PERSONAL_CONSENT_ONLY;
        new SearchRecentSuggestions(appContext, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE)
                .saveRecentQuery("yangon", null);
        // The save is not immediate, so this polls up to 100 times at 20 ms, two seconds in all,
        // until the row appears.
        for (int i = 0; i < 100 && savedQueries() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, savedQueries());
        SettingsFragment settings = openSettings();

        Preference gdpr = settings.findPreference("SETTINGS_GDPR");
        // Clicking resets consent to UNKNOWN and disables the entry.
        gdpr.performClick();
        assertEquals(GDPRConsent.UNKNOWN, GDPR.a().b().a);
        assertFalse(gdpr.isEnabled());

        Preference clear = settings.findPreference("SETTINGS_CLEARSEARCHHISTORY");
        // Clearing deletes every saved query with no background wait, then disables the entry.
        clear.performClick();
        assertEquals(0, savedQueries());
        assertFalse(clear.isEnabled());
    }

    private int savedQueries() {
        Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions");
        // Reads the provider's suggestions table directly and counts its rows.
        try (Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
