/*
 * Holds the video-list reply that Gson fills; the defaults leave an unparsed item with empty
 * strings and an empty list.
 */
package com.sun.recharge.video;

import java.util.ArrayList;

public class VideoItem {

    public String status = "";
    public String adtime = "";
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String name = "";
        public String link = "";
        public String code = "";
    }
}
