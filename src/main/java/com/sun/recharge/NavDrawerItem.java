/*
 * Holds the fixed title of one navigation drawer row.
 */
package com.sun.recharge;

public class NavDrawerItem {
    private String title;

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
