package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum account's settings; titled by its manifest label.
 */
public final class ForumSettingsActivity extends AppCompatActivity {
}
