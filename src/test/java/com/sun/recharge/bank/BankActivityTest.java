/*
 * Exercises the bank withdrawal screen. A filled form is sent to the server, which keeps the
 * request as pending, and the history list on the same screen shows it only after a pull to
 * refresh. Field checks run in a fixed order and stop at the first problem. Destroying the screen
 * while requests are unanswered must leave the count of registered receivers as it was before the
 * screen opened.
 */
package com.sun.recharge.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.sun.recharge.AppCase;
import com.sun.recharge.R;
import com.sun.recharge.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BankActivityTest extends AppCase {

    @Test
    public void withdrawalRequestIsHeldByTheServerAndListedInTheHistory() throws Exception {
        signedIn();
        Activity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
        // The history starts empty for the signed-in user, so the no-item text is visible.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.txtNoItemFound).getVisibility());

        type(bank.findViewById(R.id.etBankName), "State Bank of India");
        type(bank.findViewById(R.id.etIFSCCode), "SBIN0001234");
        type(bank.findViewById(R.id.etName), "Sun Admin");
        type(bank.findViewById(R.id.etAccountNumber), "12345678901");
        type(bank.findViewById(R.id.etPaymentDetail), "May earnings");
        type(bank.findViewById(R.id.etAmount), "20");
        click(bank.findViewById(R.id.txtRequest));

        // The amount typed as "20" comes back formatted as "20.00" in the toast, the stored
        // request and the history row.
        assertEquals("Your request to withdraw Rs. 20.00 to your bank account is received.", toast());
        // A successful request clears the form; only the bank name field is checked here.
        assertEquals("", text(bank.findViewById(android.R.id.content), R.id.etBankName));
        JSONObject held = ask("bank_withdrawal_history", "user_id", USER_ID).getJSONArray("content").getJSONObject(0);
        assertEquals("State Bank of India|SBIN0001234|Sun Admin|12345678901|May earnings|20.00|pending",
                held.getString("bank_name") + "|" + held.getString("ifsc_code") + "|" + held.getString("beneficiary_name")
                        + "|" + held.getString("account_number") + "|" + held.getString("remark") + "|"
                        + held.getString("amount") + "|" + held.getString("status"));

        ListView history = (ListView) bank.findViewById(R.id.bankWithDrawListView);
        // The request alone does not update the history list; pulling the list's parent layout
        // triggers the refresh.
        pull((View) history.getParent());
        assertEquals(View.GONE, bank.findViewById(R.id.txtNoItemFound).getVisibility());
        assertEquals(1, history.getAdapter().getCount());
        // The row is built through the adapter with no recycled view, rather than read from a
        // laid-out child.
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Sun Admin", text(row, R.id.txtBeneficiaryName));
        assertEquals("12345678901", text(row, R.id.txtAccountNo));
        assertEquals("Rs. 20.00", text(row, R.id.txtAmount));
        assertEquals("Your Transaction is Pending", text(row, R.id.txtStatus));
    }

    @Test
    public void formChecksEachFieldInOrder() throws Exception {
        signedIn();
        Activity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
        View request = bank.findViewById(R.id.txtRequest);
        // The payment detail field is absent from these arrays, so the form goes on without it.
        int[] fields = {R.id.etBankName, R.id.etIFSCCode, R.id.etName, R.id.etAccountNumber, R.id.etAmount};
        String[] values = {"State Bank of India", "SBIN0001234", "Sun Admin", "12345678901", "20.5"};
        String[] messages = {"Please Enter the Bank Name.", "Please Enter IFSC Code.", "Please Enter Beneficiary Name.",
                "Please Enter the Account Number.", "Please Enter the Amount."};

        // Each pass clicks first, expecting the message for the first still-empty field, then
        // fills that field so the next click reaches the following check.
        for (int i = 0; i < fields.length; i++) {
            click(request);
            assertEquals(messages[i], toast());
            type(bank.findViewById(fields[i]), values[i]);
        }
        click(request);
        // With every field filled, the amount "20.5" is still refused, and the server holds
        // nothing afterwards.
        assertEquals("Please Enter Valid Amount.", toast());

        JSONArray held = ask("bank_withdrawal_history", "user_id", USER_ID).getJSONArray("content");
        assertEquals(0, held.length());
    }

    @Test
    public void leavingTheBankScreenReleasesItsReceiversAndItsLateReplies() {
        signedIn();
        int before = receivers();
        ActivityController<BankActivity> controller = Robolectric.buildActivity(BankActivity.class).setup();
        Activity bank = controller.get();
        assertTrue(receivers() > before);

        // Requests now go to a local address on port 1, so the withdraw request and the swipe
        // refresh are still outstanding when the activity is torn down.
        Utils.API_PATH = "http://127.0.0.1:1/";
        type(bank.findViewById(R.id.etBankName), "State Bank of India");
        type(bank.findViewById(R.id.etIFSCCode), "SBIN0001234");
        type(bank.findViewById(R.id.etName), "Sun Admin");
        type(bank.findViewById(R.id.etAccountNumber), "12345678901");
        type(bank.findViewById(R.id.etAmount), "20");
        bank.findViewById(R.id.txtRequest).performClick();
        swipe((View) bank.findViewById(R.id.bankWithDrawListView).getParent());
        controller.pause().stop().destroy();
        idle();
        // Once the screen is destroyed and the looper has run, the receivers added by the screen
        // and by its pending requests are all gone.
        assertEquals(before, receivers());
    }
}
