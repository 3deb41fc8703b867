/*
 * Handles incoming push intents from Google Cloud Messaging and turns regular messages into a
 * single system notification. For a regular message, onHandleIntent waits about 2.5 seconds,
 * flattens the extras bundle to text and broadcasts an update. It then passes that text to
 * NotificationGeneral, which cuts a JSON block out of it and reads a type value from the text
 * after it. NotificationGeneral fetches a large icon over HTTP through getBitmapFromURL and posts
 * the notification. Every intent, whatever its type, finishes with
 * GCMReceiver.completeWakefulIntent.
 */
package com.cymeto.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cymeto.main.MainActivity;
import com.cymeto.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {

	/**
	 * Every notification is posted under this one id, so a new message replaces the one still
	 * shown instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	Context context;
	public static final String TAG = "GCM Cymeto";
	public int count = 0;
	Notification noti;
	private SharedPreferences sharedpreferences;
	JSONArray jarr;
	String str_studentID,str_name,str_email,str_profileImage,str_contactnum,str_gender,str_whatsappstatus;
	String str_batch,str_collegeName,str_coursename,str_branch_name;
	JSONObject json;

	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		noti = new Notification();
		Bundle extras = intent.getExtras();
		intent.getStringExtra("message");

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// An intent with no extras skips all handling but still reaches the completion call at the
		// end; send-error and deleted types are accepted and dropped the same way.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Five half-second sleeps, each logged, hold a regular message for about 2.5
				// seconds before it is processed; an interrupt only prints the trace and the loop
				// carries on.
				for (int i = 0; i < 5; i++) {
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ "
							+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				Log.i(TAG, "Received: " + extras.toString());
				String messagegetting = extras.toString();
				// The first six characters of the bundle's text are treated as a prefix, and every
				// occurrence of them is removed; for text starting "Bundle[{..." the word "Bundle"
				// goes and "[{..." stays.
				String substring = messagegetting.substring(0, 6);
				Log.d("substring", "" + substring);
				messagegetting = messagegetting.replace(substring, "");
				Log.d("messagemessagemessage", "" + messagegetting);
				System.out.println("Message : " + messagegetting);

				// The broadcast goes out before the notification is built, so listeners hear of
				// the message even if the parsing below fails.
				sendBroadcast(new Intent("com.cymeto.updatenotification"));
				NotificationGeneral(messagegetting);

			}
		}
		// Reached on every path, including empty extras and the ignored message types.
		GCMReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Reads msg, largeIcon and Name from the embedded JSON and takes the notification type from
	 * the text after it. It posts a notification whose tap opens MainActivity; any exception along
	 * the way is only printed, so no notification appears.
	 */
	private void NotificationGeneral(String msg) {
		System.out.println("Notification message " + msg);
		try {
			// The JSON runs from the first "={" to the first "},"; for "[{data={"msg":"Hi"},
			// from=1, type=Request, k=v}]" it is {"msg":"Hi"}, starting one past "=" and keeping
			// the closing brace. A missing marker ends in an exception from substring or the
			// parser.
			int startIndex = msg.indexOf("={");
			int endIndex = msg.indexOf("},");
			String jsonResponse = msg.substring(startIndex + 1, endIndex + 1);
			String message = "";
			String largeIcon = "";
			String Name = "";
			JSONObject jobj = new JSONObject(jsonResponse);

			// These checks find the word anywhere in the JSON text, not only as a key; a word
			// present only inside a value makes getString throw and the notification is skipped.
			if (jsonResponse.contains("msg")) {
				message = jobj.getString("msg");
			}
			if (jsonResponse.contains("largeIcon")) {
				largeIcon = jobj.getString("largeIcon");
			}
			if (jsonResponse.contains("Name")) {
				Name = jobj.getString("Name");
			}
			if (jsonResponse.contains("USER_DETAILS")) {
				jobj.getString("USER_DETAILS");
			}

			// The notification type is the value of the second "key=value" pair after the JSON block
			int afterJsonStart = 0, msgEnd = 0;
			String afterJson = null;
			// Starting two past "}," skips the comma; in the example above afterJson is " from=1,
			// type=Request, k=v}]", pairs[1] is " type=Request" and the type is "Request". Fewer
			// than two pairs, or a pair without "=", throws.
			afterJsonStart = endIndex + 2;
			msgEnd = msg.length();
			afterJson = (String) msg.subSequence(afterJsonStart, msgEnd);
			String[] pairs = afterJson.split(",");
			String typePair = pairs[1];
			String[] typeKeyValue = typePair.split("=");
			String notificationType = typeKeyValue[1];
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent myintent = new Intent(this, MainActivity.class);
			// The whole flattened text, not just the msg value, is handed to MainActivity.
			myintent.putExtra("message", msg);

			// With request code 0 and FLAG_UPDATE_CURRENT, each new message overwrites the extras
			// of the pending intent already held by an earlier notification.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					myintent, PendingIntent.FLAG_UPDATE_CURRENT);

			Uri soundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Bitmap bitmap = null;

			// The download runs on this worker thread; an empty or malformed largeIcon fails to
			// parse as a URL and leaves the icon null.
			bitmap = getBitmapFromURL(largeIcon);

			NotificationCompat.Builder mBuilder;
			// A "Request" type, in any case, shows the message alone. Every other type prefixes
			// the sender name and a space, so Name "A" and msg "Hi" give "A Hi". The type text is
			// the title in both cases.
			if (notificationType.equalsIgnoreCase("Request")) {
				mBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.logo)
						.setContentTitle(notificationType).setLargeIcon(bitmap)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
						.setSound(soundUri)
						.setAutoCancel(true).setContentText(message);
			} else {
				mBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.logo)
						.setContentTitle(notificationType).setLargeIcon(bitmap)
						.setSound(soundUri)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(Name+" "+message))
						.setContentText(Name+" "+message).setAutoCancel(true);

			}
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the URL, decodes the stream into a bitmap and returns it. It returns null on any I/O
	 * failure, and decodeStream also yields null for data it cannot decode.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
		Bitmap myBitmap;
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
