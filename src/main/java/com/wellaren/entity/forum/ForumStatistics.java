/*
 * The forum's totals as read from the "api/statistics" reply.
 */
package com.wellaren.entity.forum;

/**
 * A forum's figures; a figure the forum does not give stays null.
 */
public final class ForumStatistics {
    /**
     * Boxed Long so an absent figure stays null rather than reading as 0.
     */
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
