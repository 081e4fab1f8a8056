/*
 * A pager screen with the recharge form at position 0 and the recharge history at any other
 * position.
 */
package com.sun.recharge.recharge;

import android.support.v4.app.Fragment;

public class RechargeActivity extends PagerActivity {

    public RechargeActivity() {
        super("Recharge", "History");
    }

    @Override
    protected Fragment getPage(int position) {
        return position == 0 ? new RechargeFragment() : new RechargeHistoryFragment();
    }
}
