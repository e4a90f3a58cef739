/*
 * The Application subclass that parses assets/metadata.json once at start and builds the shared
 * services from it. Screens reach these through public fields after casting
 * getApplicationContext(). Construction order matters: settings take the metadata theme,
 * dataManager wraps the metadata, and forumStore needs dataManager. It also routes every
 * startActivity through a new-task flag and builds the web user agent.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.myanmar.internet.R;
import com.wellaren.analytics.AnalyticsTracker;
import com.wellaren.data.Credentials;
import com.wellaren.data.DataManager;
import com.wellaren.data.ForumDataStore;
import com.wellaren.media.AudioPlayer;
import com.wellaren.metadata.Metadata;
import com.wellaren.settings.AppSettings;
import com.wellaren.util.DownloadStorage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The application: reads the shipped metadata at start and holds the parts that the screens share.
 */
public final class ApplicationContext extends Application {
    public Metadata metadata;
    public AppSettings settings;
    public DataManager dataManager;
    public AnalyticsTracker tracker;
    public ForumDataStore forumStore;
    public Credentials credentials;
    public DownloadStorage storage;
    public AudioPlayer audioPlayer;
    /** The web pages' user agent: the WebView's own, naming this app at its end. */
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // try-with-resources closes the asset stream even when Gson fails partway.
        try (Reader reader = new InputStreamReader(getAssets().open("metadata.json"), StandardCharsets.UTF_8)) {
            metadata = new Gson().fromJson(reader, Metadata.class);
        } catch (IOException ex) {
            // Without its metadata the app cannot build its modules, so a missing asset stops
            // start-up instead of leaving the fields null.
            throw new IllegalStateException("metadata.json is missing", ex);
        }
        settings = new AppSettings(this, metadata.MetadataTheme);
        dataManager = new DataManager(metadata);
        tracker = new AnalyticsTracker();
        // forumStore resolves module addresses through dataManager, so dataManager must already
        // exist here.
        forumStore = new ForumDataStore(dataManager);
        credentials = new Credentials(this);
        storage = new DownloadStorage(getString(R.string.app_name));
        audioPlayer = new AudioPlayer();
        // The WebView's default user agent with a space and the package name appended.
        userAgent = WebSettings.getDefaultUserAgent(this) + " " + getPackageName();
    }

    /** The screens start activities through the application, which needs a task of their own. */
    @Override
    public void startActivity(Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // openUrl and any screen calling through the application rely on it.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The package's versionName. */
    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // An unreadable package gives an empty string rather than an exception.
            return "";
        }
    }

    /** Opens url for viewing. */
    public void openUrl(String url) {
        // If no installed app handles the URL, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
