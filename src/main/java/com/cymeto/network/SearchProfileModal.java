/*
 * Mutable holder for one searched user's profile: name, country, city, avatar, email, skill, user
 * id and the fields longitude, lati and msisdn. All are kept as strings with no parsing or checks,
 * filled through setters and read through getters.
 */
package com.cymeto.network;

public class SearchProfileModal {

	private String name;
	private String country;
	private String city;
	private String avatar;
	private String email;
	private String longitude;
	private String lati;
	private String msisdn;
	/**
	 * skill is one string; nothing here splits it into a list.
	 */
	private String skill;
	private String userId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLati(String lati) {
		this.lati = lati;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
