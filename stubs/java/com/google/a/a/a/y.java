// Stand-in for Google Analytics v2's internal GAUsage, under the name the app calls.
package com.google.a.a.a;

import java.util.EnumSet;

/**
 * Notes which analytics calls were used, unless noting is switched off.
 */
public class y {
    private static final y instance = new y();
    public final EnumSet<z> used = EnumSet.noneOf(z.class);
    private boolean disabled;

    public static y a() {
        return instance;
    }

    public synchronized void a(z field) {
        if (!disabled) {
            used.add(field);
        }
    }

    public synchronized void a(boolean disable) {
        disabled = disable;
    }
}
