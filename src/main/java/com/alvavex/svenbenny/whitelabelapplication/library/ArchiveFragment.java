/*
 * Lists all products in a multiple-choice list and starts the delete action mode as soon as its
 * view exists. It registers with EventBus in onCreate and unregisters in onDetach; an ArchiveEvent
 * pops the back stack. A static block uses reflection to get Fragment's mChildFragmentManager
 * field, and onDetach sets that field to null on this instance.
 */
package com.alvavex.svenbenny.whitelabelapplication.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductListAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.ArchiveEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.DeleteIssueEvent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Fragment listing the downloaded issues so they can be selected for deletion.
 * 
 */
public class ArchiveFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Declared above the static block so it is already set when that block logs.
     */
    public static final String TAG = ArchiveFragment.class.getSimpleName();

    /**
     * Holds this fragment so it can read archiveList and fill selectedEvents.
     */
    private ActionMode.Callback actionModeCallback = new ArchiveActionCallback(this);

    /**
     * Null when the lookup failed, in which case onDetach skips the reset.
     */
    private static final Field childFragmentManagerField;
    /**
     * Package-private so ArchiveActionCallback can read its checked positions.
     */
    AbsListView archiveList;
    /**
     * Filled by ArchiveActionCallback when Delete is pressed.
     */
    ArrayList<DeleteIssueEvent> selectedEvents;
    /**
     * Looks up the mChildFragmentManager field of Fragment by reflection so that
     * it can be reset to null on detach.
     */
    static {
        Field f = null;
        try {
            // getDeclaredField is used on Fragment.class because the field is declared there;
            // setAccessible allows writing a private field.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Error getting mChildFragmentManager field", e);
                    
        }
        childFragmentManagerField = f;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDetach, so events arrive only while the fragment
        // is created and attached.
        EventBus.getDefault().register(this);
    }

    /**
     * The action mode has ended (Done, or the delete dialog answered): back to the store library.
     */
    public void onEventMainThread(ArchiveEvent event) {
        // Pops the top entry of the back stack that holds this fragment.
        getFragmentManager().popBackStack();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View base = inflater.inflate(R.layout.archive_list_view, null);
        archiveList = (AbsListView) base.findViewById(R.id.archive_list);
        ProductListAdapter adapter = new ProductListAdapter(getActivity(), 0,
                new ArrayList<ProductInfo>(IssueManager.getInstance().getProducts()));

        // Multiple-choice mode is what makes getCheckedItemPositions usable in
        // ArchiveActionCallback.
        archiveList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        archiveList.setAdapter(adapter);
        archiveList.setOnItemClickListener(this);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Image loading keeps going during normal scrolling and pauses only during a fling.
        final PauseOnScrollListener loadingScrollListener = new PauseOnScrollListener(imageLoader, false, true);

        archiveList.setOnScrollListener(loadingScrollListener);
        return base;
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Starting the mode here makes the screen open already in selection mode.
        archiveList.startActionMode(actionModeCallback);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        archiveList.getCheckedItemPositions();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        if (childFragmentManagerField != null) {
            try {
                // Runs after super.onDetach; catching Exception also covers IllegalAccessException
                // from the reflective write.
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Logger.error(TAG, "Error setting mChildFragmentManager field", e);
            }
        }
    }
}
