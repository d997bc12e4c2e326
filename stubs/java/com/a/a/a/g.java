// Stand-in for the measurement configuration of Adobe (Omniture) AppMeasurement 3.x, under the name the app calls.
package com.a.a.a;

/**
 * The report suite and tracking server hits would go to.
 */
public class g {
    public String reportSuiteIDs;
    /** The tracking server. */
    public String e;

    public void c(String reportSuiteIDs) {
        this.reportSuiteIDs = reportSuiteIDs;
    }
}
