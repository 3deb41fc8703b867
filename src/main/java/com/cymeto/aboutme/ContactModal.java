/*
 * Holds one contact row: a label (main), its displayed value (mainContain, "NA" when unset in
 * ContactInfo) and a drawable resource id (image). Every field can be reset through its setter.
 */
package com.cymeto.aboutme;

public class ContactModal {

private String main;
private String mainContain;
private int image;
	public ContactModal(String main,
			String mainContain, int image) {
		super();
		this.main = main;
		this.mainContain = mainContain;
		this.image = image;
	}
	public String getMain() {
		return main;
	}
	public void setMain(String main) {
		this.main = main;
	}
	public String getMainContain() {
		return mainContain;
	}
	public void setMainContain(String mainContain) {
		this.mainContain = mainContain;
	}
	public int getImage() {
		return image;
	}
	public void setImage(int image) {
		this.image = image;
	}
	
	
}
