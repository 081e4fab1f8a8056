/*
 * Holds a status and a list of entries, each with id, name, code and logo.
 */
package com.sun.recharge.recharge;

import java.util.ArrayList;

public class OperatorItem {
    public ArrayList<Content> content;
    public String status;
    public class Content{
        public String id;
        public String name;
        public String code;
        public String logo;
    }
}
