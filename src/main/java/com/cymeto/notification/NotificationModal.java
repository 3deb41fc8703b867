/*
 * Holds one friend request: the requester's name, time, display message, user id, email, image URL
 * and status, all as strings. NotificationFragment builds each one from a JSON request, and
 * NotificationAdapter reads the message, id, email and status. No equals is defined, so list
 * lookups match only the same instance.
 */
package com.cymeto.notification;

public class NotificationModal {

	private String notifPerson;
	private String notifyTime;
	private String notifyMessage;
	private String userID;
	private String email;
	private String avratar;
	private String status;

	public String getNotifPerson() {

		return notifPerson;
	}

	public void setNotifPerson(String notifPerson) {
		this.notifPerson = notifPerson;
	}

	public String getNotifyTime() {

		return notifyTime;
	}

	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}

	public String getNotifyMessage() {
		return notifyMessage;
	}

	public void setNotifyMessage(String notifyMessage) {
		this.notifyMessage = notifyMessage;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getEmail() {

		return email;
	}

	public void setEmail(String email) {

		this.email = email;
	}

	public String getAvratar() {

		return avratar;
	}

	public void setAvratar(String avratar) {

		this.avratar = avratar;
	}

	public String getStatus() {

		return status;
	}

	public void setStatus(String status) {

		this.status = status;
	}

	/**
	 * Every argument is a String, so order matters: name, time, message, user id, email, image
	 * URL, status.
	 */
	public NotificationModal(String notifPerson, String notifyTime, String notifyMessage, String userID,
			String email, String avratar, String status) {

		this.notifPerson = notifPerson;
		this.notifyTime = notifyTime;
		this.notifyMessage = notifyMessage;
		this.userID = userID;
		this.email = email;
		this.avratar = avratar;
		this.status = status;
	}
}
