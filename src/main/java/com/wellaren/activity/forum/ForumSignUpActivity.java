package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * Registration with the forum; titled by its manifest label.
 */
public final class ForumSignUpActivity extends AppCompatActivity {
}
