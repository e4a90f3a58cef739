/*
 * Shows one forum module's account screen as two list cards. One card holds sign-in, sign-up,
 * messaging, profile and sign-out actions chosen from the account's state, and the other holds
 * forum-wide links. When the activity is created, the module id from the arguments selects the
 * account, and LoadCardsTask loads missing forum info and user details in the background, then
 * builds or rebuilds both cards and fades out the progress bar. A menu refresh, a result with
 * request code 111 and a confirmed sign-out through SignOutTask each start a new load. Taps on
 * rows, and queries submitted in the action-bar search, open other activities keyed by the same
 * module id.
 */
package com.wellaren.forum.statistics;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.settings.AppBaseFragment;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorReporter;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.myanmar.internet.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners so that a query submitted in the action-bar search reaches
 * onQueryTextSubmit, which opens the search screen.
 */
public final class ForumAccountFragment extends AppBaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Read from the fragment arguments in onActivityCreated; Bundle.getLong gives 0 if
     * ARG_MODULE_ID is absent. Every intent started from this screen carries it.
     */
    protected long moduleId;
    /**
     * Looked up once in onActivityCreated and not replaced afterwards, so the load task, both card
     * builders and the sign-out dialog all read and change this same object.
     */
    private ForumAccount account;
    /**
     * Cast from the activity's application context in onCreate, before onCreateView reads the
     * theme from it.
     */
    protected ApplicationContext appContext;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after a search is
     * started.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;

    /**
     * Holds the latest load. A menu refresh checks its status, but onActivityResult and
     * SignOutTask replace it without checking.
     */
    private LoadCardsTask loadTask;

    /**
     * setHasOptionsMenu is needed for onCreateOptionsMenu to be called. appContext is set here
     * because onCreateView needs the theme settings.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Any PrimaryBgColor other than "DARK" gets the light layout.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = null;
        if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Needs the ARG_MODULE_ID argument. The card views are found through the activity, not
        // this fragment's root view.
        super.onActivityCreated(savedInstanceState);

        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = appContext.forumStore.getAccount(moduleId);

        // Init cards
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until LoadCardsTask.onPostExecute gives them content.
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Task
        loadTask = new LoadCardsTask();
        // First load. Its onPostExecute invalidates the options menu, so search visibility is
        // worked out again with the loaded account.
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both items come from this menu resource. The inner try lets a failing search setup still
        // reach the icon tinting, and the outer try reports any other failure, such as a missing
        // item.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            searchItem = menu.findItem(R.id.menu_search);
            // Search needs both conditions. The account must allow search or be signed in, and the
            // host must be MainActivity. Otherwise the item is hidden and the refresh icon keeps
            // its default.
            if ((account.hasSearchAccess() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // The searchable info comes from the hosting activity's component. Without a
                    // SearchManager the view still works through the listeners set below.
                    final SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorReporter.report(ex);
                }
                // Color.parseColor throws on a string it cannot read, and the outer catch reports
                // that. When the action bar's contrast color is white, the white icons are used;
                // otherwise the black ones are used.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case R.id.menu_refresh:
            // A refresh is ignored while a load exists whose status is not FINISHED, so two manual
            // refreshes in a row run only one load.
            if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
                loadTask = new LoadCardsTask();
                loadTask.execute();
            }
            break;
        }
        // The base class gives the return value, even for the refresh item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 reloads the cards; any other result is only passed to the base
        // class.
        if (requestCode == 111) {
            // Refresh cards
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // The search activity is started from the application context with the module id and the
        // raw query. Returning true marks the submit as handled.
        final Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // Collapses the action view so the search field closes once the search screen opens.
        searchItem.collapseActionView();
        return true;
    }

    /**
     * Ensures that the account has forum info and user details, then puts fresh content in both
     * cards on the UI thread.
     */
    private final class LoadCardsTask extends BackgroundTask {
        @Override
        protected Object doInBackground() {
            // The Boolean from fetchAccount comes back here, but onPostExecute rebuilds the cards
            // without reading it, so a failed load still shows cards built from whatever the
            // account holds.
            return fetchAccount();
        }

        /**
         * Each step runs only when its data is missing. For example, a first load with forumInfo
         * and user both null calls loadModule and then loadAccountDetails, while a later refresh
         * with both set makes no store calls at all. Any exception is reported and turns into
         * false.
         */
        private Boolean fetchAccount() {
            try {
                if (account.forumInfo == null) {
                    appContext.forumStore.loadModule(moduleId);
                }
                if (account.user == null) {
                    // If the store has no credentials yet, it first gets this account's saved
                    // username and password from the credentials store, so that loadAccountDetails
                    // can use them.
                    if (!appContext.forumStore.hasCredentials()) {
                        String username = appContext.credentials.getUsername(account);
                        String password = appContext.credentials.getPassword(account);
                        appContext.forumStore.saveCredentials(username, password);
                    }
                    appContext.forumStore.loadAccountDetails(moduleId);
                }
                return true;
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress bar lives in the fragment's view. If getView() is null this throws, and
            // the exception is reported instead of stopping the load.
            try {
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The task can finish after the fragment is detached, when getActivity() would be
            // null, so nothing is touched then.
            if (!isAdded()) {
                return;
            }
            // The menu offers search by the account that this load has built.
            getActivity().supportInvalidateOptionsMenu();

            // A new card is built from the current account state on each load. The first load
            // attaches it with setCard; later loads pass it to the view's a(...) call instead.
            AccountCard card = new AccountCard(appContext);
            card.A();
            if (accountCard.getCard() == null) {
                accountCard.setCard(card);
            } else {
                accountCard.a(card);
            }
            accountCard.setVisibility(View.VISIBLE);

            // The local name hides the forumCard field, so the view is reached through
            // ForumAccountFragment.this.
            ForumLinksCard forumCard = new ForumLinksCard(appContext);
            forumCard.A();
            if (ForumAccountFragment.this.forumCard.getCard() == null) {
                ForumAccountFragment.this.forumCard.setCard(forumCard);
            } else {
                ForumAccountFragment.this.forumCard.a(forumCard);
            }
            ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);

            // The bar fades out and the listener hides it once the fade ends. The null check
            // covers a view that was torn down while attached.
            try {
                if (getView() != null) {
                    ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeAnimation.setAnimationListener(new ProgressHideListener(progress));
                    progress.startAnimation(fadeAnimation);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Sets the bar to GONE when the fade ends. Without fillAfter, an animated view shows fully
     * again after its animation, so the fade alone would not keep it hidden.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the account actions. Its header, rows and row layout are all derived from the outer
     * account and the theme.
     */
    public final class AccountCard extends a_2 {
        private List<c> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected i a() {
            AccountHeader header = new AccountHeader(m());
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.a(account.user.userName);
                header.imageUrl = account.user.avatarUrl;
            } else {
                header.a(getString(R.string.account));
            }
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<c> c() {
            items = new ArrayList<c>();

            if (!account.isSignedIn()) {
                // Sign in
                final AccountActionItem item = new AccountActionItem(this);
                item.title = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (!account.isSignedIn()) {
                // Sign up, when the forum allows registration
                if (account.forumInfo != null && account.forumInfo.signUpEnabled != null
                        && account.forumInfo.signUpEnabled.equals("1")) {
                    final AccountActionItem item = new AccountActionItem(this);
                    item.title = getString(R.string.sign_up);
                    item.action = "SIGNUP";
                    item.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(item);
                }
            }

            if (account.isSignedIn() && account.canMessage()) {
                // Messages
                final AccountActionItem item = new AccountActionItem(this);
                item.title = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn() && account.canConversation()) {
                // Conversations
                final AccountActionItem item = new AccountActionItem(this);
                item.title = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                // Profile
                AccountActionItem item = new AccountActionItem(this);
                item.title = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                // Sign out
                final AccountActionItem item = new AccountActionItem(this);
                item.title = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public View a(c card, View convertView) {
            // Get the views
            TextView valueTextView = (TextView) convertView.findViewById(R.id.row_value);
            TextView labelTextView = (TextView) convertView.findViewById(R.id.row_label);
            ImageView ic = (ImageView) convertView.findViewById(R.id.icon);

            AccountActionItem item = (AccountActionItem) card;
            // Set the label
            labelTextView.setText(item.title);

            // Set the value
            valueTextView.setText(item.value);

            // Set the icon
            ic.setImageResource(item.iconRes);
            // Every icon gets the same fixed tint, with alpha 200 of 255, whatever the theme.
            ic.setColorFilter(Color.argb(200, 60, 178, 239));

            // Return the view
            return convertView;
        }

        @Override
        public int d() {
            if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * imageUrl is set only for a signed-in user. An empty or null URL selects the bundled
         * default avatar that matches the theme.
         */
        public final class AccountHeader extends i {
            public String imageUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view == null)
                    return;

                SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (ico != null) {
                    try {
                        // With no URL, a resource Uri for the theme's default avatar is loaded;
                        // otherwise the URL is parsed and loaded into the same drawee view. The
                        // view's current controller is passed to the new builder each time.
                        if (TextUtils.isEmpty(imageUrl)) {
                            // No avatar: show the default one for the theme
                            if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                                Uri uri = com.facebook.common.util.e.a(R.drawable.default_avatar_dark);
                                com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(uri).a());
                                builder.d_3 = false;
                                ico.setController(builder.a(ico.getController()).c());
                            } else {
                                Uri uri = com.facebook.common.util.e.a(R.drawable.default_avatar_light);
                                com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(uri).a());
                                builder.d_3 = false;
                                ico.setController(builder.a(ico.getController()).c());
                            }
                        } else {
                            Uri uri = Uri.parse(imageUrl);
                            com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                    .a(ImageRequestBuilder.a(uri).a());
                            builder.d_3 = false;
                            ico.setController(builder.a(ico.getController()).c());
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }
                }

                TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null) {
                    title.setText(this.A);
                    if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    else
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                }
            }
        }

        /**
         * A row of the account card. c() fills its public fields, and the click listener set in
         * the constructor dispatches on action, which must be non-null because equals is called on
         * it.
         */
        public final class AccountActionItem extends a_3 {
            public String action;
            public String title;
            public String value;
            public int iconRes;

            public AccountActionItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                a(new d() {
                    @Override
                    public final void a(c card) {
                        AccountActionItem actionItem = (AccountActionItem) card;

                        // Each branch opens its screen with the module id. These activities are
                        // started from the application context, not the hosting activity.
                        if (actionItem.action.equals("MESSAGE")) {
                            final Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (actionItem.action.equals("CONVERSATION")) {
                            final Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (actionItem.action.equals("SETTINGS")) {
                            final Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (actionItem.action.equals("PEOPLE")) {
                            final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (actionItem.action.equals("PROFILE")) {
                            // Sign-in is checked again at tap time, because the account may have
                            // changed since the row was built; a signed-out tap does nothing.
                            if (account.isSignedIn()) {
                                final Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (actionItem.action.equals("SIGNIN")) {
                            // Sign-in and sign-up are started for a result through the hosting
                            // activity, with request codes 3 and 7, so their results go to that
                            // activity's onActivityResult.
                            final Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (actionItem.action.equals("SIGNUP")) {
                            final Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (actionItem.action.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; "no" only dismisses the
                            // dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // account.user is cleared before SignOutTask starts,
                                            // so the reload it triggers calls loadAccountDetails
                                            // again. The saved account and password for this
                                            // account are set to null as well.
                                            account.user = null;
                                            appContext.credentials.saveAccount(account, null);
                                            appContext.credentials.savePassword(account, null);
                                            new SignOutTask().execute();
                                            // Only MainActivity has a drawer to refresh.
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).refreshDrawer();
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Forum-wide links. Its rows depend on forum info and sign-in state, but not on messaging
     * rights.
     */
    public final class ForumLinksCard extends a_2 {
        private List<c> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected i a() {
            ForumLinksHeader header = new ForumLinksHeader(m());
            header.a(getString(R.string.forum));
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<c> c() {
            // People is listed first when shown, and statistics is always last.
            items = new ArrayList<c>();

            // People: needs forum info, and either guest access to the list or a signed-in user
            if (account.forumInfo != null && !account.isRestricted()
                    && ((account.forumInfo.guestPeopleEnabled != null && account.forumInfo.guestPeopleEnabled.equals("1"))
                            || account.isSignedIn())) {
                final ForumLinkItem item = new ForumLinkItem(this);
                item.title = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // Forum stats
            final ForumLinkItem item = new ForumLinkItem(this);
            item.title = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public View a(c card, View convertView) {
            // Get the views
            TextView valueTextView = (TextView) convertView.findViewById(R.id.row_value);
            TextView labelTextView = (TextView) convertView.findViewById(R.id.row_label);
            ImageView ic = (ImageView) convertView.findViewById(R.id.icon);

            ForumLinkItem item = (ForumLinkItem) card;
            // Set the label
            labelTextView.setText(item.title);

            // Set the value
            valueTextView.setText(item.value);

            // Set the icon
            ic.setImageResource(item.iconRes);
            ic.setColorFilter(Color.argb(200, 60, 178, 239));

            // Return the view
            return convertView;
        }

        @Override
        public int d() {
            if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Unlike AccountHeader, an empty imageUrl hides the icon instead of showing a default
         * avatar.
         */
        public final class ForumLinksHeader extends i {
            public String imageUrl;

            public ForumLinksHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view == null)
                    return;

                // A null view returns early, and missing subviews are skipped one by one, as in
                // AccountHeader.
                SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (ico != null) {
                    if (TextUtils.isEmpty(imageUrl)) {
                        ico.setVisibility(View.GONE);
                    } else {
                        try {
                            Uri uri = Uri.parse(imageUrl);
                            com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                    .a(ImageRequestBuilder.a(uri).a());
                            builder.d_3 = false;
                            ico.setController(builder.a(ico.getController()).c());
                        } catch (Exception ex) {
                            ErrorReporter.report(ex);
                        }
                    }
                }

                TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null) {
                    title.setText(this.A);
                    if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    else
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                }
            }
        }

        /**
         * A row of the links card. Taps dispatch on action to the statistics or people screen,
         * each opened with the module id.
         */
        public final class ForumLinkItem extends a_3 {
            public String action;
            public String title;
            public String value;
            public int iconRes;

            public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                a(new d() {
                    @Override
                    public final void a(c card) {
                        ForumLinkItem actionItem = (ForumLinkItem) card;

                        if (actionItem.action.equals("STATISTICS")) {
                            final Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (actionItem.action.equals("PEOPLE")) {
                            final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Ends the session on the store in the background, then reloads the cards so that they show
     * the signed-out state.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean sessionValid;

        @Override
        protected Object doInBackground() {
            // checkSession runs with the store's username and password still set, and they are
            // cleared only afterwards. Its result is kept in sessionValid.
            sessionValid = appContext.forumStore.checkSession(moduleId);
            appContext.forumStore.username = null;
            appContext.forumStore.password = null;
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // Reloads only while the fragment is attached. Any failure starting the load is
            // reported and otherwise ignored.
            try {
                if (!isAdded()) {
                    return;
                }
                // Replaces loadTask without checking whether an earlier load is still running.
                loadTask = new LoadCardsTask();
                loadTask.execute();
            } catch (Exception e) {
                ErrorReporter.report(e);
                return;
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
