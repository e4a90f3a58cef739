/*
 * Tests the forum account screen that MainActivity shows first, against a local ForumServer
 * started for each test. It covers which rows guests and members see, how forum flags and
 * permissions change those rows, and that each row starts its screen with module id 1. It also
 * covers how sign-in, sign-out, refresh and search behave. Sign-in goes through
 * ForumSignInActivity, and its result is handed back to the main activity by hand.
 */
package com.wellaren.forum.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.myanmar.internet.R;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import forum.ForumServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private ForumServer forum;
    /**
     * The running application, used for its forum store, credentials and settings.
     */
    private ApplicationContext appContext;

    @Before
    public void startForum() throws Exception {
        // Started before the app so that module 1 already points at this server when the launcher
        // activity loads.
        forum = AppTestSupport.startForum();
        appContext = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    private Intent nextStarted(Class<?> activity) {
        // Plain startActivity calls land in the application's shadow queue; this pops the next one
        // and checks its class and that it names module 1.
        Intent intent = shadowOf((Application) appContext).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void guestSeesSignInSignUpAndStatisticsAndEachRowStartsItsScreen() throws Exception {
        Activity main = AppTestSupport.startFromLauncher();
        View content = main.findViewById(R.id.content);
        // Guest rows: an Account header with Sign in and Sign up, then a Forum header with only
        // Statistics.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up", "Forum", "Statistics"), AppTestSupport.texts(content));

        AppTestSupport.click(content, "Sign in");
        // Unlike the other rows, Sign in and Sign up are started for a result on the activity;
        // request code 3 belongs to Sign in.
        assertEquals(3, shadowOf(main).getNextStartedActivityForResult().requestCode);
        AppTestSupport.click(content, "Sign up");
        Intent signUp = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(1L, signUp.getLongExtra("ARG_MODULE_ID", 0));
        AppTestSupport.click(content, "Statistics");
        nextStarted(ForumStatisticsActivity.class);
    }

    @Test
    public void forumFlagsDecideSignUpAndPeopleForGuests() throws Exception {
        // With sign-up switched off and People opened to guests, Sign up disappears and People
        // appears between Forum and Statistics.
        forum.setFlag("signUpEnabled", "0");
        forum.setFlag("guestPeopleEnabled", "1");
        Activity main = AppTestSupport.startFromLauncher();
        View content = main.findViewById(R.id.content);
        assertEquals(Arrays.asList("Account", "Sign in", "Forum", "People", "Statistics"), AppTestSupport.texts(content));
        AppTestSupport.click(content, "People");
        nextStarted(ForumPeopleActivity.class);
    }

    /** Signs in through the Sign in row and ForumSignInActivity, as the user does. */
    private void signIn(Activity main, View content, String username, String password) {
        AppTestSupport.click(content, "Sign in");
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(1L, signIn.getLongExtra("ARG_MODULE_ID", 0));
        // The sign-in screen is built separately from the captured intent, because Robolectric
        // does not run a started activity by itself.
        Activity signInActivity = Robolectric.buildActivity(ForumSignInActivity.class, signIn).setup().get();
        ((EditText) signInActivity.findViewById(R.id.username)).setText(username);
        ((EditText) signInActivity.findViewById(R.id.password)).setText(password);
        signInActivity.findViewById(R.id.sign_in).performClick();
        // The wrong-password test also reaches RESULT_OK, so this only shows that the screen
        // finished its attempt. The member rows are what prove a sign-in.
        assertEquals(Activity.RESULT_OK, shadowOf(signInActivity).getResultCode());
        // Handing the result to the main activity by hand makes the account screen reload, and
        // settle waits for that reload.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);
        AppTestSupport.settle();
    }

    @Test
    public void membersSeeTheRowsTheirPermissionsAllowAndSignOut() throws Exception {
        Activity main = AppTestSupport.startFromLauncher();
        View content = main.findViewById(R.id.content);
        // alice's permissions allow Messages and Conversations, and members see People without the
        // guest flag.
        signIn(main, content, "alice", "wonderland");
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out", "Forum", "People", "Statistics"),
                AppTestSupport.texts(content));
        AppTestSupport.click(content, "Messages");
        nextStarted(ForumMessageActivity.class);
        AppTestSupport.click(content, "Conversations");
        nextStarted(ForumConversationActivity.class);
        AppTestSupport.click(content, "Profile");
        Intent profile = nextStarted(ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile intent carries the user's name and id, and the profile screen uses the name
        // as its title.
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
        assertEquals("alice", Robolectric.buildActivity(ForumProfileActivity.class, profile).setup().get().getTitle());

        // Sign out asks for confirmation, and only the positive button goes ahead.
        AppTestSupport.click(content, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        // Signing out clears the account's state, both stored credentials and the store's
        // username. The screen then returns to the guest rows.
        ForumAccount account = appContext.forumStore.getAccount(1);
        assertFalse(account.isSignedIn());
        assertNull(appContext.credentials.getUsername(account));
        assertNull(appContext.credentials.getPassword(account));
        assertNull(appContext.forumStore.username);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up", "Forum", "Statistics"), AppTestSupport.texts(content));

        // Refresh signs in with credentials stored meanwhile
        appContext.credentials.saveAccount(account, "bob");
        appContext.credentials.savePassword(account, "builder");
        // Refresh reads the credentials again, so the first row becomes the new member's name.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        AppTestSupport.settle();
        assertEquals("bob", AppTestSupport.texts(content).get(0));

        // Signing out where another activity hosts the screen
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        // The fragment reads its module from the ARG_MODULE_ID argument, the same key that the
        // started intents carry.
        fragment.setArguments(new Bundle());
        fragment.getArguments().putLong("ARG_MODULE_ID", 1);
        // commitNow attaches the fragment at once, so its rows exist before the clicks that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppTestSupport.settle();
        AppTestSupport.click(host.findViewById(android.R.id.content), "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        // Position 1 is the first row under the Account header, so Sign in there means this host's
        // screen was reset too.
        assertEquals("Sign in", AppTestSupport.texts(host.findViewById(android.R.id.content)).get(1));
    }

    @Test
    public void wrongPasswordLeavesTheGuestRowsAndTheRightOneSignsIn() throws Exception {
        ForumAccount account = appContext.forumStore.getAccount(1);
        appContext.credentials.saveAccount(account, "alice");
        // Stored credentials that fail at launch leave the guest rows in place, with no error row
        // of their own.
        appContext.credentials.savePassword(account, "guess");
        Activity main = AppTestSupport.startFromLauncher();
        View content = main.findViewById(R.id.content);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up", "Forum", "Statistics"), AppTestSupport.texts(content));
        signIn(main, content, "carol", "wrong");
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up", "Forum", "Statistics"), AppTestSupport.texts(content));
        // carol may neither message nor hold conversations
        signIn(main, content, "carol", "network");
        // Profile, Sign out and People remain for a member without those permissions.
        assertEquals(Arrays.asList("carol", "Profile", "Sign out", "Forum", "People", "Statistics"), AppTestSupport.texts(content));
    }

    @Test
    public void searchStartsForumSearchWhoseQueryIsKeptAndIconsFollowTheBar() throws Exception {
        // With guest search off, the search item stays hidden until someone signs in.
        forum.setFlag("guestSearchEnabled", "0");
        Activity main = AppTestSupport.startFromLauncher();
        ForumAccountFragment fragment = (ForumAccountFragment) ((AppCompatActivity) main)
                .getSupportFragmentManager().findFragmentById(R.id.content);
        Menu menu = ((Toolbar) main.findViewById(R.id.action_bar)).getMenu();
        assertFalse(fragment.searchItem.isVisible());
        signIn(main, main.findViewById(R.id.content), "bob", "builder");
        assertTrue(fragment.searchItem.isVisible());
        // On the default action bar colour, both icons use their white variants.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(fragment.searchItem.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        // Expanding the item and submitting a query starts ForumSearchActivity with the text in
        // ARG_SEARCH_QUERY.
        fragment.searchItem.expandActionView();
        ((SearchView) fragment.searchItem.getActionView()).setQuery("prices", true);
        Intent search = nextStarted(ForumSearchActivity.class);
        assertEquals("prices", search.getStringExtra("ARG_SEARCH_QUERY"));
        // Creating the search activity stores the query as a recent suggestion, which is read back
        // through the suggestion provider.
        Robolectric.buildActivity(ForumSearchActivity.class, search).setup();
        try (Cursor cursor = appContext.getContentResolver().query(
                Uri.parse("content://com.myanmar.internet.suggestion.provider/suggestions"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("prices", cursor.getString(cursor.getColumnIndex("query")));
        }

        appContext.settings.theme.ActionBarBgColor = "#FFFFFF";
        // Once the action bar colour is set to white, invalidating the menu switches both icons to
        // their black variants.
        main.invalidateOptionsMenu();
        AppTestSupport.settle();
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(fragment.searchItem.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }
}
