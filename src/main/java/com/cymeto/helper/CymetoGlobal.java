/*
 * Static state and helpers shared across the app. It holds the backend URLs, the shared progress
 * dialog, the image loader and the Google API client, the sign-in flags, and list caches for
 * profile, friend, activity, points and notification data. The lists are plain ArrayLists with no
 * synchronization added here. encrypt and encryptService both return the lowercase hex SHA-256 of
 * their argument.
 */
package com.cymeto.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.cymeto.aboutme.ContactModal;
import com.cymeto.aboutme.EducationModal;
import com.cymeto.aboutme.SkillsModal;
import com.cymeto.aboutme.WorkModal;
import com.cymeto.friendlist.FriendModal;
import com.cymeto.home.ActivityModal;
import com.cymeto.home.AskQuestionModal;
import com.cymeto.home.RedeemsPoints;
import com.cymeto.notification.NotificationModal;
import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class CymetoGlobal {
	/**
	 * The backend base URL can be overridden with the cymeto.url system property. It is not final,
	 * so it can be reassigned at run time.
	 */
	public static String URL = System.getProperty("cymeto.url", "http://127.0.0.1:18080/");
	/**
	 * Computed once, when the class loads, from the value URL has at that moment, so reassigning
	 * URL later leaves this unchanged.
	 */
	public static final String IMAGE_URL = System.getProperty("cymeto.image.url", URL + "images/");

	// A request's progress dialog is shown only if no reply has come after this many milliseconds.
	public static int pddelay = 1000;
	public static ProgressDialog pd;
	public static ImageLoader imageLoader;
	public static GoogleApiClient mGoogleApiClient;

	public static boolean isTokenised = false;
	public static boolean isForgot = false;
	public static boolean isFirstSignUp = false;
	public static String provider;

	public static ArrayList<AskQuestionModal> askQesList = new ArrayList<AskQuestionModal>();
	public static ArrayList<EducationModal> educationArray = new ArrayList<EducationModal>();
	public static ArrayList<WorkModal> workArray = new ArrayList<WorkModal>();
	public static ArrayList<SkillsModal> skillsArray = new ArrayList<SkillsModal>();
	public static ArrayList<ContactModal> contactArray = new ArrayList<ContactModal>();
	// Left null until the skill catalogue is first fetched: the skill editors fetch it while null.
	public static ArrayList<SkillsModal> skillList;
	public static ArrayList<String> skillListString = new ArrayList<String>();
	public static List<FriendModal> friendList = new ArrayList<FriendModal>();
	public static ArrayList<ActivityModal> recentList = new ArrayList<ActivityModal>();
	public static ArrayList<ActivityModal> mentoreList = new ArrayList<ActivityModal>();
	public static ArrayList<ActivityModal> menteeList = new ArrayList<ActivityModal>();
	public static ArrayList<RedeemsPoints> pointDetails = new ArrayList<RedeemsPoints>();
	public static ArrayList<NotificationModal> notification = new ArrayList<NotificationModal>();

	public static void displayMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the same value as encryptService for the same input: 64 lowercase hex characters,
	 * and the same input always gives the same output.
	 */
	public static String encrypt(String text) {
		return sha256(text);
	}

	public static String encryptService(String serviceName) {
		return sha256(serviceName);
	}

	private static String sha256(String text) {
		try {
			// UTF-8 is fixed, so the hash does not depend on the device's default charset.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps leading zeros, so byte 0x0a becomes "0a" and every byte gives exactly
				// two characters. A negative byte prints as its low 8 bits, so -1 becomes "ff".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this only rethrows a checked exception
			// unchecked.
			throw new RuntimeException(e);
		}
	}
}
