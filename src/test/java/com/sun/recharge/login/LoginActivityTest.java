package com.sun.recharge.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppCase {

    @Test
    public void signInLeadsToMainScreenAndKeepsTheUser() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.etMobile), USER_MOBILE);
        type(login.findViewById(R.id.etPassword), USER_PASSWORD);
        click(login.findViewById(R.id.txtLogin));

        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Utils.getLoginDetail(login));
        assertEquals(USER_ID, Utils.userId);
        assertTrue(login.isFinishing());
    }
}
