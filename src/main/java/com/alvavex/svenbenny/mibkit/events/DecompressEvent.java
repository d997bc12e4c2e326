package com.alvavex.svenbenny.mibkit.events;

/**
 * Progress of unpacking a package (.mib): posted when it starts and, with isDone and its result,
 * when it has finished.
 */
public class DecompressEvent {
    public boolean isDone;
    public boolean result;
    public String mMIBPath;
    public String mDecompressPath;
}
