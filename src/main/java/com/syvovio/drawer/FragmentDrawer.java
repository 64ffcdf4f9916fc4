/*
 * Fragment that lists the nav_drawer_labels strings in a ListView and links a DrawerLayout to a
 * toolbar toggle. The host must call setDrawerListener and setUp before the first tap, since the
 * click handler uses drawerListener, mDrawerLayout and containerView, which stay null until those
 * calls.
 */
package com.syvovio.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.syvovio.R;

/**
 * The navigation drawer: a tapped label is handed to the listener with its position, and the
 * drawer closes.
 */
public class FragmentDrawer extends Fragment {

    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view in the activity layout, found by id in setUp; closeDrawer needs it to
     * know which drawer to close.
     */
    private View containerView;
    private ArrayAdapter<String> mAdapter;
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.nav_drawer_labels));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before the drawer closes, and the position it gets is the
                // label's index in nav_drawer_labels.
                drawerListener.onDrawerItemSelected(view, position);
                mDrawerLayout.closeDrawer(containerView);
            }
        });
        return listView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looks the view up in the activity, so setUp must run after the fragment is attached and
        // the activity has set its layout.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle's indicator to whether the drawer is open right now.
        drawerToggle.syncState();
    }

    public void refresh() {
        // Only redraws the rows; the label array read in onCreateView is not loaded again.
        mAdapter.notifyDataSetChanged();
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
