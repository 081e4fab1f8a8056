/*
 * Checks the network screen opened from drawer item 7. The first test builds a two-level referral
 * tree with signUpVerified, opens the signed-in user's network and follows a member into
 * AdvanceNetworkFragment and back. The second test opens the same item with no referrals and
 * expects the server's empty message with an empty list.
 */
package com.sun.recharge.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;

import org.junit.Test;

public class NetworkFragmentTest extends AppCase {

    @Test
    public void aMemberWithMembersOpensTheirNetworkAndBackReturns() throws Exception {
        // Ravi joins under USER_MOBILE, and Mohan and Sita join under Ravi. That gives one direct
        // member and three in total, which is the "Total\n3" header below.
        signUpVerified(USER_MOBILE, "Ravi", "9000000002");
        signUpVerified("9000000002", "Mohan", "9000000003");
        signUpVerified("9000000002", "Sita", "9000000004");

        MainActivity main = startMain();
        openDrawerItem(main, 7);

        NetworkFragment network = (NetworkFragment) shown(main);
        assertEquals("My Network", MainActivity.txtTitle.getText().toString());
        assertEquals("Total\n3", MainActivity.txtTotalUser.getText().toString());
        assertEquals("Members of Sun Admin: 1.", toast());
        ViewGroup rows = network.getView().findViewById(R.id.networkListView);
        assertEquals(1, rows.getChildCount());
        assertEquals("Ravi", text(rows.getChildAt(0), R.id.txtName));
        assertEquals("9000000002", text(rows.getChildAt(0), R.id.txtMobile));
        assertEquals("active", text(rows.getChildAt(0), R.id.txtStatus));

        // Clicking a row whose member has members of their own opens AdvanceNetworkFragment and
        // only hides the network fragment, which is why back shows the same instance again.
        click(rows.getChildAt(0));
        AdvanceNetworkFragment advance = (AdvanceNetworkFragment) shown(main);
        assertTrue(network.isHidden());
        assertEquals("Members of Ravi: 2.", toast());
        assertEquals(View.GONE, advance.getView().findViewById(R.id.txtNoResult).getVisibility());
        ViewGroup theirs = advance.getView().findViewById(R.id.networkListView);
        assertEquals(2, theirs.getChildCount());
        assertEquals("Mohan", text(theirs.getChildAt(0), R.id.txtName));
        assertEquals("Sita", text(theirs.getChildAt(1), R.id.txtName));
        // No one joined with Mohan's number, so clicking his row leaves the advance fragment on
        // screen.
        click(theirs.getChildAt(0));
        assertTrue(shown(main) == advance);

        back(main);
        // Back must restore the same fragment instance, make it visible and reset the title.
        assertTrue(shown(main) == network && !network.isHidden() && network.getView().isShown());
        assertEquals("My Network", MainActivity.txtTitle.getText().toString());
    }

    @Test
    public void anEmptyNetworkShowsTheServersMessage() {
        MainActivity main = startMain();
        openDrawerItem(main, 7);

        assertEquals("Nobody has joined with the referral number " + USER_MOBILE + " yet.", dialogText(R.id.txtMessage));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoResult).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.networkListView)).getChildCount());
    }
}
