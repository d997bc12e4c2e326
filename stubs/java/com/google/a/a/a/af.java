// Stand-in for Google Analytics v2's internal Log, under the name the app calls.
package com.google.a.a.a;

/**
 * The analytics log's switch for debug output.
 */
public class af {
    public static boolean a;
}
