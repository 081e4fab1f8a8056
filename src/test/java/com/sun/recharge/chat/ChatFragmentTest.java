/*
 * Tests the chat screen opened from drawer item 8 against the conversation stored on the server.
 * Rows mirror that conversation, and sending appends one message and clears the input. Messages
 * from elsewhere appear only on a pull to refresh, and a blocked member gets a disabled input. Two
 * tests replace the AsyncTask executor with a list to count queued requests. They show that
 * leaving the chat stops its periodic refresh and that a refresh during a send does not post the
 * message twice.
 */
package com.sun.recharge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;
import com.sun.recharge.earnmore.EarnMoreFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ChatFragmentTest extends AppCase {

    @Test
    public void showsSendsAndRefreshesTheConversation() throws Exception {
        View chat = openChat(startMain());
        ListView list = chat.findViewById(R.id.lstView);
        // The conversation starts with two messages (three after the send below), and the rows
        // follow the server's order.
        assertEquals(conversation().length(), rows(list).size());
        assertTrue(rows(list).get(0).startsWith("When is my bank transfer made?"));

        type(chat.findViewById(R.id.etMessage), "Is my recharge done?");
        click(chat.findViewById(R.id.btnSend));
        JSONArray held = conversation();
        assertEquals(3, held.length());
        assertEquals("Is my recharge done?", held.getJSONObject(2).getString("query"));
        assertEquals(3, rows(list).size());
        assertTrue(rows(list).get(2).startsWith("Is my recharge done?"));
        assertEquals("", text(chat, R.id.etMessage));

        // A message stored straight on the server is not shown yet.
        ask("chat", "user_id", USER_ID, "query", "Sent from my other phone", "type", "user");
        // Send with an empty input adds no row and does not pull in the new server message.
        click(chat.findViewById(R.id.btnSend));
        assertEquals(3, rows(list).size());

        // Only the pull to refresh brings in the fourth message, at the end of the list.
        pull(chat.findViewById(R.id.swipe_refresh_layout));
        assertEquals(4, rows(list).size());
        assertTrue(rows(list).get(3).startsWith("Sent from my other phone"));
    }

    @Test
    public void aBlockedMemberCannotWrite() throws Exception {
        String id = signUpVerified(USER_MOBILE, "Member", "9000000002");
        Utils.setUserDetail(app, id, "Member", "9000000002", USER_MOBILE, "");
        Utils.setLoginDetail(app, true);
        Utils.getUserDetail(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The block is applied after the main screen is built, so it takes effect when the chat
        // opens.
        blockThroughOutClicks(id);

        View chat = openChat(main);
        assertFalse(chat.findViewById(R.id.etMessage).isEnabled());
        assertEquals("Your account is blocked. Reason: Too many ads closed too soon.", toast());
    }

    @Test
    public void leavingTheChatReleasesItsReceiversAndStopsItsRefresh() {
        // After the receiver check, a chat is opened, left and opened again. Idling one refresh
        // period must then queue exactly one request, from the second chat, which shows the first
        // chat's timer stopped.
        assertLeavingReleasesItsReceivers(8);
        MainActivity main = startMain();
        openChat(main);
        back(main);
        assertTrue(shown(main) instanceof EarnMoreFragment);
        openChat(main);
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatFragment.REFRESH_TIME));
        assertEquals(1, requests.size());
    }

    @Test
    public void aFailedReplyKeepsTheConversationShown() throws Exception {
        View chat = openChat(startMain());
        ListView list = chat.findViewById(R.id.lstView);
        // With an id the server does not know, the refresh fails and the list still shows the
        // conversation of USER_ID.
        Utils.userId = "99";
        pull(chat.findViewById(R.id.swipe_refresh_layout));
        assertEquals(conversation().length(), rows(list).size());
    }

    @Test
    public void aRefreshWhileAMessageIsSendingDoesNotSendItAgain() throws Exception {
        View chat = openChat(startMain());
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        type(chat.findViewById(R.id.etMessage), "Is my recharge done?");
        click(chat.findViewById(R.id.btnSend));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatFragment.REFRESH_TIME));
        // One request is the send and the other the timed refresh; after both run the server holds
        // three messages, so the refresh did not post the typed text again.
        assertEquals(2, requests.size());
        for (Runnable request : requests) request.run();
        idle();
        assertEquals(3, conversation().length());
    }

    private JSONArray conversation() throws Exception {
        // The empty query serves as a read: the counts asserted after calling it do not grow.
        return ask("chat", "user_id", USER_ID, "query", "", "type", "user").getJSONArray("content");
    }

    private static View openChat(MainActivity main) {
        View chat = openDrawerItem(main, 8).getView();
        assertEquals(main.getString(R.string.nav_item_chat), MainActivity.txtTitle.getText().toString());
        return chat;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.txtMessage));
        return rows;
    }
}
