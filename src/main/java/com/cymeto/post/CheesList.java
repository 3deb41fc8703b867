/*
 * Holds a name, image and user id, set only by the constructor; name and image are readable.
 */
package com.cymeto.post;

public class CheesList {

	private String name;
	private String image;
	private String userId;

	public CheesList(String name, String image, String userId) {
		this.name = name;
		this.image = image;
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
