/*
 * Shows the app's name and its version in a padded text view, with no layout file.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.myanmar.internet.R;

/**
 * Shows the app's name and version.
 */
public final class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // 16 dp converted to pixels for this screen, e.g. 32 px at a density of 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        // getAppVersion gives an empty string when the package info cannot be read, so the second
        // line may be blank.
        text.setText(getString(R.string.app_name) + "\n" + ((ApplicationContext) getApplicationContext()).getAppVersion());
        setContentView(text);
    }
}
