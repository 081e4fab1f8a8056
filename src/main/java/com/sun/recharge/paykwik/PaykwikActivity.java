/*
 * A two-page pager screen: position 0 is the transfer form and any other position is the transfer
 * history, titled "Transfer" and "History".
 */
package com.sun.recharge.paykwik;

import android.support.v4.app.Fragment;

import com.sun.recharge.recharge.PagerActivity;

public class PaykwikActivity extends PagerActivity {

    public PaykwikActivity() {
        super("Transfer", "History");
    }

    @Override
    protected Fragment getPage(int position) {
        return position == 0 ? new PaykwikTransferFragment() : new PaykwikHistoryFragment();
    }
}
