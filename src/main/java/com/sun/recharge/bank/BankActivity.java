/*
 * A two-page pager screen: position 0 is the withdraw form and any other position is the
 * withdrawal history, titled "Withdraw" and "History".
 */
package com.sun.recharge.bank;

import android.support.v4.app.Fragment;

import com.sun.recharge.recharge.PagerActivity;

public class BankActivity extends PagerActivity {

    public BankActivity() {
        super("Withdraw", "History");
    }

    @Override
    protected Fragment getPage(int position) {
        return position == 0 ? new BankWithdrawFragment() : new BankWithDrawHistoryFragment();
    }
}
