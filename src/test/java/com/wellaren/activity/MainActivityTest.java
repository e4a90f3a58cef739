/*
 * Checks that the launcher intent opens MainActivity with a drawer listing three entries followed
 * by Settings.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.widget.ListView;

import com.myanmar.internet.R;
import com.wellaren.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensTheDrawerOfModulesAndSettings() throws Exception {
        Activity activity = AppTestSupport.startFromLauncher();
        assertTrue(activity instanceof MainActivity);
        ListView drawer = activity.findViewById(R.id.drawer);
        // Settings comes last, at the index equal to the module count; SettingsFragmentTest relies
        // on this when it opens settings.
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals("Forum", drawer.getAdapter().getItem(0));
        assertEquals("News", drawer.getAdapter().getItem(1));
        assertEquals("About us", drawer.getAdapter().getItem(2));
        assertEquals("Settings", drawer.getAdapter().getItem(3));
    }
}
