/*
 * Gson maps a response's status string and list of notification texts.
 */
package com.sun.recharge.notification;

import java.util.ArrayList;

public class NotificationItem {
    public String status;

    public ArrayList<Content> content;

    public class Content {
        public String notification;
    }
}
