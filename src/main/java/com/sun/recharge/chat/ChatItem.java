/*
 * Gson target for the chat reply: status, the server's message, an is_active flag and the
 * conversation entries.
 */
package com.sun.recharge.chat;

import java.util.ArrayList;

public class ChatItem {
    public String status = "";
    public String message = "";
    public String is_active = "";
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String type = "";
        public String query = "";
        public String created = "";
    }
}
