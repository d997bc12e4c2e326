package com.alvavex.svenbenny.whitelabelapplication.adapters;

/**
 * A pager tab that has a key, used as its title.
 */
public interface Keyed {
    String getKey();
}
