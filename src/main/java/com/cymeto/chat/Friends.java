/*
 * Holds one buddy's name, id, status and presence as plain strings, set through the constructor
 * and read or replaced through matching getters and setters, with no checks or conversions.
 */
package com.cymeto.chat;

public class Friends 
{


	
	/**
	 * The fields are package-private, so code in com.cymeto.chat can also reach them directly.
	 */
	String str_buddy, str_buddy_id, str_buddy_status, str_presence;
	
	
	public Friends(String str_buddy, String str_buddy_id,
			String str_buddy_status, String str_presence) {
		super();
		this.str_buddy = str_buddy;
		this.str_buddy_id = str_buddy_id;
		this.str_buddy_status = str_buddy_status;
		this.str_presence = str_presence;
	}


	public String getStr_buddy() {
		return str_buddy;
	}


	public void setStr_buddy(String str_buddy) {
		this.str_buddy = str_buddy;
	}


	public String getStr_buddy_id() {
		return str_buddy_id;
	}


	public void setStr_buddy_id(String str_buddy_id) {
		this.str_buddy_id = str_buddy_id;
	}


	public String getStr_buddy_status() {
		return str_buddy_status;
	}


	public void setStr_buddy_status(String str_buddy_status) {
		this.str_buddy_status = str_buddy_status;
	}


	public String getStr_presence() {
		return str_presence;
	}


	public void setStr_presence(String str_presence) {
		this.str_presence = str_presence;
	}

}
