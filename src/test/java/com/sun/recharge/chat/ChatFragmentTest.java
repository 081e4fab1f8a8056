package com.sun.recharge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatFragmentTest extends AppCase {

    @Test
    public void showsSendsAndRefreshesTheConversation() throws Exception {
        View chat = openChat(startMain());
        ListView list = chat.findViewById(R.id.lstView);
        assertEquals(conversation().length(), rows(list).size());
        assertTrue(rows(list).get(0).startsWith("When is my bank transfer made?"));

        type(chat.findViewById(R.id.etMessage), "Is my recharge done?");
        click(chat.findViewById(R.id.btnSend));
        JSONArray held = conversation();
        assertEquals(3, held.length());
        assertEquals("Is my recharge done?", held.getJSONObject(2).getString("query"));
        assertEquals(3, rows(list).size());
        assertTrue(rows(list).get(2).startsWith("Is my recharge done?"));
        assertEquals("", ((TextView) chat.findViewById(R.id.etMessage)).getText().toString());

        ask("chat", "user_id", USER_ID, "query", "Sent from my other phone", "type", "user");
        click(chat.findViewById(R.id.btnSend));
        assertEquals(3, rows(list).size());

        pullDown(chat.findViewById(R.id.swipe_refresh_layout));
        assertEquals(4, rows(list).size());
        assertTrue(rows(list).get(3).startsWith("Sent from my other phone"));
    }

    @Test
    public void aBlockedMemberCannotWrite() throws Exception {
        String id = ask("signup", "referral_code", USER_MOBILE, "username", "Member", "password", "pw",
                "mobile_no", "9000000002").getJSONObject("content").getString("id");
        ask("otp_verified", "user_id", id);
        Utils.setUserDetail(app, id, "Member", "9000000002", USER_MOBILE, "");
        Utils.setLoginDetail(app, true);
        Utils.getUserDetail(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 10 && !ask("click", "user_id", id, "click_status", "0", "wifi_status", "0")
                .getJSONObject("content").getBoolean("is_block"); i++) ;

        View chat = openChat(main);
        assertFalse(chat.findViewById(R.id.etMessage).isEnabled());
        assertEquals("Your account is blocked. Reason: Too many ads closed too soon.", toast());
    }

    private JSONArray conversation() throws Exception {
        return ask("chat", "user_id", USER_ID, "query", "", "type", "user").getJSONArray("content");
    }

    private static View openChat(MainActivity main) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        click(((ViewGroup) main.findViewById(R.id.drawerList)).getChildAt(8));
        assertEquals(main.getString(R.string.nav_item_chat), MainActivity.txtTitle.getText().toString());
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtMessage)).getText().toString());
        return rows;
    }

    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 350, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 350, 0));
        idle();
    }
}
