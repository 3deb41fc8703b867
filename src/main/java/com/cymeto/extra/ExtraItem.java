/*
 * Holds a display name and an int image value for one item, both fixed by the constructor.
 */
package com.cymeto.extra;

public class ExtraItem {

	private String itemName;
	private int itemImage;

	public ExtraItem(String itemName, int itemImage) {
		this.itemName = itemName;
		this.itemImage = itemImage;
	}

	public String getItemName() {
		return itemName;
	}

	public int getItemImage() {
		return itemImage;
	}
}
