/*
 * Drives the sign-up screen under Robolectric against the test server. Each test opens a fresh
 * RegistrationActivity with open, submits a form through fill, and checks two things: what the
 * screen shows (toasts, dialogs, the next started activity) and what the server holds, by calling
 * ask directly. The validation test walks an ordered table of inputs. The OTP tests read the code
 * the server issued through server.lastOtp and type it into the verification dialog.
 * assertVerifiedUserInServer is the shared end check for a finished sign-up.
 */
package com.sun.recharge.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistrationActivityTest extends AppCase {

    /**
     * PASSWORD has seven characters, so it passes the six-character minimum that "ravi1" fails in
     * the validation table.
     */
    private static final String MOBILE = "9000000002", PASSWORD = "ravi123";

    /**
     * Set by open and read by fill and the dialog checks, so open must run before fill in every
     * test.
     */
    private Activity signUp;

    /**
     * Sets all six inputs on every call, in form order, and then clicks the register view, so one
     * call is one submission attempt.
     */
    private void fill(String referral, String name, String mobile, String password, String confirm, boolean terms) {
        type(signUp.findViewById(R.id.etReferralNo), referral);
        type(signUp.findViewById(R.id.etUserName), name);
        type(signUp.findViewById(R.id.etMobile), mobile);
        type(signUp.findViewById(R.id.etPassword), password);
        type(signUp.findViewById(R.id.etConfirmPassword), confirm);
        ((CheckBox) signUp.findViewById(R.id.chkTermsAndCondition)).setChecked(terms);
        click(signUp.findViewById(R.id.txtRegistration));
    }

    /**
     * setup() runs the activity through create, start and resume; the result is kept in signUp for
     * the other helpers.
     */
    private Activity open() {
        return signUp = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    /**
     * Checks, through server calls only, that a finished sign-up left an active account. Login
     * with MOBILE and PASSWORD succeeds, its referral_code is the USER_MOBILE typed as referral,
     * and the wallet for USER_ID shows a friend_credit of 5.00.
     */
    private void assertVerifiedUserInServer() throws Exception {
        JSONObject login = ask("login", "mobile_no", MOBILE, "password", PASSWORD);
        assertEquals("success", login.getString("status"));
        assertEquals("active", login.getString("user_status"));
        assertEquals(USER_MOBILE, login.getJSONObject("content").getString("referral_code"));
        assertEquals("5.00", ask("wallet", "user_id", USER_ID).getJSONObject("content").getString("friend_credit"));
    }

    @Test
    public void formChecksEachFieldInOrder() throws Exception {
        open();
        // Each row holds referral, name, mobile, password and confirm, then the expected toast.
        // Each row adds one more valid field, so it proves that every earlier check passes and
        // that the next one fires. For example, the sixth row enters USER_MOBILE as both referral
        // and mobile and expects the same-number message before any password check; "900000000"
        // has only nine digits.
        String[][] steps = {
                {"", "", "", "", "", "Please Enter the Referral Number"},
                {"900000000", "", "", "", "", "Please Enter the Valid Referral Number"},
                {USER_MOBILE, "", "", "", "", "Please Enter the User Name"},
                {USER_MOBILE, "Ravi", "", "", "", "Please Enter the Mobile Number"},
                {USER_MOBILE, "Ravi", "900000000", "", "", "Please Enter the Valid Mobile Number"},
                {USER_MOBILE, "Ravi", USER_MOBILE, "", "", "Mobile Number and Referral Code Can not be Same."},
                {USER_MOBILE, "Ravi", MOBILE, "", "", "Please Enter the Password"},
                {USER_MOBILE, "Ravi", MOBILE, "ravi1", "", "Password Should be minimum 6 Character"},
                {USER_MOBILE, "Ravi", MOBILE, PASSWORD, "", "Please Enter the Confirm Password"},
                {USER_MOBILE, "Ravi", MOBILE, PASSWORD, "ravi124", "Password Do Not Match"},
                {USER_MOBILE, "Ravi", MOBILE, PASSWORD, PASSWORD, "Please Read the Terms and Condition and Accept the Term and Condition"},
        };
        for (String[] s : steps) {
            // Terms stay unchecked for every row, so even the last row, whose fields are all
            // valid, stops at the terms message.
            fill(s[0], s[1], s[2], s[3], s[4], false);
            assertEquals(s[5], toast());
        }
        // No OTP for MOBILE and a failing login show that none of the attempts reached the server
        // as a sign-up.
        assertNull(server.lastOtp(MOBILE));
        assertEquals("fail", ask("login", "mobile_no", MOBILE, "password", PASSWORD).getString("status"));
    }

    @Test
    public void signUpVerifiedByOtpReachesTheMainScreen() throws Exception {
        open();
        fill(USER_MOBILE, "Ravi Kumar", MOBILE, PASSWORD, PASSWORD, true);
        assertEquals("The verification code has been sent to " + MOBILE + ".", toast());
        assertTrue(dialogText(R.id.txtMessage).contains(MOBILE));
        // Before the code is entered, the server already has the account but refuses login as not
        // verified.
        assertTrue(ask("login", "mobile_no", MOBILE, "password", PASSWORD).getString("message").contains("not verified"));

        String otp = server.lastOtp(MOBILE);
        Dialog otpDialog = dialog();
        // Types a code sure to differ from the real one: 111111 if the server's code happens to be
        // 000000, and 000000 otherwise.
        type(otpDialog.findViewById(R.id.etOTP), otp.equals("000000") ? "111111" : "000000");
        idle();
        // A wrong code keeps the dialog open with an error, starts no activity and leaves the
        // account unverified.
        assertEquals("The verification code is wrong.", dialogText(R.id.txtMessage));
        assertNull(nextStarted(signUp));
        assertTrue(ask("login", "mobile_no", MOBILE, "password", PASSWORD).getString("message").contains("not verified"));

        type(otpDialog.findViewById(R.id.etOTP), otp);
        idle();
        // The right code starts MainActivity, finishes the sign-up screen and stores the login, so
        // Utils.getLoginDetail returns true with the entered name.
        assertEquals(MainActivity.class.getName(), nextStarted(signUp).getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        assertTrue(Utils.getLoginDetail(signUp));
        assertEquals("Ravi Kumar", Utils.userName);
        assertVerifiedUserInServer();
    }

    @Test
    public void termsLinkShowsTheServersTerms() {
        open();
        click(signUp.findViewById(R.id.txtTerms));

        // Only the first and fifth numbered terms are checked, by prefix and by substring, so the
        // other terms can change without failing this test.
        assertEquals("Terms And Condition", dialogText(R.id.txtTitle));
        String terms = dialogText(R.id.txtMessage);
        assertTrue(terms, terms.startsWith("1. One account per person and per mobile number."));
        assertTrue(terms, terms.contains("5. Balances cannot be moved between accounts."));
        click(dialog().findViewById(R.id.txtOkay));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void unverifiedMobileIsVerifiedWithANewOtp() throws Exception {
        // Registers MOBILE through ask without verifying it, so the form submission that follows
        // meets an existing unverified account.
        ask("signup", "referral_code", USER_MOBILE, "username", "Ravi Kumar", "mobile_no", MOBILE, "password", PASSWORD);
        open();
        fill(USER_MOBILE, "Ravi Kumar", MOBILE, PASSWORD, PASSWORD, true);

        // Instead of going straight to the OTP dialog, the screen first shows a dialog that names
        // this state and fills in the mobile; the OTP is read only after Okay.
        assertTrue(dialogText(R.id.txtTitle).startsWith("You Have Register your detail but not Verify the Mobile Number."));
        assertEquals(MOBILE, dialogText(R.id.etMobile));
        click(dialog().findViewById(R.id.txtOkay));

        String otp = server.lastOtp(MOBILE);
        assertTrue(dialogText(R.id.txtMessage).contains("Please Verify the OTP to Complete your Registration."));
        type(dialog().findViewById(R.id.etOTP), otp);
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted(signUp).getComponent().getClassName());
        assertVerifiedUserInServer();
    }
}
