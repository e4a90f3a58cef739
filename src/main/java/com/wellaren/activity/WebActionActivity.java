package com.wellaren.activity;

/**
 * Shows a linked media file (video, audio or image) from its "URL" extra.
 */
public final class WebActionActivity extends WebBrowserActivity {
}
