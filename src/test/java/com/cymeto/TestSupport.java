package com.cymeto;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.utils.ChatModuleUtil;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Waits for the app's background work (AsyncTasks, timers, chat threads) while running the main looper. */
public class TestSupport {

	/** Gives the app the signing certificate a device-installed package has (SplashActivity logs its hash). */
	public static void installSignature() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.cymeto.main").signatures = new Signature[] { new Signature("0102") };
	}

	/** A user signed up on the server stand-in (and so on the chat server), as signup.jsp makes one. */
	public static class Account {
		public final String name, email, password, userId;

		Account(String name, String email, String password, String userId) {
			this.name = name;
			this.email = email;
			this.password = password;
			this.userId = userId;
		}
	}

	public static Account newAccount(String name) throws Exception {
		String email = name.toLowerCase().replace(" ", "") + System.nanoTime() + "@test.example";
		String password = "secret1";
		JSONObject reply = post("signup", Map.of("email", email, "password", CymetoGlobal.encrypt(password), "name", name,
				"signup_source", "1", "city", "Pune", "country", "India"));
		return new Account(name, email, password, String.valueOf(reply.getInt("USER_ID")));
	}

	/** Leaves the app as a log-in by this account leaves it (stored user, chat credentials). */
	public static void signIn(Account account) {
		android.content.Context context = RuntimeEnvironment.getApplication();
		StoredValue.setMyStringPref(context, StoredValue.EMAIL, account.email);
		StoredValue.setMyStringPref(context, StoredValue.USERID, account.userId);
		StoredValue.setMyStringPref(context, StoredValue.NAME, account.name);
		StoredValue.setMyStringPref(context, StoredValue.IS_LOG_OUT, "N");
		StoredValue.setMyStringPref(context, StoredValue.IS_SOCIAL_LOGIN, "N");
		ChatModuleUtil.userID = account.email.replace("@", "_");
		ChatModuleUtil.password = account.email + "cymeto";
	}

	/** Calls an endpoint of the server stand-in directly, headers as the app sends them. */
	public static JSONObject post(String service, Map<String, String> headers) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(CymetoGlobal.URL + service + ".jsp").openConnection();
		connection.setRequestMethod("POST");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
	}

	public static String ask(Account who, String subject) throws Exception {
		return post("askQuestion", Map.of("subject", subject, "userId", who.userId, "description", "About " + subject)).getString("questionId");
	}

	/** Makes asker and other friends the way the app does: a request, then the other confirms it. */
	public static void befriend(Account asker, Account other) throws Exception {
		post("addUser", Map.of("userId1", asker.userId, "userId2", other.userId, "status", "Colleague", "emailId1", asker.email, "emailId2", other.email));
		post("confirmUser", Map.of("userId1", other.userId, "userId2", asker.userId));
	}

	public static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Writes a small picture where a camera or gallery would leave one. */
	public static File png(File file) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), png(40, 30));
		return file;
	}

	/** Uploads a picture as imageUpload.jsp receives one: the profile picture, or a post's with questionId; returns its address. */
	public static String upload(Account account, String questionId, byte[] png) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(CymetoGlobal.URL + "imageUpload.jsp").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("userId", account.userId);
		connection.setRequestProperty("FILENAME_STR", account.userId + ".png");
		if (questionId != null) {
			connection.setRequestProperty("questionId", questionId);
		}
		connection.getOutputStream().write(png);
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getString("imgUrl");
	}

	/** Runs step with the app's server address on a closed port, as when the network fails. */
	public static <T> T offline(Callable<T> step) throws Exception {
		String url = CymetoGlobal.URL;
		CymetoGlobal.URL = "http://127.0.0.1:1/";
		try {
			return step.call();
		} finally {
			CymetoGlobal.URL = url;
		}
	}

	public static <T> T waitFor(Callable<T> result) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = result.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}
}
