/*
 * Gson target for the app list reply: status, message and offered apps.
 */
package com.sun.recharge.earnmore;

import java.util.ArrayList;

public class EarnMoreItem {
	public class Content {
		public String id, logo, name, link, amount;
	}
	public ArrayList<Content> content;
	public String status, message;
}
