/*
 * Hosts StatisticsFragment full-screen and hands it this activity's extras, which carry the forum
 * module's ARG_MODULE_ID.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.statistics.StatisticsFragment;

/**
 * Hosts the statistics of the forum module given as ARG_MODULE_ID.
 */
public final class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment, so adding a new
        // one would stack a duplicate.
        if (savedInstanceState == null) {
            StatisticsFragment fragment = new StatisticsFragment();
            // The whole extras bundle is passed, so the fragment reads the same keys the launching
            // intent set.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
