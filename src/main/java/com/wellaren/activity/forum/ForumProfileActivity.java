/*
 * Titles a member's profile screen with the "ARG_USER_NAME" extra.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A member's profile, titled with the member's name.
 */
public final class ForumProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent, getStringExtra returns null and the title is null.
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
    }
}
