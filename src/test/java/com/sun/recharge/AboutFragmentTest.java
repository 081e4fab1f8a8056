/*
 * Opens drawer row 14 as the kept first user and checks the About screen's title, its texts and
 * its hidden website line. It then checks that leaving the screen for Earn More releases the
 * receivers it registered.
 */
package com.sun.recharge;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class AboutFragmentTest extends AppCase {

    @Test
    public void showsTheAppItsVersionAndRights() {
        MainActivity main = startMain();
        View about = openDrawerItem(main, 14).getView();

        assertEquals("About Us", MainActivity.txtTitle.getText().toString());
        assertEquals("Sun Recharge", text(about, R.id.txtName));
        assertEquals("Version 1.0", text(about, R.id.txtVersion));
        assertEquals("©2015-2016 Sun Recharge", text(about, R.id.txtCompanyName));
        assertEquals("All rights reserved.", text(about, R.id.txtRights));
        // The website row must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, about.findViewById(R.id.txtWebsite).getVisibility());
    }

    @Test
    public void leavingAboutReleasesItsReceivers() {
        assertLeavingReleasesItsReceivers(14);
    }
}
