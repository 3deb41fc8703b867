/*
 * Signs a user in by email and password or through Facebook or Google+, and sends the matching
 * request to the server through the NetworkHandler AsyncTask. The optype set before execute()
 * picks both the request headers and the handle_ method that parses the reply on the UI thread.
 * The fields email, pwd, newPass and providerName are written on the UI thread and read inside
 * doInBackground, so they must be set before a request is started. A successful login or signup
 * stores the user in StoredValue preferences and sets the chat credentials in ChatModuleUtil. It
 * then starts XMPPService after a 3 second delay and opens WelcomeScreen or MainActivity, loading
 * the friend list from the local database or the server on the sign-in path.
 */
package com.cymeto.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.cymeto.background.XMPPService;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.friendlist.FriendModal;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.MainActivity;
import com.cymeto.main.R;
import com.cymeto.utils.ChatModuleUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener,
		ConnectionCallbacks, OnConnectionFailedListener {

	Button signIn;
	EditText emailId, password;
	TextView forgotPassword, signup;
	/**
	 * email and pwd are read by NetworkHandler to build the sign-in headers; newPass holds the
	 * password chosen in the change-password dialog until the changePwd request has sent it.
	 */
	String email, pwd, newPass;
	Dialog details_dialog;
	HashMap<String, String> arrayList_friend = new HashMap<String, String>();
	ArrayList<String> arr_num_msg = new ArrayList<String>();
	Context context;
	InputMethodManager imm;
	private GoogleCloudMessaging gcm;
	TextView profileName;
	ImageView profileImage, logoImage;
	CymetoDatabase db;
	LinearLayout linear;

	CallbackManager callbackManager;
	Button fb_login, gplus_login;
	/**
	 * Set to "2" by the Facebook path and "3" by the Google+ path, and sent as the signup_source
	 * header of the signup request.
	 */
	String providerName;

	/* Gplus constant */
	private static final int RC_SIGN_IN = 0;
	/**
	 * True while a Google resolution intent is pending, so that onConnectionFailed does not
	 * replace mConnectionResult during that time.
	 */
	private boolean mIntentInProgress;
	/**
	 * Becomes true only when the Google+ button is clicked, so connection failures are resolved
	 * only after the user asked to sign in.
	 */
	private boolean signedInUser;
	/**
	 * Last resolvable failure from GoogleApiClient, kept so resolveSignInError can launch its
	 * resolution.
	 */
	private ConnectionResult mConnectionResult;
	private ProgressBar progressBar;
	String sender_id;

	String emailvalidation;
	Animation zoomOut;
	String user_ID, user_Name, user_type;
	String formattedDate, formattedDateS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Facebook SDK is initialised before any LoginManager, CallbackManager or AccessToken
		// use further down.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.new_login);

		context = this;
		db = new CymetoDatabase(context);
		gcm = GoogleCloudMessaging.getInstance(context);

		signIn = (Button) findViewById(R.id.btnSubmit);
		emailId = (EditText) findViewById(R.id.edUId);
		password = (EditText) findViewById(R.id.edPwd);
		forgotPassword = (TextView) findViewById(R.id.forgotPassword);
		logoImage = (ImageView) findViewById(R.id.logoImage);
		signup = (TextView) findViewById(R.id.signup);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_login);
		callbackManager = CallbackManager.Factory.create();
		fb_login = (Button) findViewById(R.id.fb_login_button);
		gplus_login = (Button) findViewById(R.id.gplus_login_button);
		signIn.setOnClickListener(this);
		signup.setOnClickListener(this);
		password.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		details_dialog = new Dialog(this);
		details_dialog.setContentView(R.layout.dialog_details);
		details_dialog.setTitle("Details");

		// The client is stored in a static CymetoGlobal field and is not connected here; a
		// connection starts only through resolveSignInError or onActivityResult.
		CymetoGlobal.mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		/* Default city and country to empty strings when not yet stored */
		if (StoredValue.getMyStringPref(context, StoredValue.CITY) == null) {
			// The signup request reads CITY and COUNTRY into its headers, so both keys get a value
			// even when they were never set.
			StoredValue.setMyStringPref(context, StoredValue.CITY, "");
		}
		if (StoredValue.getMyStringPref(context, StoredValue.COUNTRY) == null) {
			StoredValue.setMyStringPref(context, StoredValue.COUNTRY, "");
		}

		// A Facebook token left from an earlier session starts the profile request and social
		// signup at once, without a button press.
		if (AccessToken.getCurrentAccessToken() != null) {
			RequestData(); // get and set facebook data
		}

		// Click on Facebook Login Button
		fb_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login result comes back through onActivityResult, which passes non-Google
				// request codes to callbackManager and from there to the callback registered
				// below.
				LoginManager.getInstance().logInWithReadPermissions(
						LoginActivity.this,
						Arrays.asList("public_profile", "user_friends"));
			}
		});

		// Click on Google Plus login button
		gplus_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				googlePlusLogin();
			}

		});

		// Only success continues, by fetching the profile; a cancelled or failed Facebook login
		// leaves the screen unchanged.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						RequestData(); // get and set facebook data
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}
				});

		password.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				// The GO action on the keyboard hides it and runs the same validation and sign-in
				// path as tapping the submit button.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
					signIn.performClick();
					handled = true;
				}
				return handled;
			}
		});

		// IS_REMEMBER is set to "Y" by a successful sign-in or signup, so the stored email and
		// password refill the form on the next visit. The password is left empty while
		// CymetoGlobal.isForgot is set.
		if (StoredValue.getMyStringPref(context, StoredValue.IS_REMEMBER)
				.equals("Y")) {
			if (StoredValue.getMyStringPref(context, StoredValue.EMAIL) != null) {
				emailId.setText(StoredValue.getMyStringPref(context,
						StoredValue.EMAIL));
			}

			if (StoredValue.getMyStringPref(context, StoredValue.PASSWORD) != null) {
				if (CymetoGlobal.isForgot) {

				} else {
					password.setText(StoredValue.getMyStringPref(context,
							StoredValue.PASSWORD));

				}
			}
		}
	}

	/* A helper method to resolve the current ConnectionResult error. */
	private void resolveSignInError() {

		// With a resolvable stored failure, the resolution activity is launched and its result
		// returns in onActivityResult under RC_SIGN_IN. Otherwise connect() is called, which ends
		// in onConnected or onConnectionFailed.
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {

			try {
				// Set before the launch so failure callbacks that arrive while the resolution is
				// showing do not overwrite mConnectionResult.
				mIntentInProgress = true;

				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;

				// The intent was canceled before it was sent. Return to the
				// default
				// state and attempt to connect to get an updated
				// ConnectionResult.
				CymetoGlobal.mGoogleApiClient.connect();
			}

		} else {

			CymetoGlobal.mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onPostResume() {
		// Shown on every resume while the forgot-password flag stays set.
		if (CymetoGlobal.isForgot) {
			CymetoGlobal.displayMessage(
					"Please check your mail for new password", context);
		}
		super.onPostResume();
	}

	@Override
	public void onClick(View v) {
		// Handles the forgot-password link, the signup link and the submit button; a click on the
		// password field also arrives here but matches no case.
		switch (v.getId()) {
		case R.id.forgotPassword: {
			Intent intent = new Intent();
			intent.setClass(context, ForgotPasswordActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.signup:
			Intent intent2 = new Intent();
			intent2.setClass(context, SignUpSocialActivity.class);
			startActivity(intent2);
			break;

		// Checks run in order: empty email, email format, then empty password. Each failure marks
		// only that field and clears the error on the other. For example, "a@b" fails the format
		// check before the password is looked at.
		case R.id.btnSubmit:
			email = emailId.getText().toString();
			pwd = password.getText().toString();

			if (email != null && !email.equals("")) {
				if (isValidEmail(emailId.getText().toString()) == false) {
					emailId.setError("Invalid Email");
					emailId.setHintTextColor(Color.RED);

					password.setError(null);
					password.setHintTextColor(null);
					break;
				}

				if (pwd != null && !pwd.equals("")) {

					emailId.setError(null);
					emailId.setHintTextColor(null);

					password.setError(null);
					password.setHintTextColor(null);

					// The typed credentials are saved before the server answers, so they stay
					// stored even if the login then fails.
					StoredValue.setMyStringPref(context, StoredValue.EMAIL,
							email);
					StoredValue.setMyStringPref(context, StoredValue.PASSWORD,
							pwd);

					// Controls stay disabled during the request; handle_signIn re-enables them
					// only on status "1" or when parsing throws.
					progressBar.setVisibility(View.VISIBLE);
					signIn.setText("Login...");
					signIn.setClickable(false);
					signup.setClickable(false);
					password.setClickable(false);
					forgotPassword.setClickable(false);
					imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
					login_request();

				} else {
					emailId.setError(null);
					emailId.setHintTextColor(null);

					password.setError("Please Enter Password");
					password.setHintTextColor(Color.RED);
					break;
				}
			} else {

				emailId.setError("Please enter Email Id");
				emailId.setHintTextColor(Color.RED);

				password.setError(null);
				password.setHintTextColor(null);
				break;
			}
			break;
		}
	}

	// Login
	public void login_request() {
		// Sends whatever is in the email and pwd fields at the moment doInBackground runs.
		try {
			progressBar.setVisibility(View.VISIBLE);
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "signin.jsp";
			nhr.SetOptype("signin");
			nhr.execute(Url);
		} catch (Exception e) {
		}
	}

	public void handle_signIn(String response) {
		try {
			// A reply ending in "IOEXP" is skipped completely, so the screen is left as it is. An
			// empty reply, which doInBackground returns when the request throws, does not end that
			// way; JSONObject rejects it and the catch block shows "Login fail".
			if (!response.endsWith("IOEXP")) {
				System.out.println("----response sam---" + response);
				// Every "aaaaaaaaaa" run in the body is turned into a double quote before JSON
				// parsing.
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				String statuscode = jres.getString("status");
				progressBar.setVisibility(View.GONE);
				// Status "0" continues the login and "1" reports failure; any other status only
				// hides the progress bar.
				if (statuscode.equals("0")) {
					String userId = jres.getString("USER_ID");
					String isFirstTime = jres.getString("IS_FIRSTTIME");
					StoredValue.setMyStringPref(context, StoredValue.EMAIL,
							email);
					StoredValue.setMyStringPref(context, StoredValue.USERID,
							userId);
					StoredValue
							.setMyStringPref(context, StoredValue.IS_REMEMBER,
									"Y");
					StoredValue.setMyStringPref(context,
							StoredValue.IS_LOG_OUT, "N");
					StoredValue.setMyStringPref(context,
							StoredValue.IS_FIRST_TIME, isFirstTime);
					ChatModuleUtil.userID = email.replace("@", "_");
					ChatModuleUtil.password = email + "cymeto";
					// After 3000 ms on the UI thread, the service is started and the next screen
					// is chosen. If the database already holds friends, WelcomeScreen opens
					// directly. If it holds none, getFriendList runs, and its task opens
					// MainActivity when it finishes.
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intservice = new Intent(LoginActivity.this,
									XMPPService.class);
							startService(intservice);

							if (CymetoGlobal.friendList == null) {
								CymetoGlobal.friendList = new ArrayList<FriendModal>();
							}
							CymetoGlobal.friendList = db.getFrindList();
							if (CymetoGlobal.friendList.isEmpty()) {
								getFriendList();
							} else {
								Intent intent = new Intent();
								intent.setClass(context, WelcomeScreen.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}

						}

					}, 3000);
				} else {
					if (statuscode.equals("1")) {
						CymetoGlobal.displayMessage("Login fail", context);
						signIn.setText("Login");
						signIn.setClickable(true);
						signup.setClickable(true);
						password.setClickable(true);
						forgotPassword.setClickable(true);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			progressBar.setVisibility(View.GONE);
			CymetoGlobal.displayMessage("Login fail", context);
			signIn.setText("Login");
			signIn.setClickable(true);
			signup.setClickable(true);
			password.setClickable(true);
			forgotPassword.setClickable(true);
		}
	}

	// user-Signup
	public void handle_signUp(String response) {
		// Handles the reply to the social signup request sent by signUp_request.
		Log.v("Response", response);
		try {
			if (!response.endsWith("IOEXP")) {
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				String statuscode = jres.getString("status");
				progressBar.setVisibility(View.GONE);
				if (statuscode.equals("0")) {

					StoredValue.setMyStringPref(context,
							StoredValue.IS_REMEMBER, "Y");
					StoredValue.setMyStringPref(context,
							StoredValue.IS_LOG_OUT, "N");
					// USER_ID is read as an int here, while handle_signIn reads it as a string; a
					// non-numeric value throws into the catch block.
					StoredValue.setMyStringPref(context, StoredValue.USERID,
							String.valueOf(jres.getInt("USER_ID")));

					String isFirstTime = jres.getString("IS_FIRSTTIME");
					StoredValue.setMyStringPref(context,
							StoredValue.IS_FIRST_TIME, isFirstTime);

					if (CymetoGlobal.pd != null) {
						CymetoGlobal.pd.dismiss();
					}
					ChatModuleUtil.userID = email.replace("@", "_");
					ChatModuleUtil.password = email + "cymeto";
					final Handler handler = new Handler();
					// Only the service start is delayed; the navigation below runs at once without
					// waiting for it.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intservice = new Intent(LoginActivity.this,
									XMPPService.class);
							startService(intservice);
						}
					}, 3000);

					// An IS_FIRST_TIME of "1" opens WelcomeScreen and "0" opens MainActivity; any
					// other value, including null, falls back to WelcomeScreen. This path does not
					// load the friend list.
					if (StoredValue.getMyStringPref(context,
							StoredValue.IS_FIRST_TIME) != null
							&& StoredValue.getMyStringPref(context,
									StoredValue.IS_FIRST_TIME).equals("1")) {
						Intent intent = new Intent();
						intent.setClass(context, WelcomeScreen.class);
						startActivity(intent);
						finish();
					} else if (StoredValue.getMyStringPref(context,
							StoredValue.IS_FIRST_TIME) != null
							&& StoredValue.getMyStringPref(context,
									StoredValue.IS_FIRST_TIME).equals("0")) {
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(context, WelcomeScreen.class);
						startActivity(intent);
						finish();
					}

				} else {
					// For a non-zero status, a body containing "Registered" is reported as an
					// existing email; anything else gets a generic failure message.
					if (s.contains("Registered")) {
						CymetoGlobal
								.displayMessage("Email already exists.", context);
					} else {
						CymetoGlobal.displayMessage(
								"Login fail Please try again", context);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			progressBar.setVisibility(View.GONE);
			CymetoGlobal.displayMessage("Login fail Please try again", context);
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	// Change Password
	public void handle_changePassword(String response) {
		try {
			if (!response.endsWith("IOEXP")) {
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				String statuscode = jres.getString("status");
				if (statuscode.equals("0")) {

					// After the password change succeeds, pwd takes the new password, so the login
					// that follows uses it.
					pwd = newPass;
					login_request();
				} else {
					if (statuscode.equals("1")) {
						progressBar.setVisibility(View.VISIBLE);
						CymetoGlobal.displayMessage(
								"Unable to process.Please try again", context);

					}
				}
			}
		} catch (Exception ex) {

		}
	}

	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Performs the signin, signup and changePwd requests; SetOptype must be called before
	 * execute(), because both doInBackground and onPostExecute branch on optype.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		String optype = "";
		String registrationID = null;

		public void SetOptype(String optype) {
			this.optype = optype;
		}

		protected String doInBackground(String... URL) {
			String url = URL[0];
			String sResponse = "";
			try {
				// A GCM registration is requested before every call; on IOException registrationID
				// stays null and the request still goes ahead.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}

				registrationID = gcm
						.register(ChatModuleUtil.GCM_SenderID);
			} catch (IOException e) {
			}
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				// All parameters travel as HTTP headers with no body. The password is trimmed and
				// passed through CymetoGlobal.encrypt, and authToken is encryptService applied to
				// the operation name.
				if (optype.equals("signin")) {
					httpPost.addHeader("email", email);
					httpPost.addHeader("password",
							CymetoGlobal.encrypt(pwd.trim()));
					httpPost.addHeader("platform", "1");
					httpPost.addHeader("token", registrationID);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("signin"));

				}
				// Signup values come from the preferences written by RequestData or
				// getProfileInformation, plus providerName from the same flow.
				if (optype.equals("signup")) {
					httpPost.addHeader("email", StoredValue.getMyStringPref(
							context, StoredValue.EMAIL));
					httpPost.addHeader("name", StoredValue.getMyStringPref(
							context, StoredValue.NAME));
					httpPost.addHeader("signup_source", providerName);
					httpPost.addHeader("city", StoredValue.getMyStringPref(
							context, StoredValue.CITY));
					httpPost.addHeader("country", StoredValue.getMyStringPref(
							context, StoredValue.COUNTRY));
					httpPost.addHeader("platform", "1");
					httpPost.addHeader("mobno", "");
					httpPost.addHeader("latitude", "");
					httpPost.addHeader("longitude", "");
					httpPost.addHeader("token", registrationID);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("signup"));

				}
				// Sends the stored user id and the encrypted newPass to the profile-update
				// endpoint.
				if (optype.equals("changePwd")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(
							context, StoredValue.USERID));
					httpPost.addHeader("password", CymetoGlobal.encrypt(newPass));
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("updateProfile"));
				}

				// The whole body is read into a String with the platform default charset. Any
				// exception leaves sResponse as "", which then fails JSON parsing inside the
				// matching handler.
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);

			} catch (Exception e) {
				e.printStackTrace();

			}

			return sResponse;
		}

		/**
		 * Runs on the UI thread and routes the body to the handler for optype; an optype outside
		 * the three known ones is dropped.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (optype.equals("signin")) {
				handle_signIn(result);
			} else if (optype.equals("signup")) {
				handle_signUp(result);
			} else if (optype.equals("changePwd")) {
				handle_changePassword(result);
			}
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	}

	// Get Friend List
	public void getFriendList() {
		try {

			// The friend request uses its own task class, whose onPostExecute always moves on to
			// MainActivity.
			NetworkHandlerFriends nhr = new NetworkHandlerFriends();
			String Url = CymetoGlobal.URL + "getFriendList.jsp";
			nhr.SetOptype("getFriend");
			nhr.execute(Url);
		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}

		}
	}

	// Sign Up For Social login
	public void signUp_request() {
		try {

			progressBar.setVisibility(View.VISIBLE);

			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("signup");
			String Url = CymetoGlobal.URL + "signup.jsp";
			nhr.execute(Url);
		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	public void changePwd_request() {
		try {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("changePwd");
			String Url = CymetoGlobal.URL + "updateProfile.jsp";
			nhr.execute(Url);

		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}

		}
	}

	public void handle_FriendList(String response) {
		// The global list is emptied first, so after any failure it stays empty instead of keeping
		// old entries.
		CymetoGlobal.friendList.clear();
		try {
			if (!response.endsWith("IOEXP")) {
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				String statuscode = jres.getString("status");

				if (statuscode.equals("0")) {

					// Each friend is added both to the in-memory list and to the database; the
					// database copy lets the next sign-in skip this request.
					JSONArray friendList = jres.getJSONArray("friendList");
					if (friendList != null) {
						// A friend missing NAME, IMAGE_URL, EMAIL or USER_ID throws out of the
						// loop, keeping only the friends added before it.
						for (int i = 0; i < friendList.length(); i++) {
							CymetoGlobal.friendList.add(new FriendModal(
									friendList.getJSONObject(i).getString(
											"NAME"), friendList
											.getJSONObject(i).getString(
													"IMAGE_URL"), friendList
											.getJSONObject(i).getString("EMAIL"),
									friendList.getJSONObject(i).getString(
											"USER_ID")));
							db.insertFriendList(new FriendModal(friendList
									.getJSONObject(i).getString("NAME"),
									friendList.getJSONObject(i).getString(
											"IMAGE_URL"), friendList
											.getJSONObject(i).getString("EMAIL"),
									friendList.getJSONObject(i).getString(
											"USER_ID")));
						}
					}

				} else {
					CymetoGlobal.displayMessage(
							"Unable to Retrive Friend Detals", context);
				}
				// The shared progress dialog is dismissed and cleared only when a reply that does
				// not end in "IOEXP" was handled.
				if (CymetoGlobal.pd != null) {
					CymetoGlobal.pd.dismiss();

					CymetoGlobal.pd = null;
				}
			}

		} catch (Exception ex) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();

			}
			ex.printStackTrace();
		}
	}

	/**
	 * Posts the stored user id to the friend-list endpoint; for the getFriend optype,
	 * onPostExecute always calls handle_FriendList and then replaces this screen with
	 * MainActivity, whether or not parsing succeeded.
	 */
	public class NetworkHandlerFriends extends
			AsyncTask<String, Integer, String> {

		String optype = "";

		public void SetOptype(String optype) {
			this.optype = optype;
		}

		protected String doInBackground(String... URL) {

			String url = URL[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if (optype.equals("getFriend")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(
							context, StoredValue.USERID));
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("getFriendList"));
				}
				if (optype.equals("changePwd")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(
							context, StoredValue.USERID));
					httpPost.addHeader("password", newPass);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("updateProfile"));

				}

				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (optype.equals("getFriend")) {
				handle_FriendList(result);
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	}

	/**
	 * The current-password field is prefilled from pwd. Checks run in order: current, new,
	 * confirm, then a match between new and confirm, with only the failing field marked. On
	 * success the dialog stores newPass and starts changePwd_request. "Not now" signs in at once
	 * with the unchanged pwd.
	 */
	public void displayChangePasswordDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Do you want change your password");

		dialog.setContentView(R.layout.new_change_password);

		final EditText currrentPassword = (EditText) dialog
				.findViewById(R.id.currentPwd);
		currrentPassword.setHintTextColor(getResources().getColor(
				R.color.lightgray));
		final EditText newPassword = (EditText) dialog
				.findViewById(R.id.newPwd);
		newPassword.setHintTextColor(getResources().getColor(R.color.lightgray));
		final EditText confirmPassword = (EditText) dialog
				.findViewById(R.id.confirmPwd);
		confirmPassword.setHintTextColor(getResources().getColor(
				R.color.lightgray));
		Button postBtn = (Button) dialog.findViewById(R.id.changePwdButton);
		Button cancaelBtn = (Button) dialog
				.findViewById(R.id.changePwdNotNowButton);

		currrentPassword.setText(pwd);
		postBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String newPasswords = newPassword.getText().toString();
				final String confirmPasswords = confirmPassword.getText().toString();
				final String currentPasswords = currrentPassword.getText().toString();
				if (currentPasswords != null && !currentPasswords.equals("")) {
					if (newPasswords != null && !newPasswords.equals("")) {
						if (confirmPasswords != null
								&& !confirmPasswords.equals("")) {
							if (!newPasswords.equals(confirmPasswords)) {
								confirmPassword
										.setError("Confirm password didn't match");
								confirmPassword.setHintTextColor(Color.RED);

								currrentPassword.setHintTextColor(null);
								currrentPassword.setError(null);

								newPassword.setHintTextColor(null);
								newPassword.setError(null);
							} else {
								newPass = newPasswords;
								confirmPassword.setError(null);
								confirmPassword.setHintTextColor(null);
								currrentPassword.setHintTextColor(null);
								currrentPassword.setError(null);

								newPassword.setHintTextColor(null);
								newPassword.setError(null);
								dialog.dismiss();
								changePwd_request();
							}
						} else {
							confirmPassword.setError("Please confirm Password");
							confirmPassword.setHintTextColor(Color.RED);

							currrentPassword.setHintTextColor(null);
							currrentPassword.setError(null);

							newPassword.setHintTextColor(null);
							newPassword.setError(null);
						}

					} else {
						currrentPassword.setError(null);
						currrentPassword.setHintTextColor(null);

						newPassword.setHintTextColor(Color.RED);
						newPassword.setError("Please Enter new Password");

						confirmPassword.setHintTextColor(null);
						confirmPassword.setError(null);
					}
				} else {
					currrentPassword.setError("Please enter current password");
					currrentPassword.setHintTextColor(Color.RED);

					newPassword.setHintTextColor(null);
					newPassword.setError(null);

					confirmPassword.setHintTextColor(null);
					confirmPassword.setError(null);
				}
			}
		});

		cancaelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				login_request();
			}
		});

		dialog.show();
	}

	/* Facebook Login request */
	public void RequestData() {
		// Asks the Graph API for the fields set below. A reply with a JSON body stores the social
		// flag, name, avatar URL from picture.data.url and email, then starts signUp_request. A
		// missing field, such as email when it was not granted, throws JSONException and no signup
		// starts.
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						JSONObject json = response.getJSONObject();
						if (json != null) {
							try {
								providerName = "2";
								StoredValue.setMyStringPref(context,
										StoredValue.IS_SOCIAL_LOGIN, "Y");

								StoredValue.setMyStringPref(context,
										StoredValue.NAME, json
												.getString("name"));

								StoredValue.setMyStringPref(context,
										StoredValue.AVTAR,
										json.getJSONObject("picture")
												.getJSONObject("data")
												.getString("url"));
								email = json.getString("email");
								StoredValue.setMyStringPref(context,
										StoredValue.EMAIL, json
												.getString("email"));

								progressBar.setVisibility(View.VISIBLE);
								signUp_request();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link,email,picture");
		request.setParameters(parameters);
		request.executeAsync();

	}

	/**
	 * The Google resolution returns under RC_SIGN_IN; any other code is passed to the Facebook
	 * callback manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case RC_SIGN_IN:
			if (resultCode != RESULT_OK) {

				// A cancelled resolution clears the user's intent, so the next connection failure
				// is stored but not resolved automatically.
				signedInUser = false;
			}
			mIntentInProgress = false;

			// A reconnect is started unless one is already running; it ends in onConnected or
			// onConnectionFailed.
			if (!CymetoGlobal.mGoogleApiClient.isConnecting()) {
				CymetoGlobal.mGoogleApiClient.connect();
			}
			break;
		default:
			callbackManager.onActivityResult(requestCode, resultCode, intent);

		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// A failure with no resolution shows the Play services error dialog and stops.
		if (!result.hasResolution()) {

			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			return;
		}
		if (!mIntentInProgress) {

			// Stored only when no resolution is pending, and resolved right away only if the user
			// pressed the Google+ button.
			mConnectionResult = result;

			if (signedInUser) {
				resolveSignInError();

			}

		}

	}

	@Override
	public void onConnected(Bundle arg0) {

		// Clears the click flag so later failures are not resolved without a new click, then reads
		// the profile.
		signedInUser = false;
		getProfileInformation();

	}

	/* Session is disconnected */
	@Override
	public void onConnectionSuspended(int arg0) {

		finish();

	}

	// Click on G+ login button
	private void googlePlusLogin() {
		// Clicks are ignored while a connection attempt is running.
		if (!CymetoGlobal.mGoogleApiClient.isConnecting()) {
			signedInUser = true;
			resolveSignInError();

		}
	}

	// Google plus login request
	private void getProfileInformation() {
		try {
			// When the current person is null, nothing happens and the spinner is not shown.
			// Otherwise the name, photo URL and account email are stored with providerName "3",
			// and signup follows as in the Facebook path.
			if (Plus.PeopleApi.getCurrentPerson(CymetoGlobal.mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(CymetoGlobal.mGoogleApiClient);
				String personName = currentPerson.getDisplayName();

				String personPhotoUrl = currentPerson.getImage().getUrl();
				email = Plus.AccountApi
						.getAccountName(CymetoGlobal.mGoogleApiClient);

				providerName = "3";
				StoredValue.setMyStringPref(context,
						StoredValue.IS_SOCIAL_LOGIN, "Y");

				StoredValue.setMyStringPref(context, StoredValue.NAME,
						personName);

				StoredValue.setMyStringPref(context, StoredValue.AVTAR,
						personPhotoUrl);
				StoredValue.setMyStringPref(context, StoredValue.EMAIL, email);

				progressBar.setVisibility(View.VISIBLE);
				signUp_request();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
