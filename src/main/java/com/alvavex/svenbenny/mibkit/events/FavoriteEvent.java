package com.alvavex.svenbenny.mibkit.events;

/**
 * A page bookmark change: type 1 when one was added, type 2 to ask for its removal.
 */
public class FavoriteEvent {
    public int mType;
    public String mIssueID;
    public String mVerticalID;
    public int mVerticalPosition;
}
