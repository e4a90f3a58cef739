/*
 * The forum's configuration flags as Gson reads them from the "api/config" reply.
 */
package com.wellaren.entity.forum;

/**
 * A forum's configuration as the forum answers it; each flag is "1" (on) or "0".
 */
public final class ForumInfo {
    /**
     * Kept as strings and compared with "1", so a JSON boolean or number here would not match.
     */
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String guestSearchEnabled;
}
