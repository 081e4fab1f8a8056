/*
 * Builds the navigation drawer's rows from the nav_drawer_labels string array, one row per label
 * in array order, and wires both ways of using the drawer. The toolbar's navigation icon opens the
 * drawer. A tap on a row stores the row's position in the static selectedItem, reports it to the
 * registered listener and closes the drawer. setUp and setDrawerListener have to run before the
 * first tap, because the tap handler uses the static mDrawerLayout that setUp assigns and the
 * listener that setDrawerListener stores.
 */
package com.sun.recharge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {

    /**
     * Static, so every instance shares it and it outlives this fragment; the handlers read it when
     * a click happens, not when they are created.
     */
    public static DrawerLayout mDrawerLayout;
    /**
     * Position of the last tapped row; it is static, so other code can read it without a reference
     * to the fragment.
     */
    public static int selectedItem;
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        List<NavDrawerItem> data = new ArrayList<NavDrawerItem>();
        // An empty array gives an empty list and a drawer with no rows.
        for (String title : getResources().getStringArray(R.array.nav_drawer_labels)) {
            data.add(new NavDrawerItem(title));
        }

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new NavigationDrawerAdapter(getActivity(), data) {
            @Override
            public void onBindViewHolder(final MyViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Each bind sets a fresh listener on the recycled row, and getLayoutPosition is
                // read at tap time, so the reported position is that of the row as laid out when
                // it is tapped.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedItem = holder.getLayoutPosition();
                        drawerListener.onDrawerItemSelected(view, selectedItem);
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                });
            }
        });

        return layout;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
