/*
 * Backs the recent-search suggestions that ForumSearchActivity saves. It is a
 * SearchRecentSuggestionsProvider set up with this authority and the query-only mode.
 */
package com.wellaren.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The recent forum searches, at the package name plus ".suggestion.provider".
 */
public final class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    /**
     * Must equal the authority the manifest declares for this provider and the one
     * ForumSearchActivity writes to.
     */
    public static final String AUTHORITY = "com.myanmar.internet.suggestion.provider";
    /**
     * Query-only mode keeps one line per suggestion, so a second line passed to saveRecentQuery is
     * not stored.
     */
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
