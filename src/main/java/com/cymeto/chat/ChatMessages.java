/*
 * Mutable row object for one chat message. The eight-argument constructor fills every field except
 * ID, and the setters can change any field, ID included.
 */
package com.cymeto.chat;

public class ChatMessages {

	/**
	 * Stays 0 after the eight-argument constructor. XMPPService reads it from the object that
	 * CymetoDatabase.insertChat returns.
	 */
	private int ID;
	private String userID;
	private String senderID;
	/**
	 * XMPPService stores incoming messages with "sender" here.
	 */
	private String userType;
	private String message;
	private String date;
	private String status;
	/**
	 * XMPPService sets "1" for the first message of a day in a conversation and "0" for the rest.
	 */
	private String section;
	/**
	 * XMPPService uses "text" by default, or the type named in a "mentype2-" prefix, such as
	 * "image".
	 */
	private String message_type;

	/**
	 * Leaves every field unset, to be filled through the setters.
	 */
	public ChatMessages() {
	}

	public ChatMessages(String userID, String senderID, String userType, String message, String date, String status, String section, String message_type) {
		this.userID = userID;
		this.senderID = senderID;
		this.userType = userType;
		this.message = message;
		this.date = date;
		this.status = status;
		this.section = section;
		this.message_type = message_type;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}
}
