/*
 * Builds the settings screen from the settings XML and fits it to runtime metadata and device
 * state. Setup method a loads the tree and hides entries whose backing data is absent: privacy
 * URL, help link, feedback email, GDPR state, forum modules and the display-language flag. It then
 * fills the language and signature lists and wires listeners that enable dependent switches.
 * onPreferenceTreeClick matches the clicked item by reference against fields cached during setup,
 * so setup must run before any click is handled. On a configuration change the locale helper is
 * applied again.
 */
package com.wellaren.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.SearchRecentSuggestions;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.wellaren.activity.AboutActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.metadata.MetadataLanguage;
import com.wellaren.common.ErrorReporter;
import com.myanmar.internet.R;
import com.takisoft.fix.support.v7.preference.EditTextPreference;
import com.takisoft.fix.support.v7.preference.PreferenceCategory;
import com.takisoft.fix.support.v7.preference.c;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SettingsFragment extends c {

    /**
     * Application object holding metadata, settings, the data manager and the tracker. It is set
     * at the start of setup and read by every later handler.
     */
    private ApplicationContext appContext;

    private Preference aboutPreference;
    private Preference feedbackPreference;
    private Preference helpPreference;
    private Preference gdprPreference;
    private Preference privacyPolicyPreference;
    private PreferenceScreen clearSearchHistoryPreference;
    private PreferenceCategory forumsCategory;
    private EditTextPreference signatureCustomizePreference;
    private ListPreference signatureOptionPreference;

    @Override
    public void a(String rootKey) {
        appContext = ((ApplicationContext) getActivity().getApplicationContext());
        LocaleHelper.init(appContext);
        setPreferencesFromResource(R.xml.settings, rootKey);

        // Optional entries in SETTINGS_OTHER are removed when their metadata value is null or only
        // whitespace. For example, a HelpLink of "  " trims to "" and hides Help.
        aboutPreference = findPreference("SETTINGS_ABOUT");
        feedbackPreference = findPreference("SETTINGS_FEEDBACK");
        privacyPolicyPreference = findPreference("SETTINGS_PRIVACY_POLICY");
        // The GDPR entry stays only when metadata enables GDPR and the library reports personal,
        // no, or non-personal-only consent. Any other consent state removes it.
        gdprPreference = findPreference("SETTINGS_GDPR");
        helpPreference = findPreference("SETTINGS_HELP");

        getString(R.string.settings_clearsearchhistory_title);

// Privacy Policy
        if (((appContext.metadata.MetadataSetting.PrivacyPolicyUrl == null) || appContext.metadata.MetadataSetting.PrivacyPolicyUrl.trim().equals(""))) {
            ((PreferenceCategory) findPreference("SETTINGS_OTHER")).removePreference(privacyPolicyPreference);
        }

// GDPR
        if (!appContext.metadata.MetadataSetting.IsGDPREnabled ||
                !(com.michaelflisar.gdprdialog.GDPR.a().b().a == com.michaelflisar.gdprdialog.GDPRConsent.PERSONAL_CONSENT ||
                        com.michaelflisar.gdprdialog.GDPR.a().b().a == com.michaelflisar.gdprdialog.GDPRConsent.NO_CONSENT ||
                        com.michaelflisar.gdprdialog.GDPR.a().b().a == com.michaelflisar.gdprdialog.GDPRConsent.NON_PERSONAL_CONSENT_ONLY)) {
            ((PreferenceCategory) findPreference("SETTINGS_OTHER")).removePreference(gdprPreference);
        }

// Help
        if ((appContext.metadata.MetadataSetting.HelpLink == null) || appContext.metadata.MetadataSetting.HelpLink.trim().equals("")) {
            ((PreferenceCategory) findPreference("SETTINGS_OTHER")).removePreference(helpPreference);
        }

// Feedback
        if ((appContext.metadata.MetadataSetting.FeedbackEmail == null) || appContext.metadata.MetadataSetting.FeedbackEmail.trim().equals("")) {
            ((PreferenceCategory) findPreference("SETTINGS_OTHER")).removePreference(feedbackPreference);
        }

// Forums
        try {
            // The forum category is kept only if some module's type equals "Forum", ignoring case,
            // and the loop stops at the first match. Any exception, such as a null module list, is
            // reported and leaves the category in place.
            forumsCategory = (PreferenceCategory) findPreference("SETTINGS_FORUMS");
            boolean isEnable = false;
            for (Module module : appContext.dataManager.getModules()) {
                if (module.getType().equalsIgnoreCase("Forum")) {
                    isEnable = true;
                    break;
                }
            }

            if (!isEnable) {
                PreferenceScreen preferenceRoot = (PreferenceScreen) findPreference("SETTING_ROOT");
                preferenceRoot.removePreference(forumsCategory);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }

// Help
        if ((appContext.metadata.MetadataSetting.HelpLink == null) || appContext.metadata.MetadataSetting.HelpLink.trim().equals("")) {
            ((PreferenceCategory) findPreference("SETTINGS_OTHER")).removePreference(helpPreference);
        }

        // Cached so the click handler can match it by reference. Clearing the history disables it.
        clearSearchHistoryPreference = (PreferenceScreen) findPreference("SETTINGS_CLEARSEARCHHISTORY");

// Display
        ListPreference displayLanguagePreference = (ListPreference) findPreference("SETTINGS_DISPLAY_LANGUAGEV3");

        // Both arrays are sized from the language list so they stay index-aligned: language i
        // shows its Name and stores its LocaleCode. With three languages, each array holds three
        // items.
        String[] values = new String[appContext.metadata.MetadataLanguages.size()];
        String[] entries = new String[appContext.metadata.MetadataLanguages.size()];
        int i = 0;
        for (MetadataLanguage metadataLanguage : appContext.metadata.MetadataLanguages) {
            entries[i] = metadataLanguage.Name;
            values[i] = metadataLanguage.LocaleCode;
            i++;
        }

        displayLanguagePreference.setEntries(entries);
        displayLanguagePreference.setEntryValues(values);

// Updates
        findPreference("SETTINGS_UPDATES_UPDATEINTERVALV3").setEnabled(appContext.settings.isAutoUpdateEnabled());

        // The interval item starts enabled only when auto update is on, and this listener mirrors
        // later toggles. The cast assumes a two-state value, and returning true lets the new value
        // be stored.
        findPreference("SETTINGS_UPDATES_AUTOV3").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                findPreference("SETTINGS_UPDATES_UPDATEINTERVALV3").setEnabled((Boolean) o);
                return true;
            }
        });

// Notifications
        findPreference("SETTINGS_NOTIFICATIONS_RINGTONEV3").setEnabled(appContext.settings.isNotificationEnabled());
        findPreference("SETTINGS_NOTIFICATIONS_VIBRATEV3").setEnabled(appContext.settings.isNotificationEnabled());
        findPreference("SETTINGS_NOTIFICATIONS_FLASHLIGHTV3").setEnabled(appContext.settings.isNotificationEnabled());

        // Ringtone, vibrate and flashlight follow the notification switch the same way. They take
        // the stored setting at setup, then each new value as it changes.
        findPreference("SETTINGS_NOTIFICATIONS_NOTIFICATIONV3").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                findPreference("SETTINGS_NOTIFICATIONS_RINGTONEV3").setEnabled((Boolean) o);
                findPreference("SETTINGS_NOTIFICATIONS_VIBRATEV3").setEnabled((Boolean) o);
                findPreference("SETTINGS_NOTIFICATIONS_FLASHLIGHTV3").setEnabled((Boolean) o);
                return true;
            }
        });

// Signature
        signatureCustomizePreference = (EditTextPreference) findPreference("SETTINGS_FORUMS_SIGNATURE_CUSTOMIZE");
        // findPreference returns null when no item has the key, so both signature entries are
        // guarded.
        if (signatureCustomizePreference != null) {
            signatureCustomizePreference.setDialogTitle(getString(R.string.signature));
        }

        signatureOptionPreference = (ListPreference) findPreference("SETTINGS_FORUMS_SIGNATURE_OPTION");

        if (signatureOptionPreference != null) {
            // The labels are built in a fixed order: none, two device-model templates, then
            // customize. The entry values are not touched here, so they must match this count and
            // order.
            List<String> signatureEntries = new ArrayList<>();

            //None
            signatureEntries.add(getString(R.string.none));

            try {
                // If formatting throws, for example on a placeholder the arguments can't fill, the
                // raw template is used and the error reported. Either way the list keeps four
                // items.
                signatureEntries.add(String.format(getString(R.string.forum_signature_2), Build.MODEL, getString(R.string.app_name)));
            } catch (Exception ex) {
                signatureEntries.add(getString(R.string.forum_signature_2));
                ErrorReporter.report(ex);
            }

            try {
                signatureEntries.add(String.format(getString(R.string.forum_signature_3), Build.MODEL));
            } catch (Exception ex) {
                signatureEntries.add(getString(R.string.forum_signature_3));
                ErrorReporter.report(ex);
            }

            //Custimize
            signatureEntries.add(getString(R.string.customize));

            // toArray fills the pre-sized array and returns it, giving the CharSequence type
            // setEntries needs.
            CharSequence[] signatureEntriesArray = new CharSequence[signatureEntries.size()];
            signatureEntriesArray = signatureEntries.toArray(signatureEntriesArray);
            signatureOptionPreference.setEntries(signatureEntriesArray);
        }

// IsShowDisplayLanguage
        try {
            // Wrapped so a missing category or null metadata is only reported and the screen
            // tracking below still runs.
            if (!appContext.metadata.MetadataSetting.IsShowDisplayLanguage) {
                PreferenceCategory generalCategoryPreference = (PreferenceCategory) findPreference("SETTINGS_DISPLAY_CATEGORY_GENERAL");
                generalCategoryPreference.removePreference(findPreference("SETTINGS_DISPLAY_LANGUAGEV3"));
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }

        // Records a screen view each time setup runs.
        appContext.tracker.trackScreen("Settings");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onPreferenceTreeClick(Preference preference) {


        // Comparison is by reference to the cached fields. A branch whose item was removed during
        // setup can no longer be reached from the screen.
        if (preference == aboutPreference) {
            Intent myIntent = new Intent(getActivity(), AboutActivity.class);
            // Uses request code 0. onActivityResult only forwards to the superclass.
            startActivityForResult(myIntent, 0);
        } else if (preference == feedbackPreference) {

            // If the package lookup fails, placeholder version values are used so the report is
            // still built.
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = new PackageInfo();
                packageInfo.versionName = "unknown";
                packageInfo.versionCode = 69; // Funny, huh? :)
            }

            final String separator = "-----------------------------";
            // Starts with blank lines so the user's text goes above a plain-text environment block
            // framed by dashed lines.
            StringBuilder b = new StringBuilder(1024);
            b.append("\n\n");
            b.append("\n" + "-------- Environment --------");

            b.append("\n" + "Time" + "\t= " + new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss_zzz").format(new Date()));
            b.append("\n" + "Device" + "\t= " + Build.FINGERPRINT);

            try {
                // MANUFACTURER is read by reflection and each failure is ignored, so the Make line
                // is simply left out when it can't be read.
                b.append("\n" + "Make" + "\t=" + android.os.Build.class.getField("MANUFACTURER").get(null));
            } catch (SecurityException e) {
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }

            b.append("\n" + "Model" + "\t= " + Build.MODEL);
            b.append("\n" + "Product" + "\t= " + Build.PRODUCT);
            b.append("\n" + "App" + "\t" + "\t= " + getActivity().getPackageName() + ", version " + packageInfo.versionName + " (build " + packageInfo.versionCode + ")");
            b.append("\n" + "Locale" + "\t= " + getResources().getConfiguration().locale.getDisplayName());
            b.append("\n" + "Res" + "\t" + "\t= " + getResources().getDisplayMetrics().toString());

            b.append("\n" + "Source Version Name: " + appContext.metadata.MetadataApplication.BuildTemplateVersionName);

            b.append("\n" + separator);
            b.append("\n\n");

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL takes an array, here holding only the feedback address. The subject
            // reads like "AppName (version) Feedback".
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{appContext.metadata.MetadataSetting.FeedbackEmail});

            String subject = getString(R.string.app_name) + " (" + appContext.getAppVersion() + ") " + getString(R.string.feedback);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, b.toString());
            // The chooser lets the user pick any app that handles a text/plain send.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback)));

        }  else if (preference == helpPreference) {
            appContext.openUrl(appContext.metadata.MetadataSetting.HelpLink);
        } else if (preference == gdprPreference) {

            com.michaelflisar.gdprdialog.GDPR.a().d();
            // Disabled after the GDPR call so it can't be triggered again while this screen
            // instance lives.
            gdprPreference.setEnabled(false);

        } else if (preference == privacyPolicyPreference) {
            appContext.openUrl(appContext.metadata.MetadataSetting.PrivacyPolicyUrl);
        } else if (preference == clearSearchHistoryPreference) {
            // The authority is the package name plus ".suggestion.provider". It and the mode must
            // match the provider the searches were saved with, or clearHistory reaches no stored
            // queries.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
                    appContext.getPackageName() + ".suggestion.provider", 1);
            suggestions.clearHistory();
            clearSearchHistoryPreference.setEnabled(false);
        }

        // Every click still reaches the superclass, so default handling runs after the custom
        // action.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The superclass runs first, and then the locale helper reapplies the chosen language to
        // the hosting activity.
        super.onConfigurationChanged(newConfig);

// CHANGED Language
        LocaleHelper.apply(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
