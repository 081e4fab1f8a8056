/*
 * Checks the FAQ screen from drawer item 10 against the server's FAQ list. The rows match that
 * list in number and order, and a tap shows the answer in a dialog. Leaving the screen releases
 * its receivers, also while a reply is still outstanding.
 */
package com.sun.recharge.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;

import org.json.JSONArray;
import org.junit.Test;

public class FAQFragmentTest extends AppCase {

    @Test
    public void listsTheQuestionsAndATapShowsTheAnswer() throws Exception {
        JSONArray faq = ask("faq", "user_id", USER_ID).getJSONArray("content");
        MainActivity main = startMain();
        ListView list = openDrawerItem(main, 10).getView().findViewById(R.id.faqListView);
        assertEquals(main.getString(R.string.nav_item_faq), MainActivity.txtTitle.getText().toString());
        assertEquals(faq.length(), list.getAdapter().getCount());

        View row = list.getAdapter().getView(1, null, list);
        String question = faq.getJSONObject(1).getString("title");
        // Row index 1 is shown with the number 2, the position plus one, before the question.
        assertEquals("2. " + question, text(row, R.id.txtQuestion));

        click(row.findViewById(R.id.linearLayout));
        assertEquals(question, dialogText(R.id.txtTitle));
        assertEquals(faq.getJSONObject(1).getString("answer"), dialogText(R.id.txtMessage));
        click(dialog().findViewById(R.id.txtOkay));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void leavingFaqReleasesItsReceiversAndItsLateReply() {
        assertLeavingReleasesItsReceivers(10);
        MainActivity main = startMain();
        // Requests now go to local port 1, so the screen is left while its FAQ request is still
        // unanswered.
        Utils.API_PATH = "http://127.0.0.1:1/";
        leaveBeforeTheReply(main, 10);
    }
}
