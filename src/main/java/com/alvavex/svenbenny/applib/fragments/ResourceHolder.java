package com.alvavex.svenbenny.applib.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Keeps a value under a key across configuration changes: a retained fragment, without a view,
 * added to the given FragmentManager under the key.
 */
public class ResourceHolder extends Fragment {
    public Object value;

    public ResourceHolder() {
        setRetainInstance(true);
    }

    /** The holder kept under the key, added first when there is none. */
    public static ResourceHolder of(FragmentManager fragmentManager, String key) {
        ResourceHolder holder = (ResourceHolder) fragmentManager.findFragmentByTag(key);
        if (holder == null) {
            holder = new ResourceHolder();
            fragmentManager.beginTransaction().add(holder, key).commitNow();
        }
        return holder;
    }
}
