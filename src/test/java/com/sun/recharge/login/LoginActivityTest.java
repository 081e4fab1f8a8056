/*
 * Tests the sign-in screen. Valid details start the main screen and keep the user. The server's
 * refusal or a block is shown in a dialog without keeping the user. Input is checked field by
 * field, and the sign-up and forgot-password links open their screens. signIn builds a fresh
 * activity for each attempt and leaves it in login for the assertions that follow.
 */
package com.sun.recharge.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

    /**
     * Holds the activity from the most recent signIn or explicit build; each test reads it after
     * acting.
     */
    private Activity login;

    private void signIn(String mobile, String password) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.etMobile), mobile);
        type(login.findViewById(R.id.etPassword), password);
        click(login.findViewById(R.id.txtLogin));
    }

    @Test
    public void signInLeadsToMainScreenAndKeepsTheUser() {
        signIn(USER_MOBILE, USER_PASSWORD);

        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Sign-in sets the kept-login flag and fills the static user id and balance.
        assertTrue(Utils.getLoginDetail(login));
        assertEquals(USER_ID, Utils.userId);
        assertEquals("50.00", Utils.balance);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        signIn(USER_MOBILE, "sun124");

        assertEquals("Response from Server", dialogText(R.id.txtTitle));
        assertEquals("The password is wrong. Please try again.", dialogText(R.id.txtMessage));
        assertNull(nextStarted(login));
        assertFalse(Utils.getLoginDetail(login));
        // After a refused password the screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void blockedUserGetsTheBlockedDialogAndIsNotKept() throws Exception {
        // The block is created on the server before signing in, so the sign-in reply carries it.
        blockThroughOutClicks(USER_ID);
        signIn(USER_MOBILE, USER_PASSWORD);

        assertEquals("You Are Blocked", dialogText(R.id.txtTitle));
        assertEquals("Your account is blocked. Reason: Too many ads closed too soon.", dialogText(R.id.txtMessage));
        assertNull(nextStarted(login));
        assertFalse(Utils.getLoginDetail(login));
        // Only the okay button finishes the screen.
        click(dialog().findViewById(R.id.txtOkay));
        assertTrue(login.isFinishing());
    }

    @Test
    public void formChecksEachFieldInOrder() {
        signIn("", "");
        assertEquals("Please Enter the Mobile Number", toast());
        // Nine digits fail the length check while the password is still empty, so the messages
        // appear one at a time in field order.
        type(login.findViewById(R.id.etMobile), "900000000");
        click(login.findViewById(R.id.txtLogin));
        assertEquals("Please Enter the Valid Mobile Number", toast());
        type(login.findViewById(R.id.etMobile), USER_MOBILE);
        click(login.findViewById(R.id.txtLogin));
        assertEquals("Please Enter the Password", toast());
        assertNull(nextStarted(login));
        assertFalse(Utils.getLoginDetail(login));
    }

    @Test
    public void signUpAndForgotPasswordLinksOpenTheirScreens() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.txtSignUp));
        assertEquals(RegistrationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Each link finishes the sign-in screen, so a new one is built for the second link.
        assertTrue(login.isFinishing());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.txtForgotPassword));
        assertEquals(OTPActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
