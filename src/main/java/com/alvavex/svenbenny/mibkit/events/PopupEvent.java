package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted for a popup://id[/action] link: the element id of the popup block to show and the optional action.
 */
public class PopupEvent {
    public String mPopup;
    public String mAction;
}
