/*
 * Keeps profile and session values as strings in one private SharedPreferences file; the public
 * fields name the keys that callers pass in.
 */
package com.cymeto.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class StoredValue {
	private static String MY_STRING_PREF = "profilePref";

	public static String EMAIL = "emailKey";
	public static String NAME = "nameKey";
	public static String MSISDN = "msisdnKey";
	public static String AVTAR = "avtarKey";
	public static String PASSWORD = "passwordKey";
	public static String CHAT_USER = "ejbUserKey";
	public static String CHAT_PASSWORD = "ejbPassKey";
	public static String IS_REMEMBER = "isRemKey";
	public static String USERID = "userKey";
	public static String CITY = "cityKey";
	public static String COUNTRY = "countryKey";
	public static String IS_SOCIAL_LOGIN = "isSocial";
	public static String LONGITUDE = "longKey";
	public static String LATITUDE = "latiKey";
	public static String SIGNINSOURCE = "signinSourcrKey";
	public static String POINT = "pointKey";
	public static String IS_LOG_OUT = "logoutKey";
	public static String IS_FIRST_TIME = "isFirst";
	public static String IS_SOCIAL_FIRST ="isSocialFirst";

	/**
	 * Every call opens the same "profilePref" file in private mode.
	 */
	public static  SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(MY_STRING_PREF, Context.MODE_PRIVATE);
	}

	public static void setMyStringPref(Context context, String key,
			String value) {
		// commit() writes to disk before returning, so a read right after sees the value; its
		// boolean result is dropped.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String getMyStringPref(Context context, String search) {
		// Returns null when the key was never stored; the profile form also treats the text "NA"
		// as no value.
		return getPrefs(context).getString(search, null);
	}

	
}
