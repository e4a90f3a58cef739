/*
 * Stand-in for the preference-fix library's PreferenceFragmentCompat (shortened name `c`): a support
 * PreferenceFragmentCompat that builds its screen through a(rootKey).
 */
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public abstract class c extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        a(rootKey);
    }

    /** Builds the preference screen. */
    public abstract void a(String rootKey);
}
