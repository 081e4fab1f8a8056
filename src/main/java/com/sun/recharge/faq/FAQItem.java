/*
 * Gson target for the FAQ reply: a status plus a list of titled answers.
 */
package com.sun.recharge.faq;

import java.util.ArrayList;

public class FAQItem {
    public String status;
    public ArrayList<Content> content;

    public class Content {
        public String title;
        public String answer;
    }
}
