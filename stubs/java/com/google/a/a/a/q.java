// Stand-in for Google Analytics v2's GAServiceManager, under the name the app calls; it dispatches nothing.
package com.google.a.a.a;

/**
 * The hit dispatcher: keeps the dispatch period it is given.
 */
public class q {
    private static final q instance = new q();
    public int dispatchPeriod = 1800;

    public static q a() {
        return instance;
    }

    public void a(int seconds) {
        dispatchPeriod = seconds;
    }
}
