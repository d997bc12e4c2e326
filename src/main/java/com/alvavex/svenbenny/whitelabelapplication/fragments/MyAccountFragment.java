package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.SubscriptionCallback;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The side menu's account screen: the titles of the library's active subscriptions, fetched from
 * Service+, and a button that opens the subscriptions popup.
 */
public class MyAccountFragment extends Fragment {
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.my_account_fragment, container, false);
        ListView list = (ListView) root.findViewById(R.id.my_account_subscriptions);
        list.setEmptyView(root.findViewById(R.id.my_account_empty));
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.findViewById(R.id.my_account_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SubscriptionPopupEvent());
            }
        });

        Library library = ServicePlusManager.instance.library;
        List<Long> active = library == null ? null : library.getActiveSubscriptionProducts();
        if (active != null && !active.isEmpty()) {
            final ArrayAdapter<String> titles = adapter;
            final Context context = getActivity().getApplicationContext();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            ServicePlusManager.instance.getSubscriptions(active, new SubscriptionCallback() {
                @Override
                public void onSubscriptionsLoaded(final List<ServicePlusSubscription> subscriptions) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ServicePlusSubscription subscription : subscriptions) {
                                titles.add(subscription.getTitle());
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.my_account_unable_to_load, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
        return root;
    }
}
