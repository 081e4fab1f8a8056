/*
 * Follows the forgotten-password path from the sign-in screen through the OTP screen and its code
 * dialog to the reset screen and back to sign-in, then checks which password the server accepts.
 * follow moves to the next screen by building the started activity from its intent, so extras
 * passed between screens reach it. The other tests check each screen's input rules, and that a
 * refused reset leaves the old password working.
 */
package com.sun.recharge.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.sun.recharge.AppCase;
import com.sun.recharge.R;
import com.sun.recharge.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgotPasswordTest extends AppCase {

    /**
     * Fails if the next started activity is not of class to; otherwise builds and sets up that
     * activity from the same intent.
     */
    private <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = nextStarted(from);
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    private String signIn(String password) throws Exception {
        // Returns just the status of a direct sign-in request, "success" or "fail" in these tests.
        return ask("login", "mobile_no", USER_MOBILE, "password", password).getString("status");
    }

    @Test
    public void forgottenPasswordIsResetWithAnOtp() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.txtForgotPassword));
        OTPActivity otpScreen = follow(login, OTPActivity.class);
        type(otpScreen.findViewById(R.id.etMobile), USER_MOBILE);
        click(otpScreen.findViewById(R.id.txtSendOTP));

        // The code comes from the server's record of the last OTP for the number; typing it is
        // enough here, with no submit click, for the OTP screen to start the reset screen once
        // idle.
        type(dialog().findViewById(R.id.etOTP), server.lastOtp(USER_MOBILE));
        idle();
        ResetPasswordActivity reset = follow(otpScreen, ResetPasswordActivity.class);
        type(reset.findViewById(R.id.etPassword), "moon456");
        type(reset.findViewById(R.id.etVerifyPassword), "moon456");
        click(reset.findViewById(R.id.txtResetPassword));

        follow(reset, LoginActivity.class);
        assertEquals("success", signIn("moon456"));
        // After the reset the old password is refused.
        assertEquals("fail", signIn(USER_PASSWORD));
    }

    @Test
    public void otpScreenChecksTheNumberAndTheCode() throws Exception {
        Activity otpScreen = Robolectric.buildActivity(OTPActivity.class).setup().get();
        click(otpScreen.findViewById(R.id.txtSendOTP));
        assertEquals("Please Enter the Mobile Number", toast());
        // A nine-digit number is refused as invalid; a ten-digit one reaches the server.
        type(otpScreen.findViewById(R.id.etMobile), "900000000");
        click(otpScreen.findViewById(R.id.txtSendOTP));
        assertEquals("Please Enter the Valid Mobile Number", toast());
        type(otpScreen.findViewById(R.id.etMobile), "9000000099");
        click(otpScreen.findViewById(R.id.txtSendOTP));
        assertEquals("Response from Server", dialogText(R.id.txtTitle));
        assertEquals("This mobile number is not registered.", dialogText(R.id.txtMessage));

        type(otpScreen.findViewById(R.id.etMobile), USER_MOBILE);
        click(otpScreen.findViewById(R.id.txtSendOTP));
        click(dialog().findViewById(R.id.txtSubmit));
        assertEquals("Please Enter the OTP", toast());
        // A wrong code still gets past the dialog, because it is checked only when the reset is
        // sent.
        type(dialog().findViewById(R.id.etOTP), "00000");
        click(dialog().findViewById(R.id.txtSubmit));
        ResetPasswordActivity reset = follow(otpScreen, ResetPasswordActivity.class);
        type(reset.findViewById(R.id.etPassword), "moon456");
        type(reset.findViewById(R.id.etVerifyPassword), "moon456");
        click(reset.findViewById(R.id.txtResetPassword));
        assertEquals("The verification code is wrong.", dialogText(R.id.txtMessage));
        assertNull(nextStarted(reset));
        // The refused reset leaves the original password valid.
        assertEquals("success", signIn(USER_PASSWORD));
    }

    @Test
    public void resetFormChecksEachFieldInOrder() throws Exception {
        // The reset screen is opened without the OTP flow, so the user id it sends is set
        // directly.
        Utils.userId = USER_ID;
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Each row holds the password, the verify password and the toast expected for that pair,
        // in the order the checks run; "moon4" has five characters, one short of the six required.
        String[][] steps = {
                {"", "", "Please Enter the New Password"},
                {"moon4", "", "Password should be minimum at least 6 Character"},
                {"moon456", "", "Please Enter the Verify Password"},
                {"moon456", "moon457", "Password Do Not Match"},
        };
        for (String[] s : steps) {
            type(reset.findViewById(R.id.etPassword), s[0]);
            type(reset.findViewById(R.id.etVerifyPassword), s[1]);
            click(reset.findViewById(R.id.txtResetPassword));
            assertEquals(s[2], toast());
        }
        assertNull(nextStarted(reset));
        assertEquals("success", signIn(USER_PASSWORD));
    }
}
