/*
 * Holds a recharge-history reply that RechargeHistoryFragment fills with Gson: an overall status,
 * a note shown with a "Note: " prefix, and one Content per recharge.
 */
package com.sun.recharge.recharge;

import java.util.ArrayList;

public class RechargeHistoryItem {
    public ArrayList<Content> content;
    public String status;
    public String note;

    public class Content {
        public String mobile_no;
        public String operator_id;
        public String operator;

        public String status;
        public String amount;
        public String recharge_date;

        public String logo;
        public String type;
    }
}
