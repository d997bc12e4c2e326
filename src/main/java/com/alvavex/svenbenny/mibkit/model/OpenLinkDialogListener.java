package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Buttons of the dialog that asks before an external link leaves the app: yes opens the area's
 * URI in the browser, no just closes the dialog.
 */
class OpenLinkDialogListener implements DialogInterface.OnClickListener {
    private final ClickableArea area;
    private final Context context;

    OpenLinkDialogListener(ClickableArea area, Context context) {
        this.area = area;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, this.area.uri));
        }
        dialog.dismiss();
    }
}
