/*
 * Tests RechargeActivity against the test server. It covers a recharge through the operator
 * dialog, the contact-picker touch on the mobile field backed by ContactsStub, the ordered
 * validation messages, and a recharge above the balance. Tests that check the balance use
 * startMain, because that balance is read from MainActivity's header; the others only call
 * signedIn. ask checks the server state after each flow.
 */
package com.sun.recharge.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RechargeActivityTest extends AppCase {

    @Test
    public void rechargeTakesTheAmountFromTheBalanceAndShowsInTheHistory() throws Exception {
        // The balance check below reads MainActivity.txtTotalUser, so the main screen is started
        // first.
        startMain();
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.txtNoItemFound).getVisibility());

        click(recharge.findViewById(R.id.txtOperator));
        assertEquals("Select the Operator", dialogText(R.id.txtTitle));
        ListView operators = (ListView) dialog().findViewById(R.id.listView);
        // Row 1 of the operator dialog is Vodafone; picking it writes the name onto the operator
        // view.
        assertEquals("Vodafone", text(operators.getChildAt(1), R.id.txtName));
        click(operators.getChildAt(1));
        assertEquals("Vodafone", text(recharge, R.id.txtOperator));

        type(recharge.findViewById(R.id.etMobile), "9876543210");
        type(recharge.findViewById(R.id.etAmount), "10");
        click(recharge.findViewById(R.id.txtRequest));

        assertEquals("The recharge of Rs. 10.00 for 9876543210 is done.", toast());
        // The 50.00 balance seen in the over-balance test, less this 10.00 recharge, gives the ₹
        // 40.00 header.
        assertEquals("₹ 40.00", MainActivity.txtTotalUser.getText().toString());
        // After a successful recharge, the operator view returns to its prompt.
        assertEquals("Select the Operator", text(recharge, R.id.txtOperator));
        assertEquals("10.00", ask("wallet", "user_id", USER_ID).getJSONObject("content").getString("total_recharge"));

        ListView history = (ListView) recharge.findViewById(R.id.rechargeHistoryListView);
        pull((View) history.getParent());
        assertEquals(View.GONE, recharge.findViewById(R.id.txtNoItemFound).getVisibility());
        assertEquals("Note: A recharge is usually done within a few minutes. The amount is taken from your wallet.",
                text(recharge, R.id.txtNote));
        View row = history.getAdapter().getView(0, null, history);
        // The row header puts the operator and the number on separate lines.
        assertEquals("Recharge Of Vodafone mobile\n9876543210", text(row, R.id.txtHeader));
        assertEquals("Rs. 10.00", text(row, R.id.txtAmount));
    }

    @Test
    public void touchOnTheContactIconPicksTheContactsLast10Digits() {
        signedIn();
        // Registers ContactsStub under the contacts authority so that the activity's contact
        // queries are answered by it.
        Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        TextView mobile = (TextView) recharge.findViewById(R.id.etMobile);

        long now = SystemClock.uptimeMillis();
        // A touch at x = 1, on the left, starts nothing. A touch one pixel inside the right edge,
        // where the contact icon is, starts the pick.
        mobile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(shadowOf(recharge).getNextStartedActivityForResult());
        mobile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mobile.getRight() - 1, 1, 0));
        Intent pick = shadowOf(recharge).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        // Returns contact 7 as the picked result. The stub's phone row is "+91 98765-43210", whose
        // digits are 919876543210; the last 10 of those, 9876543210, end up in the field.
        shadowOf(recharge).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("9876543210", mobile.getText().toString());
    }

    @Test
    public void formChecksTheOperatorNumberAndAmountInOrder() throws Exception {
        signedIn();
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        View request = recharge.findViewById(R.id.txtRequest);

        click(request);
        assertEquals("Please Select the Operator", toast());
        click(recharge.findViewById(R.id.txtOperator));
        click(((ListView) dialog().findViewById(R.id.listView)).getChildAt(0));
        click(request);
        assertEquals("Please Enter the Mobile Number", toast());
        type(recharge.findViewById(R.id.etMobile), "987654321");
        click(request);
        assertEquals("Please Enter the Valid Mobile Number", toast());
        type(recharge.findViewById(R.id.etMobile), "9876543210");
        click(request);
        assertEquals("Please Enter the Amount", toast());
        type(recharge.findViewById(R.id.etAmount), "10.5");
        click(request);
        assertEquals("Please Enter the Valid Amount.", toast());

        // None of the rejected attempts produced a recharge on the server.
        assertEquals(0, ask("refresh_recharge", "user_id", USER_ID).getJSONArray("content").length());
    }

    @Test
    public void rechargeAboveTheBalanceShowsTheServersMessage() throws Exception {
        startMain();
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        click(recharge.findViewById(R.id.txtOperator));
        click(((ListView) dialog().findViewById(R.id.listView)).getChildAt(0));
        type(recharge.findViewById(R.id.etMobile), "9876543210");
        // 60 is above the 50.00 balance, so the server refuses and the screen shows its message in
        // a dialog, while total_credit stays 50.00.
        type(recharge.findViewById(R.id.etAmount), "60");
        click(recharge.findViewById(R.id.txtRequest));

        assertEquals("Response From the Server", dialogText(R.id.txtTitle));
        assertEquals("Your balance is only Rs. 50.00.", dialogText(R.id.txtMessage));
        assertEquals("50.00", ask("wallet", "user_id", USER_ID).getJSONObject("content").getString("total_credit"));
    }

    /**
     * Fake contacts provider in which every query returns one row for contact 7, with columns
     * chosen by the URI. Phone URIs get CONTACT_ID and NUMBER; any other URI gets _ID and
     * HAS_PHONE_NUMBER set to 1. Projection, selection and sort order are ignored, and writes
     * change nothing: insert gives null, while delete and update report zero rows.
     */
    public static class ContactsStub extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A prefix match, so URIs under Phone.CONTENT_URI, such as ones with an appended id,
            // also get the phone columns.
            boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
            MatrixCursor cursor = new MatrixCursor(phones ? new String[] {Phone.CONTACT_ID, Phone.NUMBER}
                    : new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            cursor.addRow(new Object[] {"7", phones ? "+91 98765-43210" : "1"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
