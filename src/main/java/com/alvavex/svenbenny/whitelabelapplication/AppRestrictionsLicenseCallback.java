/*
 * Turns a license check result into one of three outcomes for the owning AppRestrictions activity.
 * Result 2 shows a toast, logs the error and finishes the activity. Any other result defers to
 * LicenseChecker.isLicensed: when it is false, portrait orientation is requested before
 * onLicenseDenied is called, and when it is true, onLicenseAllowed is called.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.expansion.LicenseCallback;
import com.alvavex.svenbenny.whitelabelapplication.LicenseChecker;

final class AppRestrictionsLicenseCallback implements LicenseCallback {
    final AppRestrictions owner;

    AppRestrictionsLicenseCallback(AppRestrictions owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(int result) {
        // 2: the license check reported an application error
        if (result == 2) {
            Toast.makeText(owner.getApplicationContext(), R.string.single_issue_license_app_fail, Toast.LENGTH_LONG).show();
            Logger.error(AppRestrictions.TAG, "License Check returned Application error.. Fatal.");
            owner.finish();
        } else if (!LicenseChecker.isLicensed(owner.getApplicationContext())) {
            owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            owner.onLicenseDenied();
        } else {
            owner.onLicenseAllowed();
        }
    }
}
