/*
 * Builds the sliding menu by inflating a layout and adding entries in a fixed order, each one
 * gated by static flags in AppRestrictions and WhiteLabelActivity or by a brand boolean resource.
 * The library entry's badge view is kept in a field so that updateBadge can show how many issues
 * are flagged true in the "Badge New" shared preferences. updateBadge runs once while the view is
 * built. It can be called again later and does nothing unless the badge exists and the activity is
 * still alive.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.fragments.BaseSlidingMenuFragment;
import com.alvavex.svenbenny.whitelabelapplication.AppRestrictions;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import java.util.Map;

public final class SideMenuFragment extends BaseSlidingMenuFragment {
    /**
     * Stays null when the library entry is not added, and in that case updateBadge does nothing.
     */
    private TextView newItemsBadge;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        // With no container no menu is built and null is returned.
        if (container != null) {
            // Passing null as the parent means the layout root's layout parameters are not
            // applied.
            root = inflater.inflate(R.layout.sliding_menu_content, null);
            // Looks the logo up by name at runtime so a brand may supply menu_top_logo or leave it
            // out; getIdentifier returns 0 when no such drawable exists.
            int logoId = getActivity().getResources().getIdentifier("menu_top_logo", "drawable", getActivity().getPackageName());
            if (logoId != 0) {
                ((ImageView) root.findViewById(R.id.slidingmenu_logo)).setImageResource(logoId);
            }

            this.addMenuItem((ViewGroup) root, R.string.nowreading_title, R.drawable.now_reading, SlidingMenuEvent.EVENT.NOW_READING);
            // Library and Favorites appear only when neither the library nor the store is
            // disabled. My Account also needs subscriptionApiEnabled.
            if (!AppRestrictions.isLibraryDisabled && !AppRestrictions.isStoreDisabled) {
                View libraryItem = this.addMenuItem((ViewGroup) root, R.string.issues_title, R.drawable.library, SlidingMenuEvent.EVENT.STORELIBRARY);
                // The badge lives inside the library row returned by addMenuItem, so it must be
                // found before updateBadge can fill it.
                this.newItemsBadge = (TextView) libraryItem.findViewById(R.id.sliding_menu_new_items);
                this.updateBadge();
            }

            if (WhiteLabelActivity.konradEnabled) {
                this.addMenuItem((ViewGroup) root, R.string.import_export_title, R.drawable.import_export, SlidingMenuEvent.EVENT.IMPORT_EXPORT);
            }

            if (!AppRestrictions.isLibraryDisabled && !AppRestrictions.isStoreDisabled) {
                this.addMenuItem((ViewGroup) root, R.string.favorites_title, R.drawable.favorites, SlidingMenuEvent.EVENT.FAVORITES);
            }

            if (WhiteLabelActivity.subscriptionApiEnabled && !AppRestrictions.isLibraryDisabled && !AppRestrictions.isStoreDisabled) {
                this.addMenuItem((ViewGroup) root, R.string.myaccount_title, R.drawable.my_account, SlidingMenuEvent.EVENT.MYACCOUNT);
            }

            this.addMenuItem((ViewGroup) root, R.string.help_title, R.drawable.help, SlidingMenuEvent.EVENT.HELP);
            // Read from a boolean resource rather than a static flag, so it follows the build's
            // resources.
            if (getActivity().getResources().getBoolean(R.bool.brand_live_enabled)) {
                this.addMenuItem((ViewGroup) root, R.string.live_title, R.drawable.live, SlidingMenuEvent.EVENT.LIVE);
            }

            this.addMenuItem((ViewGroup) root, R.string.about_title, R.drawable.about, SlidingMenuEvent.EVENT.ABOUT);
            // Alerts and Feedback are shown or hidden together under one flag.
            if (WhiteLabelActivity.alertsAndFeedbackEnabled) {
                this.addMenuItem((ViewGroup) root, R.string.alerts_title, R.drawable.alerts, SlidingMenuEvent.EVENT.ALERTS);
                this.addMenuItem((ViewGroup) root, R.string.feedback_title, R.drawable.feedback, SlidingMenuEvent.EVENT.FEEDBACK);
            }
        }

        return root;
    }

    public final void updateBadge() {
        Activity activity = this.getActivity();
        // Skips the work when there is no badge or when the activity is gone or finishing.
        if (this.newItemsBadge != null && activity != null && !activity.isFinishing()) {
            // Count the issues flagged as new
            Map<String, ?> badges = IssueManager.getInstance().context.getSharedPreferences("Badge New", Context.MODE_PRIVATE).getAll();
            int count;
            if (badges.isEmpty()) {
                count = 0;
            } else {
                count = 0;
                for (String key : badges.keySet()) {
                    // Every stored value must be a Boolean for this cast; the count is the number
                    // of true values, so {a=true, b=false, c=true} gives 2.
                    if (((Boolean) badges.get(key)).booleanValue()) {
                        ++count;
                    }
                }
            }

            // A count of zero leaves the badge text and visibility as they were.
            if (count > 0) {
                // The count is shown as plain digits, for example "2".
                this.newItemsBadge.setText(String.valueOf(count));
                this.newItemsBadge.setVisibility(View.VISIBLE);
            }
        }
    }
}
