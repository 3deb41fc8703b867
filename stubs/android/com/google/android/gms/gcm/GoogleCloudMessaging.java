// Stand-in for the Google Play services class GoogleCloudMessaging, written for this project (not the real SDK).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Registration needs no server: the id is "reg-" followed by the SHA-1 hex digest of the sender
 * ids joined with ",". Messages reach the app as broadcasts whose "message_type" extra, when
 * present, is one of the MESSAGE_TYPE_* values (a plain message when absent).
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					String.join(",", senderIds).getBytes("UTF-8"));
			StringBuilder id = new StringBuilder("reg-");
			for (byte b : digest) {
				id.append(String.format("%02x", b));
			}
			return id.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
