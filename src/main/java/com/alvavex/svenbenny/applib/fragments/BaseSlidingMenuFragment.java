package com.alvavex.svenbenny.applib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.R;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the side menu's fragment: builds the menu rows, each posting its SlidingMenuEvent when
 * tapped, and tells whether its view is gone.
 */
public class BaseSlidingMenuFragment extends Fragment {
    public boolean viewDestroyed = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        super.onDestroyView();
    }

    /**
     * Adds a row with the icon and title to the menu and returns it; the row also holds the new
     * items badge (R.id.sliding_menu_new_items), hidden until it has a count.
     */
    public View addMenuItem(ViewGroup menu, int titleRes, int iconRes, final SlidingMenuEvent.EVENT event) {
        View item = LayoutInflater.from(menu.getContext()).inflate(R.layout.sliding_menu_item, menu, false);
        ((ImageView) item.findViewById(R.id.sliding_menu_icon)).setImageResource(iconRes);
        ((TextView) item.findViewById(R.id.sliding_menu_title)).setText(titleRes);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SlidingMenuEvent(event));
            }
        });
        menu.addView(item);
        return item;
    }
}
