package com.alvavex.svenbenny.mibkit.events;

/**
 * Asks the reader to move to another vertical: by its position in the issue, or by mPath naming the vertical's id.
 */
public class JumpEvent {
    public int mVerticalPosition;
    public String mPath;
}
