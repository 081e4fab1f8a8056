/*
 * Covers the ads screen opened from drawer item 5. Its list shows the user's ads with the status
 * in parentheses after the title, and back returns to the earn-more screen. A user with no ads
 * sees only the no-item text, and leaving the screen releases the receivers it registered.
 */
package com.sun.recharge.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;
import com.sun.recharge.earnmore.EarnMoreFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsFragmentTest extends AppCase {

    @Test
    public void adsListThePublishedAdsAndBackReturnsToEarnMore() {
        MainActivity main = startMain();
        openDrawerItem(main, 5);

        assertTrue(shown(main) instanceof AdsFragment);
        assertEquals("Ads", MainActivity.txtTitle.getText().toString());
        ListView list = main.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        // The title text joins the ad title and its status, here "Approved".
        assertEquals("Sun Recharge summer offer ( Approved )", text(row, R.id.txtTitle));
        assertEquals("Banner for the summer recharge offer.", text(row, R.id.txtDescription));
        assertEquals("2016-05-02 10:15:00", text(row, R.id.txtDate));
        assertEquals(View.GONE, main.findViewById(R.id.txtNoItemFound).getVisibility());

        back(main);
        assertTrue(shown(main) instanceof EarnMoreFragment);
        assertEquals("Earn More", MainActivity.txtTitle.getText().toString());
    }

    @Test
    public void aUserWithoutAdsSeesNoItemFound() throws Exception {
        // A freshly signed-up user has no ads, so the screen leaves the list without an adapter.
        String ravi = signUpVerified(USER_MOBILE, "Ravi", "9000000002");
        Utils.setUserDetail(app, ravi, "Ravi", "9000000002", USER_MOBILE, "");
        Utils.setLoginDetail(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerItem(main, 5);

        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoItemFound).getVisibility());
        assertNull(((ListView) main.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void leavingAdsReleasesItsReceivers() {
        // 5 is the drawer position of the ads screen, the same one the other tests open.
        assertLeavingReleasesItsReceivers(5);
    }
}
