/*
 * Checks the team status screen at drawer item 9. Three members join under USER_MOBILE and the
 * third is blocked, so the screen shows 2 active and 1 blocked. The second test applies the shared
 * AppCase checks for leaving the screen.
 */
package com.sun.recharge.status;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;

import org.junit.Test;

public class TeamStatusFragmentTest extends AppCase {

    @Test
    public void showsTheActiveAndBlockedMembers() throws Exception {
        signUpVerified(USER_MOBILE, "First Member", "9000000002");
        signUpVerified(USER_MOBILE, "Second Member", "9000000003");
        // blockThroughOutClicks takes what signUpVerified returns for the third member, so only
        // that member counts as blocked.
        blockThroughOutClicks(signUpVerified(USER_MOBILE, "Third Member", "9000000004"));

        MainActivity main = startMain();
        View status = openDrawerItem(main, 9).getView();
        assertEquals(main.getString(R.string.nav_item_status), MainActivity.txtTitle.getText().toString());
        assertEquals("2", text(status, R.id.txtActive));
        assertEquals("1", text(status, R.id.txtBlock));
        assertEquals("Team of Sun Admin.", toast());
    }

    @Test
    public void leavingTeamStatusReleasesItsReceiversAndItsLateReply() {
        assertLeavingReleasesItsReceivers(9);
        leaveBeforeTheReply(startMain(), 9);
    }
}
