package com.alvavex.svenbenny.applib.events;

/**
 * Asks for the issue in the folder at mMIBPath to be opened in the reader.
 */
public class LoadNewMIBEvent {
    public String mMIBPath;
}
