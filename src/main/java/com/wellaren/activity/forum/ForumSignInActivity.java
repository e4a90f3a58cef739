/*
 * Collects a user name and password and stores them in two places. They are saved persistently per
 * module through Credentials, and in the shared ForumDataStore, whose loadAccountDetails signs in
 * with them. Nothing is checked against the forum here: the screen always returns RESULT_OK.
 * MainActivity then forwards that result to the shown forum fragment.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.myanmar.internet.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;

/**
 * Asks for the user name and password, stores them for the module's account and returns
 * RESULT_OK; the forum screen then signs in with them.
 */
public final class ForumSignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationContext appContext = (ApplicationContext) getApplicationContext();
                // The module comes from the "ARG_MODULE_ID" extra, with 0 if it is missing;
                // getAccount creates an empty account for an id it has not seen.
                ForumAccount account = appContext.forumStore.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                String username = ((EditText) findViewById(R.id.username)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                // The persistent copies are keyed by the account's module id; the in-memory pair
                // set by saveCredentials holds one pair for every module.
                appContext.credentials.saveAccount(account, username);
                appContext.credentials.savePassword(account, password);
                appContext.forumStore.saveCredentials(username, password);
                // RESULT_OK is what MainActivity checks before passing the result on to its
                // content fragment.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
