/*
 * Adds back-key handling to AdsHistoryFragment. Once the view exists it takes focus so it receives
 * key events. Releasing Back replaces the fragment in container_body with EarnMoreFragment, sets
 * the action bar title to the Earn More label and sets MainActivity's selected item to -1.
 */
package com.sun.recharge.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.earnmore.EarnMoreFragment;

public class AdsFragment extends AdsHistoryFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without focus in touch mode the view gets no key events, so the listener would never
        // fire.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                // Returning false leaves the event unconsumed, so the activity also receives the
                // Back key.
                return false;
            }
        });
    }

    private void onBackPressed() {
        Fragment fragment = new EarnMoreFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_earn_more));
        MainActivity.selectedItem = -1;
    }
}
