package com.alvavex.svenbenny.whitelabelapplication.expansion;

/**
 * Receives the result of a licence check: LICENSED, NOT_LICENSED or APPLICATION_ERROR.
 */
public interface LicenseCallback {
    int LICENSED = 0;
    int NOT_LICENSED = 1;
    int APPLICATION_ERROR = 2;

    void onResult(int result);
}
