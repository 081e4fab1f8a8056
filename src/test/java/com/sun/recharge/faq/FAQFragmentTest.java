package com.sun.recharge.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;

import org.json.JSONArray;
import org.junit.Test;

public class FAQFragmentTest extends AppCase {

    @Test
    public void listsTheQuestionsAndATapShowsTheAnswer() throws Exception {
        JSONArray faq = ask("faq", "user_id", USER_ID).getJSONArray("content");
        MainActivity main = startMain();
        ListView list = open(main, 10).findViewById(R.id.faqListView);
        assertEquals(main.getString(R.string.nav_item_faq), MainActivity.txtTitle.getText().toString());
        assertEquals(faq.length(), list.getAdapter().getCount());

        View row = list.getAdapter().getView(1, null, list);
        String question = faq.getJSONObject(1).getString("title");
        assertEquals("2. " + question, ((TextView) row.findViewById(R.id.txtQuestion)).getText().toString());

        click(row.findViewById(R.id.linearLayout));
        assertEquals(question, dialogText(R.id.txtTitle));
        assertEquals(faq.getJSONObject(1).getString("answer"), dialogText(R.id.txtMessage));
        click(dialog().findViewById(R.id.txtOkay));
        assertFalse(dialog().isShowing());
    }

    private static View open(MainActivity main, int row) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        click(((ViewGroup) main.findViewById(R.id.drawerList)).getChildAt(row));
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
    }
}
