/*
 * Seeds the test server through ask with one referral, one app install, one recharge and one bank
 * withdrawal. It then opens the wallet at drawer item 6 and checks each figure the server
 * computed. The second test leaves the wallet before its reply is handled.
 */
package com.sun.recharge.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;

import org.junit.Test;

public class WalletFragmentTest extends AppCase {

    @Test
    public void walletShowsTheFiguresTheServerComputes() throws Exception {
        signUpVerified(USER_MOBILE, "Ravi", "9000000002");
        // Each seed call adds one figure: 5.00 for the referral, 5.00 for the install, 10.00 for
        // the recharge and 7.00 for the withdrawal.
        ask("install_app", "user_id", USER_ID, "package_name", "com.whatsapp", "app_id", "1");
        ask("recharge", "user_id", USER_ID, "mobile_no", "9876543210", "amount", "10", "operator_id", "1",
                "operator_code", "AT", "operator_circle", "Delhi", "type", "Prepaid");
        ask("bank_withdrawal", "user_id", USER_ID, "bank_name", "SBI", "ifsc_code", "SBIN0000001",
                "beneficiary_name", "Sun Admin", "account_number", "1234567890", "amount", "7");

        MainActivity main = startMain();
        openDrawerItem(main, 6);

        assertTrue(shown(main) instanceof WalletFragment);
        assertEquals("Wallet", MainActivity.txtTitle.getText().toString());
        assertEquals("₹50.00", text(main, R.id.txtYourPoints));
        assertEquals("₹5.00", text(main, R.id.txtFriendsPoints));
        assertEquals("₹5.00", text(main, R.id.txtAppPoints));
        assertEquals("₹10.00", text(main, R.id.txtTotalRecharge));
        assertEquals("₹7.00", text(main, R.id.txtBankPoints));
        // 50.00 + 5.00 friend + 5.00 app − 10.00 recharge − 7.00 bank = 43.00, the same figure the
        // header shows.
        assertEquals("₹43.00", text(main, R.id.txtTotalPoints));
        assertEquals("₹ 43.00", MainActivity.txtTotalUser.getText().toString());
        assertEquals("Wallet of Sun Admin.", toast());
    }

    @Test
    public void leavingTheWalletBeforeItsReplyIsHandledIsQuiet() {
        leaveBeforeTheReply(startMain(), 6);
    }
}
