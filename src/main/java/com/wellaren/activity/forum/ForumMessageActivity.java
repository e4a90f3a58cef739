package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's private messages; titled by its manifest label.
 */
public final class ForumMessageActivity extends AppCompatActivity {
}
