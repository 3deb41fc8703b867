/*
 * Mutable friend record. The constructors set the name, avatar, email, user id and optionally the
 * mode, and the setters can change any field. Equality and hashing use the email alone.
 */
package com.cymeto.friendlist;

public class FriendModal {

	private int ID;
	private String userId;
	private String name;
	private String email;
	private String avtar;
	private String mode;

	public FriendModal() {
	}

	/**
	 * The parameter order is name, avatar, email, user id, which differs from the field order. All
	 * four are Strings, so a swap still compiles.
	 */
	public FriendModal(String name, String avtar, String email, String userId) {
		this.name = name;
		this.avtar = avtar;
		this.email = email;
		this.userId = userId;
	}

	public FriendModal(String name, String avtar, String email, String userId, String mode) {
		this.name = name;
		this.avtar = avtar;
		this.email = email;
		this.userId = userId;
		this.mode = mode;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvtar() {
		return avtar;
	}

	public void setAvtar(String avtar) {
		this.avtar = avtar;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	// A friend is identified by email (the chat id), so duplicate rows collapse to one.
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FriendModal))
			return false;
		String other = ((FriendModal) o).email;
		return email == null ? other == null : email.equals(other);
	}

	@Override
	public int hashCode() {
		// Stays consistent with equals: equal emails give equal hashes, and two null emails both
		// hash to 0. Because setEmail changes the hash, a friend's email must not change while the
		// friend sits in a hash-based collection.
		return email == null ? 0 : email.hashCode();
	}
}
