/*
 * Gson target for the history response: a status string and a list of transfer requests, each
 * shown as one row.
 */
package com.sun.recharge.paykwik;

import java.util.ArrayList;

public class PaykwikItem {

    public String status;
    public ArrayList<Content> content;

    public class Content {
        public String amount;
        public String mobile_no;
        public String request_date;
        public String status;
    }
}
