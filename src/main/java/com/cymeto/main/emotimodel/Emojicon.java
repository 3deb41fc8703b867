package com.cymeto.main.emotimodel;

/**
 * One emoji, held as a plain Unicode string.
 */
public class Emojicon {

	// Smileys block, U+1F600 to U+1F64F
	public static final Emojicon[] DATA = new Emojicon[0x1F650 - 0x1F600];
	static {
		for (int i = 0; i < DATA.length; i++)
			DATA[i] = new Emojicon(new String(Character.toChars(0x1F600 + i)));
	}

	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
