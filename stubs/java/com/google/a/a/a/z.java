// Stand-in for Google Analytics v2's GAUsage.Field, under the name the app calls.
package com.google.a.a.a;

/**
 * The analytics calls that usage bookkeeping notes.
 */
public enum z {
    SET_DEBUG, TRACK_VIEW_WITH_APPSCREEN, TRACK_EVENT, CONSTRUCT_EVENT
}
