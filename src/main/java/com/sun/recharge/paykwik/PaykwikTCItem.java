/*
 * Gson model holding a status string and a list of condition strings.
 */
package com.sun.recharge.paykwik;

import java.util.ArrayList;

public class PaykwikTCItem {

    public String status;
    public ArrayList<Content> content;

    public class Content {
        public String condition;
    }
}
