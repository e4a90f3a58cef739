/*
 * Talks to each forum module's server and keeps this app's per-module account state. Every call
 * posts or gets a path under the module's Address and reads a JSON Result whose data is typed per
 * call. Any session token in a reply is remembered per module and sent back in the "Session"
 * header on later calls to that module. loadModule fills the account's forumInfo;
 * loadAccountDetails signs in with the stored username and password and sets or clears the
 * account's user. Credentials are one shared pair, set by the sign-in screen.
 */
package com.wellaren.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumInfo;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.entity.forum.ForumUser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The forum modules' accounts and what their forums answer, over HTTP + JSON at each module's
 * address. Each forum's session token goes back in the "Session" header.
 */
public final class ForumDataStore {
    /** A forum's answer: success, the data or the forum's message, and a new session token. */
    public static final class Result<T> {
        /**
         * Gson fills these from the reply; a field missing from the JSON stays false or null.
         */
        public boolean success;
        public T data;
        public String message;
        public String session;
    }

    /** The credentials that loadAccountDetails signs in with. */
    public String username;
    public String password;

    private final DataManager dataManager;
    /**
     * Plain HashMap, guarded by getAccount being synchronized.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    /**
     * request reads and writes this map outside any lock, hence a concurrent map.
     */
    private final Map<Long, String> sessions = new ConcurrentHashMap<Long, String>();
    private final Gson gson = new Gson();

    public ForumDataStore(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Each module id always maps to the same ForumAccount instance, created empty on first use.
     */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public boolean hasCredentials() {
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    public void saveCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** Fetches the forum's configuration into the account. */
    public void loadModule(long moduleId) throws IOException {
        // A GET; on an unsuccessful reply the account keeps its previous forumInfo.
        Result<ForumInfo> result = request(moduleId, "api/config", null, ForumInfo.class);
        if (result.success) {
            getAccount(moduleId).forumInfo = result.data;
        }
    }

    /** Signs in with the credentials, if there are any, and keeps the member in the account. */
    public void loadAccountDetails(long moduleId) throws IOException {
        // Without both a user name and a password, nothing is sent and the account's user stays as
        // it was.
        if (!hasCredentials()) {
            return;
        }
        // A form-encoded POST; a user name "a b" is sent as "username=a+b".
        Result<ForumUser> result = request(moduleId, "api/signin", "username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"), ForumUser.class);
        // The user is cleared before the throw, so a failed sign-in also signs out a member
        // previously held.
        getAccount(moduleId).user = result.success ? result.data : null;
        if (!result.success) {
            // The exception carries the forum's message, which may be null.
            throw new IOException(result.message);
        }
    }

    /** Whether the forum still holds a signed-in session for this app. */
    public boolean checkSession(long moduleId) {
        try {
            // Any IOException counts as no session; other exceptions still propagate.
            return request(moduleId, "api/session", null, ForumUser.class).success;
        } catch (IOException ex) {
            return false;
        }
    }

    public Result<ForumStatistics> getStatistics(long moduleId) throws IOException {
        return request(moduleId, "api/statistics", null, ForumStatistics.class);
    }

    private <T> Result<T> request(long moduleId, String path, String form, Class<T> type) throws IOException {
        // The path is appended directly to Address, so Address must end with "/" for "api/config"
        // to land under it.
        HttpURLConnection connection = (HttpURLConnection) new URL(dataManager.getModule(moduleId).Address + path).openConnection();
        try {
            String session = sessions.get(moduleId);
            // The token saved from this module's previous reply, if any.
            if (session != null) {
                connection.setRequestProperty("Session", session);
            }
            // A non-null form makes setDoOutput switch HttpURLConnection to POST; a null form
            // stays a GET.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws IOException for an HTTP error status, so callers see server
            // errors as IOException.
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // getParameterized builds the type Result<T>, so data is read as the requested
                // class instead of a generic map.
                Result<T> result = gson.fromJson(reader, TypeToken.getParameterized(Result.class, type).getType());
                // A reply without a token keeps the one already stored.
                if (result.session != null) {
                    sessions.put(moduleId, result.session);
                }
                return result;
            }
        } finally {
            // disconnect runs on every path, including after a read or parse failure.
            connection.disconnect();
        }
    }
}
