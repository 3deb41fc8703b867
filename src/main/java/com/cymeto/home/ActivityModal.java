/*
 * Holds one activity entry: a user name, user id, activity date and image, all strings set once by
 * the constructor and read through getters.
 */
package com.cymeto.home;

public class ActivityModal {

	private String userName;
	private String activityDate;
	private String userId;
	private String image;

	public ActivityModal(String userName, String activityDate, String userId, String image) {
		this.userName = userName;
		this.activityDate = activityDate;
		this.userId = userId;
		this.image = image;
	}

	public String getUserName() {
		return userName;
	}

	public String getActivityDate() {
		return activityDate;
	}

	public String getUserId() {
		return userId;
	}
}
