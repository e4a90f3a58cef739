/*
 * Holds one forum module's state within this app. forumInfo is null until loadModule succeeds, and
 * user is null while signed out. The permission checks all read false whenever the object they
 * depend on is null.
 */
package com.wellaren.entity.forum;

/**
 * This app's account on one forum module: the forum's configuration once fetched, and the
 * member while signed in (null for a guest).
 */
public final class ForumAccount {
    /**
     * Fixed at creation; Credentials builds its keys from it.
     */
    public final long moduleId;
    public ForumInfo forumInfo;
    public ForumUser user;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    /** Whether the forum lets guests search. */
    public boolean hasSearchAccess() {
        // Only the exact string "1" counts; a null forumInfo, "0" or any other value gives false.
        return forumInfo != null && "1".equals(forumInfo.guestSearchEnabled);
    }

    /**
     * A guest never can; a member can only when the forum granted it.
     */
    public boolean canMessage() {
        return user != null && user.canMessage;
    }

    public boolean canConversation() {
        return user != null && user.canConversation;
    }

    /**
     * False for a guest, so guests are never reported as restricted.
     */
    public boolean isRestricted() {
        return user != null && user.restricted;
    }
}
