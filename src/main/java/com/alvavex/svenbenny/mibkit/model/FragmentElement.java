package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Element that embeds a Fragment, named by its class, in a container view. The caller sets
 * fragmentManager before createView; the fragment is added once the container is in the layout.
 */
public class FragmentElement extends BlockElement {
    public String className;
    public FragmentManager fragmentManager;

    @Override
    public View createView(Context context) {
        final FrameLayout container = new FrameLayout(context);
        container.setId(View.generateViewId());
        final FragmentManager manager = this.fragmentManager;
        final Fragment fragment = Fragment.instantiate(context, this.className);
        // by then the container has the id its block gives it
        container.post(new Runnable() {
            @Override
            public void run() {
                manager.beginTransaction().add(container.getId(), fragment).commit();
            }
        });
        return container;
    }
}
