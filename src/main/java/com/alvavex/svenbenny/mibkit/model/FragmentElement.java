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
        FrameLayout container = new FrameLayout(context);
        container.setId(View.generateViewId());
        this.fragmentManager.beginTransaction().add(container.getId(), Fragment.instantiate(context, this.className)).commit();
        return container;
    }
}
