/*
 * Stores each forum account's user name and password in a private SharedPreferences file. Keys are
 * built from the account's module id, so each module has its own pair.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccount;

/**
 * The user name and password stored for each forum account.
 */
public final class Credentials {
    private final SharedPreferences preferences;

    public Credentials(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumAccount account) {
        // Module id 7 reads "username_7"; an account never saved gives null.
        return preferences.getString("username_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void saveAccount(ForumAccount account, String username) {
        // apply writes in the background, so a read right after still sees the new value in
        // memory.
        preferences.edit().putString("username_" + account.moduleId, username).apply();
    }

    public void savePassword(ForumAccount account, String password) {
        preferences.edit().putString("password_" + account.moduleId, password).apply();
    }
}
