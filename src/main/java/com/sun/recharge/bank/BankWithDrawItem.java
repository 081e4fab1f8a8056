/*
 * Gson target for the withdrawal history response: a status string plus a list of Content rows
 * whose String fields fill each list item.
 */
package com.sun.recharge.bank;

import java.util.ArrayList;

public class BankWithDrawItem {
    public ArrayList<Content> content;
    public String status;

    public class Content
    {
        public String id;
        public String user_id;
        public String account_number;
        public String bank_name;
        public String ifsc_code;
        public String beneficiary_name;
        public String remark;
        public String amount;
        public String status;
        public String date;
    }
}
