/*
 * Lists the titles of the subscriptions known to IssueManager whose ids are among the Service+
 * library's active subscription products, in IssueManager's order. The subscribe button opens
 * nothing itself; it posts a SubscriptionPopupEvent for the main screen to handle.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu's account screen: the library's active subscription products and a button that
 * opens the subscriptions popup.
 */
public class MyAccountFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.my_account_fragment, container, false);
        ListView list = (ListView) root.findViewById(R.id.my_account_subscriptions);
        // The empty view shows whenever the list has no items, and also when no adapter is set at
        // all.
        list.setEmptyView(root.findViewById(R.id.my_account_empty));
        Library library = ServicePlusManager.instance.library;
        // A null library leaves the list without an adapter, so only the empty view shows.
        if (library != null) {
            List<String> titles = new ArrayList<String>();
            for (ServicePlusSubscription subscription : IssueManager.getInstance().subscriptions) {
                // Each subscription is matched by its id against the active products; if none
                // match, the adapter is empty and the empty view shows.
                if (library.getActiveSubscriptionProducts().contains(subscription.getId())) {
                    titles.add(subscription.getTitle());
                }
            }
            // simple_list_item_1 shows each title as a single text row.
            list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        }
        root.findViewById(R.id.my_account_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SubscriptionPopupEvent());
            }
        });
        return root;
    }
}
