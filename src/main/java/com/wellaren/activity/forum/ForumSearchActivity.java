/*
 * Titles the screen with the "ARG_SEARCH_QUERY" extra and records that query as a recent search in
 * SearchSuggestionProvider's database.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.provider.SearchSuggestionProvider;

/**
 * A forum search; its query is kept among the recent searches.
 */
public final class ForumSearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
        setTitle(query);
        // The authority and mode must equal the ones the provider was set up with, or the query is
        // not written where suggestions are read; the second line is null because the provider
        // keeps queries only.
        new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE)
                .saveRecentQuery(query, null);
    }
}
