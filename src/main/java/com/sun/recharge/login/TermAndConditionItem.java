/*
 * Holds a status string and a list of condition texts.
 */
package com.sun.recharge.login;

import java.util.ArrayList;

public class TermAndConditionItem {
    public String status;
    public ArrayList<Content> content;

    public class Content{
        public String condition;
    }
}
