/*
 * Stand-in for the app's analytics service: no such service is reachable here, so each event is
 * written to Logcat instead of being sent.
 */
package com.wellaren.analytics;

import android.util.Log;

public final class AnalyticsTracker {
    private static final String TAG = "Analytics";

    public void trackScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public void trackPage(String pageGuid) {
        Log.i(TAG, "page " + pageGuid);
    }
}
