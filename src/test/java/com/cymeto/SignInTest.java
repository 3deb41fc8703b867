/*
 * Drives the app's sign-up, log-in, password, chat and push flows under Robolectric, from one
 * screen to the next. Each test follows the intents a screen started to build the next activity,
 * types into its fields and clicks. It then checks field errors, toasts, stored preferences and
 * replies it fetches from the server through TestSupport. Chat is checked by building XMPPService
 * from the intent the app started and reading its static connection. Static state in
 * ChatModuleUtil, CymetoGlobal, XMPPService and system properties outlives a test, so reset runs
 * before each test and cleanUp after it.
 */
package com.cymeto;

import static com.cymeto.TestSupport.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cymeto.authentication.ForgotPasswordActivity;
import com.cymeto.authentication.LoginActivity;
import com.cymeto.authentication.SignUpSocialActivity;
import com.cymeto.authentication.SplashActivity;
import com.cymeto.authentication.WelcomeScreen;
import com.cymeto.background.XMPPService;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.friendlist.FriendModal;
import com.cymeto.gcm.GCMIntentService;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.MainActivity;
import com.cymeto.main.R;
import com.cymeto.utils.ChatModuleUtil;
import com.facebook.AccessToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, log-in, password reminder, the chat connection and push, against the running stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Shared Robolectric application; preferences, system services, broadcasts and started
	 * services are all read through it.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clears chat credentials and the friend list, then runs cleanUp so nothing from an earlier
	 * test carries into this one.
	 */
	@Before
	public void reset() {
		ChatModuleUtil.userID = null;
		ChatModuleUtil.password = null;
		CymetoGlobal.friendList = new ArrayList<FriendModal>();
		cleanUp();
	}

	@After
	public void cleanUp() {
		// The static field is read and nulled before disconnecting, so a later wait on
		// XMPPService.connection only sees a connection made after this point.
		XMPPConnection connection = XMPPService.connection;
		XMPPService.connection = null;
		if (connection != null) {
			connection.disconnect();
		}
		CymetoGlobal.isForgot = false;
		// The social tests put an account into these properties as email|name before clicking a
		// social button; clearing them keeps a later click from reusing that account.
		AccessToken.setCurrentAccessToken(null);
		System.clearProperty("cymeto.facebook.account");
		System.clearProperty("cymeto.google.account");
	}

	/**
	 * Signs up twice with one email: the first pass must reach WelcomeScreen and log in to chat,
	 * and the second must be refused.
	 */
	@Test
	public void signUpWithEmailThenTheSameEmailAgain() throws Exception {
		LoginActivity login = openLogin().get();
		// nanoTime makes the email new on every run, so the first pass is always a fresh
		// registration on the server.
		String email = "sue" + System.nanoTime() + "@test.example";
		for (int time = 0; time < 2; time++) {
			login.findViewById(R.id.signup).performClick();
			SignUpSocialActivity signUp = open(login, SignUpSocialActivity.class);
			fillSignUp(signUp, "Sue Park", email, "secret1", true);
			signUp.findViewById(R.id.signup).performClick();
			if (time == 0) {
				assertOpens(signUp, WelcomeScreen.class);
				// The server is asked directly with the encrypted password, and its USER_ID must
				// match the id the app stored.
				JSONObject reply = TestSupport.post("signin", Map.of("email", email, "password", CymetoGlobal.encrypt("secret1")));
				assertEquals(String.valueOf(reply.getInt("USER_ID")), pref(StoredValue.USERID));
				// Advances the main looper clock by three seconds so tasks posted with a delay run
				// before the chat service start is checked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				chatLogsIn(email);
			} else {
				TestSupport.waitFor(() -> "Email Already Registered".equals(ShadowToast.getTextOfLatestToast()));
				// The button label returning to Join Now shows the form is usable again after the
				// refusal.
				assertEquals("Join Now", ((Button) signUp.findViewById(R.id.signup)).getText().toString());
			}
		}
	}

	@Test
	public void signUpFormChecks() throws Exception {
		LoginActivity login = openLogin().get();
		login.findViewById(R.id.signup).performClick();
		SignUpSocialActivity signUp = open(login, SignUpSocialActivity.class);
		// Each row is name, email, password and the expected error; field[i] is the EditText that
		// must carry row i's error, e.g. row 1 with sue@ puts Invalid Email on login_emailId.
		String[][] cases = { { "Sue", "", "secret1", "Please Enter Email" }, { "Sue", "sue@", "secret1", "Invalid Email" },
				{ "Sue", "sue@test.example", "", "Please Enter Password" }, { "", "sue@test.example", "secret1", "Please Enter Name" } };
		int[] field = { R.id.login_emailId, R.id.login_emailId, R.id.login_password_edittext, R.id.login_name };
		for (int i = 0; i < cases.length; i++) {
			fillSignUp(signUp, cases[i][0], cases[i][1], cases[i][2], true);
			signUp.findViewById(R.id.signup).performClick();
			assertEquals(cases[i][3], ((EditText) signUp.findViewById(field[i])).getError().toString());
		}
		// Terms unchecked with otherwise valid input must give only a toast and start no activity.
		fillSignUp(signUp, "Sue", "sue@test.example", "secret1", false);
		signUp.findViewById(R.id.signup).performClick();
		assertEquals("Please check Terms & Condition", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(signUp).getNextStartedActivity());

		// a sign-up the server can't be reached for says so
		fillSignUp(signUp, "Sue", "sue" + System.nanoTime() + "@test.example", "secret1", true);
		// The click runs inside offline, so the server cannot be reached and the failure toast is
		// awaited before leaving the block.
		offline(() -> {
			signUp.findViewById(R.id.signup).performClick();
			return TestSupport.waitFor(() -> "SignUp fail Please try again".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals("Join Now", ((Button) signUp.findViewById(R.id.signup)).getText().toString());
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void logInByEmailFetchesFriendsAndLogsInToChat() throws Exception {
		TestSupport.Account account = TestSupport.newAccount("Lee Login");
		TestSupport.Account friend = TestSupport.newAccount("Fred Friend");
		// Makes the two accounts friends on the server, so log-in has a friend to fetch; it is
		// checked at index 0 both in memory and in CymetoDatabase.
		TestSupport.post("confirmUser", Map.of("userId1", friend.userId, "userId2", account.userId));

		LoginActivity login = openLogin().get();
		logIn(login, account.email, account.password);
		// Waits until the log-in reply has stored a user id before asserting on it.
		TestSupport.waitFor(() -> pref(StoredValue.USERID));
		assertEquals(account.userId, pref(StoredValue.USERID));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertOpens(login, MainActivity.class);
		assertEquals(friend.email, CymetoGlobal.friendList.get(0).getEmail());
		assertEquals(friend.email, new CymetoDatabase(app).getFrindList().get(0).getEmail());
		chatLogsIn(account.email);
	}

	@Test
	public void loginFormChecksAndAWrongPasswordLetTheUserTryAgain() throws Exception {
		TestSupport.Account account = TestSupport.newAccount("Wes Wrong");
		LoginActivity login = openLogin().get();
		EditText email = login.findViewById(R.id.edUId), password = login.findViewById(R.id.edPwd);
		logIn(login, "", "x");
		assertEquals("Please enter Email Id", email.getError().toString());
		logIn(login, "wes@", "x");
		assertEquals("Invalid Email", email.getError().toString());
		logIn(login, account.email, "");
		assertEquals("Please Enter Password", password.getError().toString());
		// No toast after the three form errors shows that none of them sent a request.
		assertNull(ShadowToast.getTextOfLatestToast());

		logIn(login, account.email, "wrong1");
		TestSupport.waitFor(() -> "Login fail".equals(ShadowToast.getTextOfLatestToast()));
		Button button = login.findViewById(R.id.btnSubmit);
		assertEquals("Login", button.getText().toString());
		assertTrue(button.isClickable() && password.isClickable());
		assertTrue(login.findViewById(R.id.signup).isClickable() && login.findViewById(R.id.forgotPassword).isClickable());
		assertNull(pref(StoredValue.USERID));

		// the same when the server can't be reached
		ShadowToast.reset();
		offline(() -> {
			logIn(login, account.email, account.password);
			return TestSupport.waitFor(() -> "Login fail".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals("Login", button.getText().toString());
		assertTrue(button.isClickable() && password.isClickable());
		assertEquals(View.GONE, login.findViewById(R.id.progressBar_login).getVisibility());
		assertNull(pref(StoredValue.USERID));

		// and a Facebook sign-up
		System.setProperty("cymeto.facebook.account", "fb" + System.nanoTime() + "@test.example|Fb User");
		offline(() -> {
			login.findViewById(R.id.fb_login_button).performClick();
			return TestSupport.waitFor(() -> "Login fail Please try again".equals(ShadowToast.getTextOfLatestToast()));
		});
		// The progress bar must be hidden again after a failed social log-in, as after the email
		// one.
		assertEquals(View.GONE, login.findViewById(R.id.progressBar_login).getVisibility());
		assertNull(pref(StoredValue.USERID));
	}

	@Test
	public void changePasswordDialogChecksTheTypedPasswordsAndChangesIt() throws Exception {
		TestSupport.Account account = TestSupport.newAccount("Cal Change");
		LoginActivity login = openLogin().get();
		logIn(login, account.email, account.password);
		TestSupport.waitFor(() -> pref(StoredValue.USERID));
		login.displayChangePasswordDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText current = dialog.findViewById(R.id.currentPwd), confirm = dialog.findViewById(R.id.confirmPwd);
		// The dialog's current-password field must arrive filled with the password used to log in.
		assertEquals(account.password, current.getText().toString());
		((EditText) dialog.findViewById(R.id.newPwd)).setText("secret2");
		confirm.setText("secret3");
		dialog.findViewById(R.id.changePwdButton).performClick();
		// Mismatched new and confirm values keep the dialog open with an error on the confirm
		// field.
		assertEquals("Confirm password didn't match", confirm.getError().toString());
		assertTrue(dialog.isShowing());

		confirm.setText("secret2");
		dialog.findViewById(R.id.changePwdButton).performClick();
		assertFalse(dialog.isShowing());
		// Polls the server until a sign-in with secret2 returns status 0.
		TestSupport.waitFor(() -> "0".equals(TestSupport.post("signin",
				Map.of("email", account.email, "password", CymetoGlobal.encrypt("secret2"))).getString("status")));
	}

	@Test
	public void splashWhileSignedInStartsChatAndOpensMain() throws Exception {
		TestSupport.Account account = TestSupport.newAccount("Sam Splash");
		// Stores the account as signed in, so SplashActivity skips the login form.
		TestSupport.signIn(account);
		TestSupport.installSignature();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertOpens(splash, MainActivity.class);
		chatLogsIn(account.email);
	}

	@Test
	public void forgotPassword() throws Exception {
		TestSupport.Account account = TestSupport.newAccount("Fay Forget");
		ActivityController<LoginActivity> login = openLogin();
		login.get().findViewById(R.id.forgotPassword).performClick();
		Intent next = TestSupport.waitFor(() -> shadowOf(login.get()).getNextStartedActivity());
		assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
		// Login is paused and stopped so that restarting it later runs the lifecycle of coming
		// back from ForgotPasswordActivity.
		login.pause().stop();
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
		EditText email = forgot.findViewById(R.id.forgotEmail);
		// Each row is the typed email and the error it must raise on the email field.
		String[][] cases = { { "", "Please enter email id" }, { "fay@", "Please enter valid email id" } };
		for (String[] c : cases) {
			email.setText(c[0]);
			forgot.findViewById(R.id.forgot_sub_button).performClick();
			assertEquals(c[1], email.getError().toString());
		}
		email.setText("nobody" + System.nanoTime() + "@test.example");
		forgot.findViewById(R.id.forgot_sub_button).performClick();
		TestSupport.waitFor(() -> "Email id doesn't exit".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown email keeps the screen open so the user can try again.
		assertFalse(forgot.isFinishing());

		email.setText(account.email);
		forgot.findViewById(R.id.forgot_sub_button).performClick();
		TestSupport.waitFor(() -> forgot.isFinishing());
		// Brings login back to the front, where the toast confirming the new password is expected.
		login.restart().start().resume();
		assertEquals("Please check your mail for new password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookAndGooglePlusSignUpThenSignIn() throws Exception {
		// Each row is the system property, the display name, and the SIGNUP_SOURCE the server must
		// record; buttons[i] is the matching button.
		String[][] ways = { { "cymeto.facebook.account", "Fb User", "2" }, { "cymeto.google.account", "Gp User", "3" } };
		int[] buttons = { R.id.fb_login_button, R.id.gplus_login_button };
		for (int i = 0; i < 2; i++) {
			String email = "social" + System.nanoTime() + "@test.example";
			System.setProperty(ways[i][0], email + "|" + ways[i][1]);
			StoredValue.setMyStringPref(app, StoredValue.IS_LOG_OUT, "Y"); // as a logout leaves it
			LoginActivity login = openLogin().get();
			login.findViewById(buttons[i]).performClick();
			assertOpens(login, WelcomeScreen.class);
			JSONObject profile = TestSupport.post("getProfileDetails", Map.of("userId", pref(StoredValue.USERID)));
			assertEquals(ways[i][1], profile.getString("NAME"));
			assertEquals(ways[i][2], profile.getString("SIGNUP_SOURCE"));
			assertEquals("Y", pref(StoredValue.IS_SOCIAL_LOGIN));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			chatLogsIn(email);
			// cleanUp clears the property and the chat connection, so the property is set again
			// for the second click.
			cleanUp();
			System.setProperty(ways[i][0], email + "|" + ways[i][1]);

			// The next time the same button signs the account in.
			LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
			again.findViewById(buttons[i]).performClick();
			assertOpens(again, MainActivity.class);
			assertEquals(profile.getString("NAME"), pref(StoredValue.NAME));
			System.clearProperty(ways[i][0]);
		}
	}

	@Test
	public void bootAndNetworkChangesStartTheChatAndNoNetworkStopsIt() throws Exception {
		TestSupport.signIn(TestSupport.newAccount("Nat Net"));
		ChatModuleUtil.userID = null; // after a boot only the stored email is left
		ChatModuleUtil.password = null;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = assertStartsChat();
		// Both Wi-Fi and mobile becoming connected must each start the chat service again.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
					true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			started = assertStartsChat();
		}
		Robolectric.buildService(XMPPService.class, started).create().startCommand(0, 1);
		XMPPConnection connection = TestSupport.waitFor(() -> XMPPService.connection);

		// A null active network stands for no connection; the service must drop its connection and
		// be stopped.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitFor(() -> XMPPService.connection == null);
		assertFalse(connection.isConnected());
		assertEquals(XMPPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// logged out, as Logout leaves it: the network comes back, the service starts but stays off chat
		StoredValue.setMyStringPref(app, StoredValue.IS_LOG_OUT, "Y");
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Robolectric.buildService(XMPPService.class, assertStartsChat()).create().startCommand(0, 1);
		// Gives the service three seconds in which it could connect, so the null check below is
		// meaningful.
		Thread.sleep(3000);
		assertNull(XMPPService.connection);
	}

	@Test
	public void gcmMessagePostsANotificationAndBroadcastsAnUpdate() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The message extra is JSON with msg and Name; the notification text joins them as Name
		// then msg.
		push.putExtra("message", "{\"msg\":\"sent you a friend request\",\"Name\":\"Ann Lee\"}");
		push.putExtra("from", "1234");
		push.putExtra("collapse_key", "do_not_collapse");
		app.sendBroadcast(push);
		Intent started = TestSupport.waitFor(() -> shadowOf(app).getNextStartedService());
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The wake lock must be held while the intent service is pending, and released once
		// handleIntent has run.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(GCMIntentService.NOTIFICATION_ID);
		assertEquals("Ann Lee sent you a friend request", shadowOf(notification).getContentText().toString());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.cymeto.updatenotification".equals(i.getAction())));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	// The launcher way in: SplashActivity, with nobody signed in, opens the login form.
	private ActivityController<LoginActivity> openLogin() throws Exception {
		TestSupport.installSignature();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash must hand over to LoginActivity, whose intent is then used to build it.
		Intent next = TestSupport.waitFor(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup();
	}

	/**
	 * Checks that the screen was started from the given activity, then builds and sets it up from
	 * that same intent.
	 */
	private <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		return Robolectric.buildActivity(type, assertOpens(from, type)).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each started screen can be checked
	 * only once and calls must follow the order screens were started.
	 */
	private Intent assertOpens(Activity from, Class<?> type) throws Exception {
		Intent next = TestSupport.waitFor(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private Intent assertStartsChat() throws Exception {
		// Takes the next started service from the application's queue, which must be XMPPService.
		Intent started = TestSupport.waitFor(() -> shadowOf(app).getNextStartedService());
		assertEquals(XMPPService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	// Runs the chat service the app started, as Android would, and checks it logs in as this user.
	private void chatLogsIn(String email) throws Exception {
		Robolectric.buildService(XMPPService.class, assertStartsChat()).create().startCommand(0, 1);
		XMPPConnection connection = TestSupport.waitFor(() -> XMPPService.connection);
		assertTrue(connection.isAuthenticated());
		assertEquals(email.replace("@", "_") + "@203.0.113.10/Smack", connection.getUser());
	}

	/**
	 * All four inputs are set on every call, so values from an earlier case never carry over.
	 */
	private void fillSignUp(Activity signUp, String name, String email, String password, boolean terms) {
		((EditText) signUp.findViewById(R.id.login_name)).setText(name);
		((EditText) signUp.findViewById(R.id.login_emailId)).setText(email);
		((EditText) signUp.findViewById(R.id.login_password_edittext)).setText(password);
		((CheckBox) signUp.findViewById(R.id.term_cont_check)).setChecked(terms);
	}

	private void logIn(Activity login, String email, String password) {
		((TextView) login.findViewById(R.id.edUId)).setText(email);
		((TextView) login.findViewById(R.id.edPwd)).setText(password);
		// Clicking submit runs the form's checks, and the request when they pass.
		login.findViewById(R.id.btnSubmit).performClick();
	}

	/**
	 * Returns the stored string for key; the tests treat null as nothing stored.
	 */
	private String pref(String key) {
		return StoredValue.getMyStringPref(app, key);
	}
}
