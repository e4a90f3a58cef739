/*
 * The member returned by sign-in or by a session check.
 */
package com.wellaren.entity.forum;

/**
 * The signed-in member and the permissions that the forum gives them.
 */
public final class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
    /**
     * A permission missing from the reply reads as false.
     */
    public boolean canMessage;
    public boolean canConversation;
    public boolean restricted;
}
