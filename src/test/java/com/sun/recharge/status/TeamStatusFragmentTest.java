package com.sun.recharge.status;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;

import org.junit.Test;

public class TeamStatusFragmentTest extends AppCase {

    @Test
    public void showsTheActiveAndBlockedMembers() throws Exception {
        member("First Member", "9000000002");
        member("Second Member", "9000000003");
        String blocked = member("Third Member", "9000000004");
        for (int i = 0; i < 10 && !ask("click", "user_id", blocked, "click_status", "0", "wifi_status", "0")
                .getJSONObject("content").getBoolean("is_block"); i++) ;

        MainActivity main = startMain();
        View status = open(main, 9);
        assertEquals(main.getString(R.string.nav_item_status), MainActivity.txtTitle.getText().toString());
        assertEquals("2", ((TextView) status.findViewById(R.id.txtActive)).getText().toString());
        assertEquals("1", ((TextView) status.findViewById(R.id.txtBlock)).getText().toString());
        assertEquals("Team of Sun Admin.", toast());
    }

    private String member(String name, String mobile) throws Exception {
        String id = ask("signup", "referral_code", USER_MOBILE, "username", name, "password", "pw", "mobile_no", mobile)
                .getJSONObject("content").getString("id");
        ask("otp_verified", "user_id", id);
        return id;
    }

    private static View open(MainActivity main, int row) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        click(((ViewGroup) main.findViewById(R.id.drawerList)).getChildAt(row));
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
    }
}
