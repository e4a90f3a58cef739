package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's conversations; titled by its manifest label.
 */
public final class ForumConversationActivity extends AppCompatActivity {
}
