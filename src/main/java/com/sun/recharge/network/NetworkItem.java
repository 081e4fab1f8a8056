/*
 * Gson target for the network list response: a status, a message and the content rows passed whole
 * to NetworkListAdapter.
 */
package com.sun.recharge.network;

import java.util.ArrayList;

public class NetworkItem {

    public String status;
    public String message;
    /**
     * NetworkFragment reads all_total_user from the first row only.
     */
    public ArrayList<Content> content;

    public class Content {
        public String id = "";
        public String username = "";
        public String mobile_no = "";
        public String total_user_count = "";
        public String user_count = "";
        public String all_total_user = "";
        public String block_status = "";
    }
}
