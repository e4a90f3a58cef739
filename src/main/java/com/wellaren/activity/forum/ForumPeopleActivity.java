package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's member list; titled by its manifest label.
 */
public final class ForumPeopleActivity extends AppCompatActivity {
}
