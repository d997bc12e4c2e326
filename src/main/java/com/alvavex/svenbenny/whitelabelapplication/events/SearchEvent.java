package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Posted when the store library's search opens or closes.
 */
public class SearchEvent {
    public final boolean searchIsOpen;

    public SearchEvent(boolean searchIsOpen) {
        this.searchIsOpen = searchIsOpen;
    }
}
