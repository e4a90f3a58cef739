/*
 * Builds the launcher screen: a drawer whose entries are the metadata's modules, in their list
 * order, followed by one Settings entry. A drawer tap maps its position back to a module and swaps
 * the matching fragment into R.id.content. Forum modules get a ForumAccountFragment and web
 * modules a WebPageFragment, each given the module id. The position after the last module opens
 * SettingsFragment. Activity results from sign-in or sign-up screens are passed on to whichever
 * fragment is showing. The action bar's home button toggles the drawer.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.statistics.ForumAccountFragment;
import com.wellaren.settings.SettingsFragment;
import com.wellaren.settings.WebPageFragment;
import com.myanmar.internet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a drawer listing the metadata's modules, then Settings. The chosen entry's
 * screen fills the content area; the first entry is shown at start.
 */
public final class MainActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private DrawerLayout drawerLayout;
    private ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        appContext = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException if the theme's ActionBarBgColor is not
        // a colour string such as "#rrggbb", so a malformed metadata.json stops this screen.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appContext.settings.theme.ActionBarBgColor)));
        // The home arrow does not navigate up; onOptionsItemSelected uses it to open or close the
        // drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEntry(position);
                drawerLayout.closeDrawers();
            }
        });
        refreshDrawer();
        // The first entry is shown only on a fresh start, because after recreation the fragment
        // manager restores whatever content was showing.
        if (savedInstanceState == null) {
            showEntry(0);
        }
    }

    /** Lists the modules by name, then Settings. */
    public void refreshDrawer() {
        // Drawer positions must match getModules indices exactly, since showEntry maps a position
        // straight back to modules.get(position); Settings therefore sits at index modules.size().
        List<String> entries = new ArrayList<String>();
        for (Module module : appContext.dataManager.getModules()) {
            entries.add(module.getName());
        }
        entries.add(getString(R.string.settings));
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, entries));
    }

    /**
     * With 3 modules, positions 0 to 2 pick a module and position 3 picks Settings. A module whose
     * type is neither "Forum" nor "Web" still changes the title and the checked row, but the
     * current content stays because no fragment is built.
     */
    private void showEntry(int position) {
        List<Module> modules = appContext.dataManager.getModules();
        Fragment fragment = null;
        Bundle arguments = new Bundle();
        if (position < modules.size()) {
            Module module = modules.get(position);
            setTitle(module.getName());
            if (module.getType().equals("Forum")) {
                fragment = new ForumAccountFragment();
                // The two fragments read their module id under different argument keys,
                // "ARG_MODULE_ID" and "ModuleId", so the key must follow the fragment type.
                arguments.putLong("ARG_MODULE_ID", module.getId());
            } else if (module.getType().equals("Web")) {
                fragment = new WebPageFragment();
                arguments.putLong("ModuleId", module.getId());
            }
        } else {
            setTitle(R.string.settings);
            fragment = new SettingsFragment();
        }
        drawerList.setItemChecked(position, true);
        if (fragment != null) {
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    /** A sign-in or sign-up that went through reloads the shown screen, as its refresh request 111. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content);
        // Cancelled results and results that arrive while no fragment fills R.id.content are
        // dropped; the original request code is replaced for every forwarded result.
        if (resultCode == RESULT_OK && content != null) {
            content.onActivityResult(111, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
