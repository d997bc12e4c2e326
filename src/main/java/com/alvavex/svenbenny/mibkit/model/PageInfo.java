package com.alvavex.svenbenny.mibkit.model;

/**
 * Describes one page of the issue pager: its vertical, its title and its position in the issue.
 */
public class PageInfo {
    public VerticalListElement vertical;
    public String title;
    public int verticalNumber;
}
