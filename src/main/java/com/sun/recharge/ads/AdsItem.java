/*
 * Holds the history reply that Gson parses: a status string and the list of entries
 * AdsHistoryFragment shows.
 */
package com.sun.recharge.ads;

import java.util.ArrayList;

public class AdsItem {

    public String status;
    public ArrayList<Content> content;

    public class Content {
        public String title;
        public String description;
        public String date;
        public String status;
        public String photo;
    }
}
