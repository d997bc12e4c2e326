// Stand-in for the Google Play licensing server: it holds no purchases, so it refuses every check.
package com.google.android.vending.licensing;

/**
 * Answers licence checks. No app is licensed here: every answer is NOT_LICENSED with no expansion
 * files.
 */
public final class LicensingServer {
    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;

    /** An answer: the response code and the sizes of the expansion files the app may download. */
    public static final class Response {
        public final int code;
        public final long[] expansionFileSizes;

        Response(int code, long[] expansionFileSizes) {
            this.code = code;
            this.expansionFileSizes = expansionFileSizes;
        }
    }

    private LicensingServer() {
    }

    public static Response check(String packageName, int versionCode) {
        return new Response(NOT_LICENSED, new long[0]);
    }
}
