/*
 * Shows the purchased products from IssueManager in a list inside a dialog with no title.
 * newInstance sets the style. onCreateView inflates the layout and calls createAdapter, which
 * builds a SubscriptionAdapter over a copy of the purchased products. onDestroyView detaches the
 * adapter before the view goes away.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.ArrayList;

public class SubscriptionsFragment extends DialogFragment
{
  /**
   * Also used by SubscriptionAdapter as its log tag.
   */
  static final String TAG = SubscriptionsFragment.class.getSimpleName();
  private ListView listView;
  private SubscriptionAdapter adapter;
  
  public static SubscriptionsFragment newInstance() 
  {
    SubscriptionsFragment fragment = new SubscriptionsFragment();
    // Theme 0 keeps the default theme for that style.
    fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    return fragment;
  }

  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) 
  {

    // Inflated against the container without attaching to it, so the container's layout parameters
    // apply.
    View root = inflater.inflate(R.layout.subscriptions_list_view, container, false);
    if (root == null) {
      return null;
    }

    listView = (ListView) root.findViewById(R.id.subscriptions_list);
    createAdapter();

    return root;
  }

  @Override
  public final void onDestroyView()
  {
    // Clearing the adapter first releases the list's reference to it before the view is destroyed.
    listView.setAdapter(null);
    super.onDestroyView();
  }

  /**
   * Build the adapter.
   */
  private void createAdapter() {
    IssueManager manager = IssueManager.getInstance();
    // Copying into a new ArrayList means changes such as addAll act on this copy, not on the
    // manager's collection.
    ArrayList<ProductInfo> list = new ArrayList<ProductInfo>(manager.getPurchasedProducts());
    adapter = new SubscriptionAdapter(this, getActivity(), 0, list);
    listView.setAdapter(adapter);
  }
}
