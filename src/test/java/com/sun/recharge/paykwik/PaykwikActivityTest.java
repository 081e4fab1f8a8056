/*
 * Exercises PaykwikActivity after signedIn: the terms dialog, a full transfer request, and the
 * form's ordered validation messages. The transfer is checked both in the server's paykwik_history
 * reply and in the screen's history list after a pull to refresh. Each test builds its own
 * activity with Robolectric, and ask confirms on the server what was or was not stored.
 */
package com.sun.recharge.paykwik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sun.recharge.AppCase;
import com.sun.recharge.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PaykwikActivityTest extends AppCase {

    @Test
    public void termsLinkShowsThePaykwikTermsNumbered() {
        signedIn();
        Activity paykwik = Robolectric.buildActivity(PaykwikActivity.class).setup().get();
        // The terms dialog opens from chkTerms, while the box that must be ticked before a request
        // is chkTermsAndCondition.
        click(paykwik.findViewById(R.id.chkTerms));

        assertEquals("Terms And Condition", dialogText(R.id.txtTitle));
        String terms = dialogText(R.id.txtMessage);
        assertTrue(terms, terms.startsWith("1. The Paykwik account is identified by its 10 digit mobile number."));
        assertTrue(terms, terms.contains("2. A transfer cannot be more than your balance."));
        assertTrue(terms, terms.contains("3. Transfers are made within two working days."));
    }

    @Test
    public void transferRequestIsHeldByTheServerAndListedInTheHistory() throws Exception {
        signedIn();
        Activity paykwik = Robolectric.buildActivity(PaykwikActivity.class).setup().get();
        assertEquals(View.VISIBLE, paykwik.findViewById(R.id.txtNoItemFound).getVisibility());

        type(paykwik.findViewById(R.id.etMobile), "9123456789");
        type(paykwik.findViewById(R.id.etAmount), "15");
        ((CheckBox) paykwik.findViewById(R.id.chkTermsAndCondition)).setChecked(true);
        click(paykwik.findViewById(R.id.txtRequest));

        assertEquals("Response From Server", dialogText(R.id.txtTitle));
        // The typed amount 15 comes back with two decimals, as 15.00, both here and in the server
        // history.
        assertEquals("Your request to transfer Rs. 15.00 to the Paykwik account 9123456789 is received.",
                dialogText(R.id.txtMessage));
        // A successful request clears the mobile field.
        assertEquals("", text(paykwik.findViewById(android.R.id.content), R.id.etMobile));
        JSONObject held = ask("paykwik_history", "user_id", USER_ID).getJSONArray("content").getJSONObject(0);
        assertEquals("9123456789 15.00 pending",
                held.getString("mobile_no") + " " + held.getString("amount") + " " + held.getString("status"));

        ListView history = (ListView) paykwik.findViewById(R.id.listView);
        // The history list's parent is pulled to refresh before the screen's history is checked.
        pull((View) history.getParent());
        assertEquals(View.GONE, paykwik.findViewById(R.id.txtNoItemFound).getVisibility());
        // Builds row 0 straight from the adapter rather than reading a laid-out child.
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Your Request for transfer to paykwik with mobile number 9123456789 is pending",
                text(row, R.id.txtHeader));
        assertEquals("Rs. 15.00", text(row, R.id.txtAmount));
    }

    @Test
    public void formChecksNumberAmountAndTermsInOrder() throws Exception {
        signedIn();
        Activity paykwik = Robolectric.buildActivity(PaykwikActivity.class).setup().get();
        View request = paykwik.findViewById(R.id.txtRequest);

        click(request);
        assertEquals("Please Enter the Mobile Number.", toast());
        // Nine digits fails the length check. Later, 1.5 fails the amount check that 15 passes.
        type(paykwik.findViewById(R.id.etMobile), "912345678");
        click(request);
        assertEquals("Please Enter the Valid Mobile Number.", toast());
        type(paykwik.findViewById(R.id.etMobile), "9123456789");
        click(request);
        assertEquals("Please Enter the Amount.", toast());
        type(paykwik.findViewById(R.id.etAmount), "1.5");
        click(request);
        assertEquals("Please Enter Valid Amount.", toast());
        type(paykwik.findViewById(R.id.etAmount), "15");
        click(request);
        assertEquals("Please Accept the Terms and Conditions.", toast());

        // None of the rejected attempts left a transfer on the server.
        assertEquals(0, ask("paykwik_history", "user_id", USER_ID).getJSONArray("content").length());
    }
}
