/*
 * Opens drawer item 11 and compares its list with the server's own notification reply. It then
 * clicks Read More on the first row twice, expecting the text to expand to more than one line and
 * collapse back to one. The row helper forces a measure and layout pass before each lookup, and
 * the test fetches the row again after every click instead of keeping the old view.
 */
package com.sun.recharge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;

import org.json.JSONArray;
import org.junit.Test;

public class NotificationFragmentTest extends AppCase {

    @Test
    public void listsTheNotificationsAndReadMoreShowsTheWholeText() throws Exception {
        // Fetched before the screen opens, so the expected count and first text come from the same
        // server data the screen loads.
        JSONArray notifications = ask("notification", "user_id", USER_ID).getJSONArray("content");
        MainActivity main = startMain();
        ListView list = openDrawerItem(main, 11).getView().findViewById(R.id.faqListView);
        assertEquals(main.getString(R.string.nav_item_notification), MainActivity.txtTitle.getText().toString());
        assertEquals(notifications.length(), list.getAdapter().getCount());

        TextView text = row(list, 0).findViewById(R.id.txtNotification);
        assertEquals(notifications.getJSONObject(0).getString("notification"), text.getText().toString());
        assertEquals(1, text.getMaxLines());

        click(row(list, 0).findViewById(R.id.txtReadMore));
        assertEquals("Hide...", ((TextView) row(list, 0).findViewById(R.id.txtReadMore)).getText().toString());
        assertTrue(((TextView) row(list, 0).findViewById(R.id.txtNotification)).getMaxLines() > 1);

        click(row(list, 0).findViewById(R.id.txtReadMore));
        assertEquals("Read More...", ((TextView) row(list, 0).findViewById(R.id.txtReadMore)).getText().toString());
        assertEquals(1, ((TextView) row(list, 0).findViewById(R.id.txtNotification)).getMaxLines());
    }

    /**
     * Lays the list out at its current size so that its visible rows exist as children. The index
     * is shifted by the first visible position, so position 0 maps to child 0 only while the list
     * is scrolled to the top.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
