/*
 * Robolectric tests that drive the web-page screen through its WebView's client callbacks and
 * check what follows: loads, started intents, queued downloads, toasts, permission requests and
 * menu state. Each test starts the app anew with open(), which stores the activity in a field that
 * later menu clicks, permission checks and result delivery go through. follow() plays a link the
 * way a WebView would, offering it to shouldOverrideUrlLoading and then finishing the page, and
 * takes the next started activity from the application's shadow. Settings are committed to the
 * default shared preferences before the step that reads them.
 */
package com.wellaren.settings;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.myanmar.internet.R;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {
    /**
     * The cast only holds if the test application is an ApplicationContext; the tests need it for
     * dataManager and audioPlayer, and a different application class would fail here with a
     * ClassCastException.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * Null until open() runs; each call to open() replaces it, so later clicks and checks go to
     * the newest activity.
     */
    private Activity activity;

    /** Starts the app and opens the drawer's entry 1 (Link module "News") or 2 (HTML module "About us"). */
    private WebView open(int entry) throws Exception {
        activity = AppTestSupport.startFromLauncher();
        AppTestSupport.pickDrawerEntry(activity, entry);
        // The view is looked up after the drawer pick, so it belongs to the page shown for that
        // entry.
        return activity.findViewById(R.id.web);
    }

    /** Follows a link as the page would and gives the activity it started, if any. */
    private Intent follow(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The url is the failure message, and every link a test follows must be taken over by the
        // client, or the test fails here before any intent is read.
        assertTrue(url, client.shouldOverrideUrlLoading(web, url));
        client.onPageFinished(web, url);
        // Robolectric removes the intent from its queue as it returns it, and gives null when
        // nothing was started, as for a download.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linkModuleLoadsItsUrlInTheChosenLanguageAndHtmlModuleItsMarkup() throws Exception {
        // commit() stores the value before the screen opens and reads it, which apply() would not
        // promise.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SETTINGS_DISPLAY_LANGUAGEV3", "my").commit();
        WebView web = open(1);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        assertEquals("my", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));

        AppTestSupport.pickDrawerEntry(activity, 2);
        // The view is looked up again because picking another entry may show a different WebView,
        // and reusing web would check the old page.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadDataWithBaseURL();
        assertEquals("http://wellaren_base", page.baseUrl);
        // Drawer entry 2 is expected to show the markup of web item 3, loaded against the fixed
        // base address rather than fetched.
        assertEquals(app.dataManager.getWebItem(3).getData(), page.data);
    }

    @Test
    public void linksOpenTheirTargets() throws Exception {
        // The links are tested on the HTML module's page.
        WebView web = open(2);
        Intent market = follow(web, "market://details?id=com.example");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example", market.getDataString());
        // The custom video prefix is stripped, and the player gets the https address after it as
        // its URL extra.
        Intent video = follow(web, "wellaren.video:https://example.com/clip.mp4");
        assertEquals(ExoMediaPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://example.com/clip.mp4", video.getStringExtra("URL"));

        // Registers a 1000 ms clip with no preparation delay for this source, so the shadow media
        // player can accept it when the audio link sets it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.com/song.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent audio = follow(web, "wellaren.audio:https://example.com/song.mp3");
        assertEquals(MediaPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("https://example.com/song.mp3", app.audioPlayer.getTitle());
        // The audio link only loads the track, named after its address, and does not start
        // playing.
        assertFalse(app.audioPlayer.isPlaying());

        Intent base = follow(web, "http://wellaren_base/www.example.com");
        assertEquals(WebBrowserActivity.class.getName(), base.getComponent().getClassName());
        assertEquals("http://www.example.com", base.getStringExtra("URL"));
        Intent tel = follow(web, "tel:+9512345");
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:+9512345", tel.getDataString());
        assertEquals(Intent.ACTION_SENDTO, follow(web, "mailto:info@example.com").getAction());
        // An upper-case extension followed by a query string still counts as an image and opens
        // the action screen.
        Intent image = follow(web, "https://example.com/photo.JPG?size=large");
        assertEquals(WebActionActivity.class.getName(), image.getComponent().getClassName());
        // Any other web link goes to the in-app browser.
        Intent page = follow(web, "https://example.com/page");
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void documentsDownloadWithTheStoragePermissionAndAskForItWithout() throws Exception {
        WebView web = open(1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, a document link starts no activity and is handed to the
        // download manager instead.
        assertNull(follow(web, "https://example.com/files/report.pdf"));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Myanmar Internet");
        // The file goes to an app-named folder under the public Downloads directory, keeping the
        // name of the link's last path segment.
        assertEquals(Uri.fromFile(new File(folder, "report.pdf")), request.getDestination());
        // The folder must exist after the download is queued, so the screen is expected to create
        // it.
        assertTrue(folder.isDirectory());
        assertEquals("application/pdf", request.getMimeType());
        // With the Wi-Fi-only setting unset, both Wi-Fi and mobile networks are allowed.
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, request.getAllowedNetworkTypes());
        assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SETTINGS_DOWNLOADS_WIFIONLYV3", true).commit();
        // Calls the download listener directly, with no user agent or content disposition, as the
        // WebView does for a response it cannot show.
        shadowOf(web).getDownloadListener().onDownloadStart("https://example.com/get?id=7", null, null, "application/zip", 10);
        request = shadowOf(shadowOf(downloads).getRequest(1));
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        // The title comes from the last path segment, get, with the extension that fits the zip
        // MIME type added, giving get.zip.
        assertEquals("get.zip", request.getTitle());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The zip link is still taken over by the client, but with the permission denied it only
        // asks for it.
        follow(web, "https://example.com/files/setup.zip");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Still two requests: nothing new is queued while the permission is missing.
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void failedLoadShowsTheErrorPageAndRefreshReloadsTheItem() throws Exception {
        WebView web = open(1);
        // Loads an address other than the item's, so the refresh below can show which page it goes
        // back to.
        web.loadUrl("https://example.com/elsewhere");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the toast is expected to show the description as
        // given.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/elsewhere");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The first refresh after an error loads the item's own address again instead of calling
        // reload().
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, shadowOf(web).getReloadInvocations());
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Once the item is showing again, refresh calls reload().
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void chosenUploadReachesThePage() throws Exception {
        WebView web = open(1);
        Uri picked = Uri.parse("content://media/external/images/42");
        // The shadow content resolver serves these bytes when the picked uri is opened.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("photo".getBytes()));
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        // No FileChooserParams are passed, so the screen has to cope with null params.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, received.size());
        // The page receives exactly one uri, a file path that holds a copy of the picked content.
        assertEquals("photo", new String(Files.readAllBytes(new File(received.get(0)[0].getPath()).toPath())));
    }

    @Test
    public void menuShowsStopWhileLoadingAndRefreshOnceIdleAndTheBridgeTellsTheTheme() throws Exception {
        WebView web = open(1);
        // A PopupMenu provides a real Menu object, since the test activity has no options panel of
        // its own.
        Menu menu = new PopupMenu(activity, web).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.com/news", null);
        // A null view is passed; only the menu is needed to set the items' visibility.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());

        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/news");
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());

        Object bridge = shadowOf(web).getJavascriptInterface("WellaRen");
        // With the theme setting untouched, the page's JavaScript interface reports the light
        // theme.
        assertEquals("LIGHT", ((WebPageFragment.JsBridge) bridge).getDisplayTheme());
    }
}
