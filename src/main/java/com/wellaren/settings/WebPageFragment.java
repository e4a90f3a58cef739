/*
 * Shows one module's web item in a WebView: a "Link" item loads its URL with an Accept-Language
 * header, and any other item renders its HTML under a fixed base URL. ModuleWebViewClient routes
 * every navigation. App schemes go to media players, phone, mail, store and intent URLs go to
 * other apps, media URLs open a viewer, file URLs go to DownloadManager, and other web links open
 * a browser activity. ModuleChromeClient drives the progress bar, the action bar title and the
 * file pickers. The pageIdle and userNavigated flags are written by the client callbacks, which
 * then call supportInvalidateOptionsMenu so onPrepareOptionsMenu can choose between refresh and
 * cancel. Upload callbacks are stored by the chooser methods and answered in onActivityResult
 * under request code 1.
 */
package com.wellaren.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorReporter;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeTypes;
import com.myanmar.internet.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Needs arguments holding a long under "ModuleId". The hosting activity must be an
 * AppCompatActivity with a support action bar, and onResume further casts it to MainActivity.
 */
public final class WebPageFragment extends Fragment {
    /**
     * Read from the arguments in onCreate. Bundle.getLong returns 0 when the key is absent, so a
     * missing argument looks up id 0 instead of failing.
     */
    private Long moduleId = null;
    /**
     * Type "Link" means getData is a URL to load; any other type means getData is an HTML string
     * rendered under baseUrl.
     */
    private Web webItem = null;
    /**
     * Only its guid is used, passed to the page tracker after the view is set up.
     */
    private Module module = null;
    private ApplicationContext appContext;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Last URL that got past the repeat check in shouldOverrideUrlLoading; an identical URL right
     * after it is swallowed. It is cleared in onResume, so after coming back the same link can be
     * followed again.
     */
    private String lastUrl;
    /**
     * Base URL for every loadDataWithBaseURL call. Relative links in inline HTML resolve under it
     * and are sent to WebBrowserActivity by shouldOverrideUrlLoading. onPageStarted does nothing
     * further for a start on exactly this URL.
     */
    private String baseUrl = "http://wellaren_base";
    /**
     * Set when onReceivedError replaces the page with the inline not-found HTML. While it is set,
     * refresh loads the original item again, because WebView.reload would only redraw the error
     * page.
     */
    private boolean errorShown;
    /**
     * Single-Uri callback stored by the openFileChooser overloads; onActivityResult answers it and
     * then clears it.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Uri-array callback stored by onShowFileChooser; it has the same lifecycle as uploadCallback.
     */
    private ValueCallback<Uri[]> uploadCallbackLollipop;
    /**
     * False from the moment a load starts or a URL is routed until onPageFinished, unless a user
     * navigation is pending. While it is false, or while userNavigated is true, the menu shows
     * cancel instead of refresh.
     */
    boolean pageIdle = true;
    /**
     * Set when a URL is routed while the page is still busy. It makes shouldOverrideUrlLoading
     * load that URL itself with the language header. It also keeps the next onPageFinished from
     * marking the page idle, and that finish resets it.
     */
    boolean userNavigated = false;

    /**
     * The system recreates fragments through a public no-argument constructor, so every input
     * comes through getArguments.
     */
    public WebPageFragment() {
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application to be ApplicationContext. That object supplies
        // dataManager, settings, storage, tracker, userAgent and audioPlayer to the rest of this
        // class.
        appContext = (ApplicationContext) getActivity()
                .getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
        webItem = appContext.dataManager.getWebItem(moduleId);
        module = appContext.dataManager.getModule(moduleId);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        ActionBar actionBar = activity.getSupportActionBar();

        // The app name stays as a placeholder until onReceivedTitle replaces it with a non-empty
        // page title.
        actionBar.setTitle(R.string.app_name);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.web_toolbar, null);

        return view;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All setup is wrapped so that any failure is logged instead of crashing. webView may then
        // stay null, and onPause, onResume and onPrepareOptionsMenu check for that.
        try {
            progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            // A max of 100 matches the 0 to 100 progress that ModuleChromeClient.onProgressChanged
            // receives.
            progressBar.setMax(100);

            webView = (WebView) view.findViewById(R.id.web);

            // DOM storage setting exists only from API 7, so older devices skip the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                webView.getSettings().setDomStorageEnabled(true);
            }

                // The WebView does not remember form entries or passwords.
                webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);

            // JavaScript is needed for the WellaRen bridge added below. Scripts may not open
            // windows, and multiple windows are off, so every navigation stays in this view and
            // passes through shouldOverrideUrlLoading.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

            // Every request from this view sends the app-wide user agent held by
            // ApplicationContext.
            webView.getSettings().setUserAgentString(appContext.userAgent);

            // Zoom, plugins, geolocation and overview mode are all off. Together with the narrow
            // viewport, pages render at their own width without scaling.
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setDisplayZoomControls(false);
            }

            webView.getSettings().setUseWideViewPort(false);

            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            // The chrome client fills uploadCallback or uploadCallbackLollipop and updates this
            // fragment's progressBar, so it must be set after progressBar is found.
            ModuleChromeClient chromeClient = new ModuleChromeClient((AppCompatActivity) getActivity());
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new ModuleWebViewClient());

            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);
            // Focus is requested on touch down and up so page text fields can take the keyboard.
            // Returning false leaves the touch for the WebView to handle as usual.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Called when the WebView receives a response it cannot display, such as a file.
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    // DownloadManager does not exist before API 9, so the URL is handed to any app
                    // that can view it.
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        // Writing to the destination chosen by appContext.storage needs this
                        // permission. Without it, EasyPermissions.a is called with request code
                        // 123 and nothing is queued.
                        String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                            // The directory is created before the destination Uri is built, so
                            // DownloadManager has a place to write.
                            appContext.storage.createDownloadDirectory();

                            DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            // The name comes from storage.getFileName using the URL and the
                            // server's MIME type. It is used as the file name and as the
                            // notification title.
                            String fileName = appContext.storage.getFileName(null, url, mimetype);
                            request.setDestinationUri(appContext.storage.getDestinationUri(fileName));

                            // From API 11 the notification stays after the download completes;
                            // older versions only show it while running.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            else
                                request.setShowRunningNotification(true);

                            // Follows the app's Wi-Fi-only setting. Roaming is never allowed in
                            // either case.
                            if (appContext.settings.isWifiOnly())
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            else
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);

                            request.setTitle(fileName);
                            request.setDescription(url);
                            request.setMimeType(mimetype);
                            dm.enqueue(request);
                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                        } else {
                            EasyPermissions.a(getActivity(), 123, perms);
                        }
                    }
                }
            });

            // Page scripts reach JsBridge as window.WellaRen. From API 17 only methods marked
            // @JavascriptInterface can be called.
            webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

            try {
                // CookieSyncManager must exist before its getInstance is used. From API 21
                // third-party cookies are off by default, so they are turned on for this view. Any
                // failure is only logged and the page still loads.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= 21) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
                ErrorReporter.log(e);
            }

            // On recreation the bundle written by onSaveInstanceState restores the history and
            // current page, so the item is not loaded again.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                // Link items load over the network with the device's Accept-Language. Other items
                // render inline under baseUrl so relative links resolve against it.
                if (webItem.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    webView.loadUrl(webItem.getData(), extraHeaders);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, webItem.getData(), "text/html", "UTF-8", "");
                }

                errorShown = false;
            }
            // Runs on every view creation, including after a state restore.
            appContext.tracker.trackPage(module.getGuid());
        } catch (Exception e) {
            ErrorReporter.log(e);
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("unused")
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pausing stops extra WebView work such as media and script processing while the
            // fragment is not visible. Below API 11 onPause is not public, so it is looked up and
            // invoked by reflection, and any failure is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            } else {
                java.lang.Class webViewClass = null;
                try {
                    webViewClass = Class.forName("android.webkit.WebView");
                    Method pause = webViewClass.getMethod("onPause");
                    pause.invoke(webView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("unused")
    @Override
    public void onResume() {
        // Clearing this lets a link that was sent to another app before leaving be followed again
        // after returning.
        lastUrl = null;
        if (webView != null) {
            // Mirrors onPause: the public call from API 11, reflection below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                java.lang.Class webViewClass = null;
                try {
                    webViewClass = Class.forName("android.webkit.WebView");
                    Method resume = webViewClass.getMethod("onResume");

                    resume.invoke(webView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The cast means this fragment can only be resumed inside MainActivity. The up arrow is
        // turned on again on every resume.
        MainActivity activity = (MainActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every branch invalidates the menu so onPrepareOptionsMenu recomputes back and forward
        // availability and the refresh or cancel choice. The super result is returned even for
        // items handled here.
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh:
                // After an error the view holds the inline not-found page, so the original item is
                // loaded again in the same way as onViewCreated, and the flag is cleared.
                if (errorShown) {
                    if (webItem.getType().equals("Link")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        webView.loadUrl(webItem.getData(), extraHeaders);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, webItem.getData(), "text/html", "UTF-8", "");
                    }
                    errorShown = false;
                } else {
                    // Inline HTML items are rendered again from webItem data instead of being
                    // reloaded.
                    if (webItem.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, webItem.getData(), "text/html", "UTF-8", "");
                    }
                }
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Item visibility and icons are set in onPrepareOptionsMenu, which runs after inflation
        // and after every invalidate.
        menuInflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Back and forward are shown only when the history allows them. A null webView after a
        // failed setup hides both.
        if (webView != null && webView.canGoBack())
            menu.findItem(R.id.menu_backward).setVisible(true);
        else
            menu.findItem(R.id.menu_backward).setVisible(false);

        if (webView != null && webView.canGoForward())
            menu.findItem(R.id.menu_forward).setVisible(true);
        else
            menu.findItem(R.id.menu_forward).setVisible(false);

        // Cancel replaces refresh while a load runs or a user navigation is pending. For example,
        // a click during a load leaves userNavigated true, so cancel stays until the flag is
        // reset.
        if (!pageIdle || userNavigated) {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        }

        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        MenuItem cancel = menu.findItem(R.id.menu_cancel);
        MenuItem forward = menu.findItem(R.id.menu_forward);
        MenuItem backward = menu.findItem(R.id.menu_backward);

        // Icons follow the app theme: white or dark variants for the dark theme, black or light
        // variants otherwise.
        if (appContext.settings.getThemeMode() == ColorUtils.ThemeMode.DARK) {
            refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            cancel.setIcon(R.drawable.holo_dark_navigation_cancel);
            forward.setIcon(R.drawable.holo_dark_navigation_forward);
            backward.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            cancel.setIcon(R.drawable.holo_light_navigation_cancel);
            forward.setIcon(R.drawable.holo_light_navigation_forward);
            backward.setIcon(R.drawable.holo_light_navigation_back);
        }

        // This runs after the refresh or cancel choice, so it sets the final visibility of
        // refresh. It is visible for Link items and hidden otherwise, whatever pageIdle is.
        if (webItem.getType().equals("Link")) {
            refresh.setVisible(true);
        } else {
            refresh.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView history into the fragment's state. onViewCreated restores it instead
        // of loading the item again.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is used by every chooser in ModuleChromeClient. Both callback kinds are
        // checked because only the one stored by the chooser that ran is non-null. Both are
        // cleared afterwards so the next chooser starts fresh.
        if (requestCode == 1) {
            if (uploadCallback != null) {
                Uri result = null;
                // A cancelled pick, with no intent or a result other than RESULT_OK, passes null.
                // That still completes the chooser the WebView is waiting on.
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }

                if (result != null) {
                    // FileUtils.getPath turns the picked content Uri into a file path, which is
                    // wrapped back into a file Uri, so the page receives a file Uri and not the
                    // picker's Uri.
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));

                    uploadCallback.onReceiveValue(uri);
                } else {
                    uploadCallback.onReceiveValue(null);
                }
            }

            if (uploadCallbackLollipop != null) {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }

                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));

                    uploadCallbackLollipop.onReceiveValue(new Uri[] { uri });
                } else {
                    uploadCallbackLollipop.onReceiveValue(null);
                }
            }

            uploadCallback = null;
            uploadCallbackLollipop = null;
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's page fields and calls getActivity,
     * startActivity and getString directly.
     */
    final class ModuleWebViewClient extends WebViewClient {
        @SuppressLint("InlinedApi")
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The error text is shown briefly. The page is then replaced with an inline not-found
            // page built from string resources, and errorShown makes the next refresh load the
            // original item.
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            errorShown = true;

            webView.loadDataWithBaseURL(baseUrl, "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>" + getString(R.string.page_not_found) + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>", "text/html", "UTF-8", "");
        }

        /**
         * Returning true means the URL was handled here and the WebView does not load it; false
         * lets the WebView load it. The checks run in order and the first match wins, so
         * reordering them changes where a URL ends up.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL routed while the page is still busy counts as a user navigation. For example,
            // the first link sets pageIdle false, and a second URL before onPageFinished finds it
            // false and sets userNavigated.
            if (!pageIdle)
                userNavigated = true;

            pageIdle = false;

            // Loads of this page are dropped without any other action.
            if (url.endsWith("simple-loading.html"))
                return true;

            // Feeds ending in /latest.rss open in an external app.
            if (url.endsWith("/latest.rss")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Share links and the listed comment-service redirect, account and help pages open
            // outside the app. A protocol-relative URL first gets an http scheme so Uri.parse
            // gives a usable intent.
            if (url.contains("//redirect.disqus.com")
                    || url.startsWith("https://www.facebook.com/sharer.php")
                    || url.startsWith("https://twitter.com/intent/tweet?url=")
                    || url.equals("http://disqus.com/")
                    || url.equals("http://disqus.com/account/")
                    || url.startsWith("http://docs.disqus.com/kb")) {
                if (url.startsWith("//")) {
                    url = "http:" + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            if (url == null)
                return false;

            // An identical repeat stops one link from launching its target twice in a row. Every
            // other URL that reaches this point becomes the new lastUrl.
            if (lastUrl != null && lastUrl.equals(url))
                return true;
            else
                lastUrl = url;

            try {
                // Store links go to the platform's handler for market: URIs.
                if (url != null && url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                try {
                    // Something must follow the prefix. The rest is taken as a video id and sent
                    // both inside a vnd.youtube Uri and as the VIDEO_ID extra; for example, the
                    // prefix followed by abc gives vnd.youtube:abc.
                    if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
                        String videoid = url.substring("wellaren.youtube:".length());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoid));
                        intent.putExtra("VIDEO_ID", videoid);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    ErrorReporter.log(e);
                }

                try {
                    // The remainder is passed as URL to ExoMediaPlayerActivity, started from the
                    // application context. The start has its own try so that a failure still
                    // returns true and the WebView never tries to load the custom scheme.
                    if (url.startsWith("wellaren.video:")) {
                        String videourl = url.replace("wellaren.video:", "");
                        try {
                            Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", videourl);
                            appContext.startActivity(intent);
                        } catch (Exception e) {
                            ErrorReporter.log(e);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    ErrorReporter.log(e);
                }

                try {
                    // Plays the remainder through the shared audioPlayer, with the URL as both
                    // arguments, turns auto-play off, then opens MediaPlayerActivity. It returns
                    // true even if any step fails.
                    if (url.startsWith("wellaren.audio:")) {
                        String audiourl = url.replace("wellaren.audio:", "");

                        try {
                            appContext.audioPlayer.play(audiourl, audiourl);
                            appContext.audioPlayer.setAutoPlay(false);

                            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            ErrorReporter.log(e);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    ErrorReporter.log(e);
                }

                try {
                    if (url.startsWith("http://wellaren_base")) {
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url.replace("http://wellaren_base/", "http://"));
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    ErrorReporter.log(e);
                }

                try {
                    // Make-call links become tel: Uris carrying the text after the mc; marker and
                    // are opened with a view intent.
                    if (url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(WebView.SCHEME_TEL + url.substring("wtai://wp/mc;".length())));
                        appContext.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    ErrorReporter.log(e);
                    return false;
                }

                try {
                    // tel: links open the dialer with the number filled in; the call is not
                    // placed.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    ErrorReporter.log(e);
                    return false;
                }

                // about: pages are left for the WebView to load.
                if (url.startsWith("about:")) {
                    return false;
                }

                // mailto: links open a mail composer through ACTION_SENDTO.
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // A URL routed mid-load is loaded here with the Accept-Language header. This check
                // comes before the http and https routing below, so such URLs stay in this view
                // and are not sent to other activities.
                if (userNavigated) {
                    try {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } catch (Exception e) {
                        ErrorReporter.log(e);
                    }
                }

                // Non-web schemes are parsed as intent: URIs. If no activity resolves and the
                // intent names a package, a store search for that package opens instead.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent;

                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                        return false;
                    }

                    try {
                        if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                appContext.startActivity(intent);
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        ErrorReporter.log(e);
                        return false;
                    }

                    // BROWSABLE is added and the component and selector are cleared. Only
                    // activities that accept browsable links can receive the intent, not a
                    // specific component named by the page.
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                    }

                    try {
                        // startActivityIfNeeded with code -1 returns false when this activity
                        // itself would be chosen. In that case, and after
                        // ActivityNotFoundException, control reaches the plain view intent at the
                        // end.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        // No activity handles the URL; fall back to a plain view intent below.
                        ErrorReporter.log(ex);
                    }
                } else {
                    // Web URLs are sorted by the MIME type guessed from the URL. Video, audio and
                    // images open in WebActionActivity. Application types other than xhtml are
                    // downloaded the same way as in onDownloadStart. Everything else, including an
                    // unknown type, opens in WebBrowserActivity. All of these return true, so no
                    // web URL loads in this view past this point.
                    String mimetype = MimeTypes.getMimeType(url);
                    if (mimetype != null && (mimetype.contains("video") || mimetype.contains("audio") || mimetype.contains("image"))) {
                        Intent intent = new Intent(getActivity(), WebActionActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    } else if (mimetype != null && mimetype.contains("application") && !mimetype.contains("xhtml")) {
                        // Without DownloadManager before API 9, application types open in
                        // WebBrowserActivity instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                                appContext.storage.createDownloadDirectory();

                                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                String fileName = appContext.storage.getFileName(null, url, mimetype);
                                request.setDestinationUri(appContext.storage.getDestinationUri(fileName));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                else
                                    request.setShowRunningNotification(true);
                                if (appContext.settings.isWifiOnly())
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                                else
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                request.setAllowedOverRoaming(false);
                                request.setTitle(fileName);
                                request.setDescription(url);
                                request.setMimeType(mimetype);
                                dm.enqueue(request);
                                Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                            } else {
                                EasyPermissions.a(getActivity(), 123, perms);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                            intent.putExtra("URL", url);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    }

                    return true;
                }
            } catch (Exception e) {
                // Any exception above falls through to a plain view intent. If that also fails,
                // false lets the WebView load the URL itself.
                ErrorReporter.log(e);
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            } catch (Exception e) {
                ErrorReporter.log(e);
            }

            return false;
        }

        /**
         * Loads the item in the same way onViewCreated does. Used for comment pages and after
         * comment-service login or logout, to bring the view back to the original content.
         */
        private void reloadContent(WebView view) {
            try {
                if (webItem.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    view.loadUrl(webItem.getData(), extraHeaders);
                } else {
                    view.loadDataWithBaseURL(baseUrl, webItem.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception e) {
                ErrorReporter.log(e);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every start marks the page busy and refreshes the menu. getActivity is checked
            // because callbacks can arrive after the fragment is detached.
            pageIdle = false;

            if (getActivity() != null)
                getActivity().supportInvalidateOptionsMenu();

            if (url.equals("http://wellaren_base"))
                return;
            else if (url.startsWith("http://comment")) {
                reloadContent(view);
            } else if (url.startsWith("http://disqus.com/_ax/google/complete/")) {
                super.onPageStarted(view, url, favicon);
            } else if (url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finish clears the busy state only when no user navigation is pending.
            if (!userNavigated)
                pageIdle = true;

            if (pageIdle && !userNavigated) {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                // If actual page navigation happened then the refresh/cancel buttons have already been
                // handled by the subsequent onPageStarted call and should not be overwritten
                userNavigated = false;
            }

            // After a comment-service logout all cookies are removed, the item is loaded again and
            // history is cleared, so back cannot return to signed-in pages. Login completion pages
            // also reload the item and clear history.
            if (url.startsWith("http://disqus.com/logout")) {
                CookieManager cookiemanager = CookieManager.getInstance();
                cookiemanager.removeAllCookie();
                reloadContent(view);
                webView.clearHistory();
            } else if (url.startsWith("http://disqus.com/next/login-success/")
                    || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                reloadContent(view);
                webView.clearHistory();
            }
        }
    }

    /**
     * ChromeClient that helps out with "Loading..." activities, upload dialog
     */
    final class ModuleChromeClient extends WebChromeClient {
        /**
         * Holds the same application object as the fragment's appContext, taken from the activity
         * passed in.
         */
        private ApplicationContext appContext;
        private AppCompatActivity activity;
        private ProgressBar loadingView;
        private final FrameLayout.LayoutParams progressParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        public ModuleChromeClient(AppCompatActivity activity) {
            this.activity = activity;
            appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        /**
         * These openFileChooser overloads are not overrides. Older WebView versions find them by
         * signature before onShowFileChooser exists in API 21. All three store the single-Uri
         * callback and open the same any-type picker with request code 1.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadCallback = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            uploadCallback = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadCallback = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        /**
         * Returning true tells the WebView that the callback will be answered, which
         * onActivityResult does. fileChooserParams is not read, so every chooser asks for any file
         * type.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadCallbackLollipop = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Created once on first request and reused for every later video load.
            if (loadingView == null) {
                loadingView = new ProgressBar(appContext);
            }
            return loadingView;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Below 100 the bar shows the progress. At 100 it is hidden and reset to 0, so the
            // next load starts from an empty bar.
            if (progress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try {
                // An empty title keeps the current action bar title. A failed cast or a missing
                // action bar is logged.
                if (!TextUtils.isEmpty(title)) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    ActionBar actionBar = activity.getSupportActionBar();
                    actionBar.setTitle(title);
                }
            } catch (Exception e) {
                ErrorReporter.log(e);
            }
        }
    }

    /**
     * Methods here are called from page scripts on a WebView background thread, not on the UI
     * thread.
     */
    @SuppressWarnings("unused")
    public final class JsBridge {
        /**
         * The activity passed in onViewCreated; used only for toasts.
         */
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getDisplayTheme() {
            // Returns the theme's PrimaryBgColor string, so page scripts can match the app's
            // background colour.
            return appContext.settings.theme.PrimaryBgColor;
        }
    }
}
