/*
 * Runs the sign-up screen. It reads email, name, password and mobile from the form, checks them in
 * a fixed order, and on success posts them as HTTP headers to the server's signup endpoint from a
 * background task. The inner AsyncTask first gets a push registration token, then sends the
 * request and passes the raw body back on the UI thread. There handle_signUp parses the body,
 * stores the session in preferences, sets the chat credentials, starts the chat service after a
 * delay and opens the welcome screen. Because the task reads activity fields, doSignUp must fill
 * them before signUp_request starts it.
 */
package com.cymeto.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cymeto.background.XMPPService;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;
import com.cymeto.utils.ChatModuleUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Hosts the layout and also listens for clicks on the sign-up button and the terms text. The
 * request task is an inner class, so it reads this activity's fields directly.
 */
public class SignUpSocialActivity extends Activity implements View.OnClickListener{

	Context context;
	LinearLayout signupLinear;
	Button signUp;
	/**
	 * The mobile field is read into mobile and sent as the mobno header, but the validation chain
	 * in doSignUp never checks it.
	 */
	private EditText passwordEdit,emailEdit,nameEdit,mobileEdit;
	TextView termsCondText;
	CheckBox termsCond;
	/**
	 * Values the background task sends as request headers. doSignUp fills email, name, password,
	 * mobile and provider from the form, or fills some of them from preferences, before the task
	 * starts. latitude and langitude feed the latitude and longitude headers. handle_signUp stores
	 * name, email, city and country after a successful sign-up.
	 */
	private String email,name,password,provider,latitude,langitude,country,city,mobile;
	CymetoDatabase db;
	/**
	 * Push messaging client. doInBackground gets it again if it is null before registering.
	 */
	private GoogleCloudMessaging gcm;
	boolean status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_social_new);
		context=this;
		db=new CymetoDatabase(context);
		// The client is first obtained here on the UI thread; the network registration itself
		// happens later, off the UI thread.
		gcm=GoogleCloudMessaging.getInstance(context);
		emailEdit=(EditText)findViewById(R.id.login_emailId);
		nameEdit=(EditText)findViewById(R.id.login_name);
		passwordEdit=(EditText)findViewById(R.id.login_password_edittext);
		
		

		signUp=(Button)findViewById(R.id.signup);
		termsCond=(CheckBox)findViewById(R.id.term_cont_check);
		termsCondText=(TextView)findViewById(R.id.terms_cond);
		mobileEdit=(EditText)findViewById(R.id.login_mobile);
		// Both listeners point at this activity, so both clicks go through onClick's switch on the
		// view id.
		signUp.setOnClickListener(this);
		termsCondText.setOnClickListener(this);

		// Prefills the form from stored preferences so a returning or social user sees their email
		// and name. A null preference leaves the field as the layout defines it.
		if (StoredValue.getMyStringPref(context, StoredValue.EMAIL)!=null){
			emailEdit.setText(StoredValue.getMyStringPref(context, StoredValue.EMAIL));
		}
		if (StoredValue.getMyStringPref(context, StoredValue.NAME)!=null){
			nameEdit.setText(StoredValue.getMyStringPref(context, StoredValue.NAME));
		}
	}

	// Validates the form and sends the signup request; social users are signed up from stored values
	public void doSignUp(boolean isSocial){
		// The form path checks, in this order: email present, email format, password present, name
		// present, terms box ticked. The first failure stops the chain. Each failing branch sets
		// the error on one field and clears the errors and red hints on the other two, so at most
		// one field shows an error. For example, a valid email with an empty password shows only
		// "Please Enter Password", even if the name is empty too.
		boolean termsCond_check = false;
		if (!isSocial){
			email=emailEdit.getText().toString();
			name=nameEdit.getText().toString();
			password=passwordEdit.getText().toString();
			mobile=mobileEdit.getText().toString();
			// Provider "1" marks a form sign-up; it is sent as the signup_source header.
			provider="1";
			termsCond_check=termsCond.isChecked();
			if (email!=null && !email.equals("")){
				// Format is checked only after the emptiness test, so an empty field gets "Please
				// Enter Email" rather than "Invalid Email".
				if (!isValidEmail(email)){
					emailEdit.setError("Invalid Email");
					emailEdit.setHintTextColor(Color.RED);
					nameEdit.setHintTextColor(null);
					nameEdit.setError(null);
					passwordEdit.setHintTextColor(null);
					passwordEdit.setError(null);
				}
				else{
					if ((password!=null && !password.equals(""))){
						if (name!=null && !name.equals("")){
							// The checkbox is the only gate here. Accepting the terms dialog sets
							// a global flag but does not tick this box.
							if (!termsCond_check){
								CymetoGlobal.displayMessage("Please check Terms & Condition", context);
							}
							else{
								if (CymetoGlobal.pd!=null) CymetoGlobal.pd.dismiss();
								// All three fields are cleared before the request, because earlier
								// failed taps may have left an error or a red hint on any of them.
								emailEdit.setError(null);
								emailEdit.setHintTextColor(null);
								nameEdit.setHintTextColor(null);
								nameEdit.setError(null);
								passwordEdit.setError(null);
								passwordEdit.setHintTextColor(null);
								signUp_request();
							}
						}
						else{
							emailEdit.setError(null);
							emailEdit.setHintTextColor(null);
							nameEdit.setHintTextColor(Color.RED);
							nameEdit.setError("Please Enter Name");
							passwordEdit.setError(null);
							passwordEdit.setHintTextColor(null);
						}
					}
					else{
						emailEdit.setError(null);
						emailEdit.setHintTextColor(null);
						nameEdit.setHintTextColor(null);
						nameEdit.setError(null);
						passwordEdit.setError("Please Enter Password");
						passwordEdit.setHintTextColor(Color.RED);
					}
				}
			}
			else{
				emailEdit.setError("Please Enter Email");
				emailEdit.setHintTextColor(Color.RED);
				nameEdit.setHintTextColor(null);
				nameEdit.setError(null);
				passwordEdit.setHintTextColor(null);
				passwordEdit.setError(null);
			}
		}
		else{
			// Social path. When the stored social-login flag is "N", email and name come from
			// preferences and the provider from the global, then the same request is sent without
			// form validation or the terms check. Any other value, including a missing flag, skips
			// the server and goes straight to the welcome screen.
			if (StoredValue.getMyStringPref(context, StoredValue.IS_SOCIAL_LOGIN)!=null
					&& StoredValue.getMyStringPref(context, StoredValue.IS_SOCIAL_LOGIN).equals("N")){
				email=StoredValue.getMyStringPref(context, StoredValue.EMAIL);
				name=StoredValue.getMyStringPref(context, StoredValue.NAME);
				// provider comes from the global rather than the fixed "1" used by the form path,
				// so signup_source carries whatever that global holds.
				provider=CymetoGlobal.provider;  

				signUp_request();	
			}
			else{


				// In this branch name and email are stored as the fields already hold them, since
				// nothing in this branch reads them from the form or preferences first.
				Intent intent=new Intent();
				intent.setClass(context, WelcomeScreen.class);
				startActivity(intent);

				StoredValue.setMyStringPref(context, StoredValue.NAME,name );
				StoredValue.setMyStringPref(context, StoredValue.EMAIL, email);
				// The remember flag "Y" and logout flag "N" are the same pair handle_signUp writes
				// after a server sign-up.
				StoredValue.setMyStringPref(context, StoredValue.IS_REMEMBER, "Y");
				StoredValue.setMyStringPref(context, StoredValue.IS_LOG_OUT, "N");

				// finish removes this screen from the back stack, so Back from the welcome screen
				// does not return here.
				finish();
			}
		}
	}
	public void signUp_request() {
		try {
			// Any leftover global progress dialog is closed; the button text then shows the
			// waiting state instead.
			if (CymetoGlobal.pd!=null) CymetoGlobal.pd.dismiss();
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("signup");
			// The endpoint is plain string concatenation of the global base URL and "signup.jsp",
			// with no separator added between them.
			String Url = CymetoGlobal.URL+"signup.jsp";
			signUp.setText("Please Wait ...");
			// Disabling the form stops a second tap from starting another task while this one
			// runs. onPostExecute re-enables it.
			setFormEnabled(false);
			// execute returns at once. doInBackground runs off the UI thread and onPostExecute
			// runs back on it with the body.
			nhr.execute(Url);
		} catch (Exception e) {
			if (CymetoGlobal.pd!=null) CymetoGlobal.pd.dismiss();

		}
	}


	// Login the user after successfull registration
	public void handle_signUp(String response) {
		try {
			// A body ending in "IOEXP" is dropped with no message and no preference change. An
			// empty body from a failed request does not end that way, so it reaches the JSON
			// parser, throws, and lands in the catch below with the generic failure message.
			if(!response.endsWith("IOEXP")) {
				// Every run of ten lowercase a characters is replaced by a double quote before the
				// text is parsed as JSON.
				String body=response.replace("aaaaaaaaaa","\"");

				JSONObject jres = new JSONObject(body);
				// getString throws when status is missing, which also ends in the catch.
				String status=jres.getString("status");
				// Status "0" is success; any other value is handled as failure below.
				if(status.equals("0")) {

					StoredValue.setMyStringPref(context, StoredValue.IS_REMEMBER, "Y");
					StoredValue.setMyStringPref(context, StoredValue.IS_LOG_OUT, "N");
					StoredValue.setMyStringPref(context, StoredValue.NAME,name );
					StoredValue.setMyStringPref(context, StoredValue.EMAIL, email);
					StoredValue.setMyStringPref(context, StoredValue.CITY, city);
					StoredValue.setMyStringPref(context, StoredValue.COUNTRY, country);
					// USER_ID is read as an int and stored as its decimal string, for example 42
					// becomes "42". It is read after the preferences above are written, so a
					// missing or non-numeric id throws into the catch with those values already
					// stored.
					StoredValue.setMyStringPref(context, StoredValue.USERID, String.valueOf(jres.getInt("USER_ID")));

					if (CymetoGlobal.pd!=null) CymetoGlobal.pd.dismiss();
					StoredValue.setMyStringPref(context, StoredValue.IS_FIRST_TIME, "0");
					ChatModuleUtil.userID=email.replace("@", "_");
					ChatModuleUtil.password=email+"cymeto";
					// The Handler is bound to the UI thread's looper, so the runnable still runs
					// after finish() closes this activity. The chat service starts 3000 ms later.
					Handler handler=new Handler();
					handler.postDelayed(new Runnable() {



						public void run() {
							Intent intservice = new Intent(SignUpSocialActivity.this,XMPPService.class);
							startService(intservice);
						}	
					},3000);
				Intent intent=new Intent();
				intent.setClass(context, WelcomeScreen.class);
				startActivity(intent);
					finish();
				}
				else  {
					// The failure text depends on a plain substring test on the whole body. Any
					// body containing "Registered" anywhere gets the already-registered message;
					// all others get the generic one.
					if (body.contains("Registered")){
						CymetoGlobal.displayMessage("Email Already Registered", context);
					}
					else{
						CymetoGlobal.displayMessage("SignUp fail Please try again", context);	
					}
					if (CymetoGlobal.pd!=null) CymetoGlobal.pd.dismiss();
				}
			}

		} catch (Exception ex) {
			// Any exception from parsing or from preference writes reports a generic failure and
			// closes the dialog. onPostExecute re-enables the form after this returns.
			ex.printStackTrace();
			CymetoGlobal.displayMessage("SignUp fail Please try again", context);
			if (CymetoGlobal.pd!=null) CymetoGlobal.pd.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		// Only the button and the terms text register this listener in onCreate; any other id
		// falls to default.
		switch (v.getId()) {
		case R.id.signup:
			// false selects the form path, with validation and the terms check.
			doSignUp(false);
			break;
		case R.id.terms_cond:
			showTermsandCondition();
			break;
		default:
			break;
		}

	}
	/**
	 * Toggles the button and the name, email and password fields together. invalidate runs only
	 * when re-enabling, to redraw them.
	 */
	public void setFormEnabled(boolean enabled){
		signUp.setEnabled(enabled);
		nameEdit.setEnabled(enabled);
		emailEdit.setEnabled(enabled);
		passwordEdit.setEnabled(enabled);
		if (enabled){
			signUp.invalidate();
			nameEdit.invalidate();
			emailEdit.invalidate();
			passwordEdit.invalidate();
		}
	}
	/**
	 * An AsyncTask instance can be executed only once, so signUp_request creates a fresh handler
	 * for each request.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		/**
		 * The empty default keeps the equals checks below from throwing when SetOptype is never
		 * called. With any value other than "signup", the POST goes out with no headers and
		 * onPostExecute skips handle_signUp.
		 */
		String optype = "";

		public NetworkHandler() {
		}

		public void SetOptype(String optype) {
			this.optype = optype;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String sResponse = "";
			String registrationID=null;
			try{
				// Push registration runs here on the background thread because register blocks on
				// the network. On IOException the ID stays null, the exception message is logged,
				// and the request still goes out with registrationID unset.
				if (gcm==null)
					gcm=GoogleCloudMessaging.getInstance(context);
				registrationID=gcm.register(ChatModuleUtil.GCM_SenderID);
				Log.d("Dvice registered", "registration ID received");
			}catch(IOException ex){
				Log.d("exception in GCM ID-",""+ ex.getMessage());
			}
			try {
				// A new client is built for every request.
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if(optype.equals("signup")) {
					httpPost.addHeader("email",email);
					// The password is trimmed before encryption, so leading and trailing spaces
					// typed in the form are not sent. doSignUp only checks that the raw text is
					// non-empty, so a password of only spaces passes validation and trims to an
					// empty string here.
					httpPost.addHeader("password",CymetoGlobal.encrypt(password.trim()));
					httpPost.addHeader("name", name);
					httpPost.addHeader("signup_source",provider);
					httpPost.addHeader("city", city);
					httpPost.addHeader("country",country);
					// platform "1" and the authToken from encryptService("signup") are fixed for
					// this request type. The other headers come from the activity fields as they
					// are when the task runs.
					httpPost.addHeader("platform","1");
					httpPost.addHeader("mobno",mobile);
					httpPost.addHeader("latitude", latitude);
					httpPost.addHeader("longitude", langitude);
					httpPost.addHeader("token", registrationID);
					httpPost.addHeader("authToken", CymetoGlobal.encryptService("signup"));

				}
			{
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				// Bytes are decoded with the platform default charset. On any exception above, the
				// stack trace is printed and the method returns the empty string.
				sResponse = new String(responseBody);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResponse;
	}

	@Override
	protected void onPostExecute(String result) {
		// The global dialog is dismissed and also cleared, so later null checks elsewhere skip it.
		if (CymetoGlobal.pd!=null){
			CymetoGlobal.pd.dismiss();
			CymetoGlobal.pd=null;
		}
		super.onPostExecute(result);
		if(optype.equals("signup"))
		{

			// handle_signUp runs before the form is re-enabled. On success it has already called
			// finish, so the re-enable and the label reset below then act on the closing activity.
			handle_signUp(result);
			setFormEnabled(true);
			// Restores the label that signUp_request replaced with "Please Wait ...".
			signUp.setText("Join Now");
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// This task never calls publishProgress, so this override only defers to the base class.
		super.onProgressUpdate(values);
	}

}
private boolean isValidEmail(String email) {
	String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	// The pattern is compiled again on every call.
	Pattern pattern = Pattern.compile(EMAIL_PATTERN);
	Matcher matcher = pattern.matcher(email);
	return  matcher.matches();
}

private boolean isValidPassword(String pass) {
	// The length test is strictly greater than 6, so a 7-character password passes and "abcdef"
	// fails. null returns false.
	if (pass != null && pass.length() > 6 ) {
		return true;
	}
	return false;
}
public void showTermsandCondition() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Terms & Conditions");
	builder.setIcon(R.drawable.logo);
	
	String disp="1. Basic Terms\n" + 
			"\n" + 
			"You are responsible for your use of the Services, for any Content you post to the Services, and for any consequences thereof. The Content you submit, post, or display will be able to be viewed by other users of the Services and through third party services and websites (go to the account settings page to control who sees your Content). You should only provide Content that you are comfortable sharing with others under these Terms.Tip What you say on Tutorlink may be viewed all around the world instantly.\n" + 
			"\n" + 
			"You may use the Services only if you can form a binding contract with Tutorlink and are not a person barred from receiving services under the laws of the United States or other applicable jurisdiction. If you are accepting these Terms and using the Services on behalf of a company, organization, government, or other legal entity, you represent and warrant that you are authorized to do so. You may use the Services only in compliance with these Terms and all applicable local, state, national, and international laws, rules and regulations.The Services that Tutorlink provides are always evolving and the form and nature of the Services that Tutorlink provides may change from time to time without prior notice to you. In addition, Tutorlink may stop (permanently or temporarily) providing the Services (or any features within the Services) to you or to users generally and may not be able to provide you with prior notice. We also retain the right to create limits on use and storage at our sole discretion at any time without prior notice to you.The Services may include advertisements, which may be targeted to the Content or information on the Services, queries made through the Services, or other information. The types and extent of advertising by Tutorlink on the Services are subject to change. In consideration for Tutorlink granting you access to and use of the Services, you agree that Tutorlink and its third party providers and partners may place such advertising on the Services or in connection with the display of Content or information from the Services whether submitted by you or others.\n" + 
			"\n" + 
			"2. Privacy\n" + 
			"\n" + 
			"Any information that you provide to Tutorlink is subject to our Privacy Policy (Insert Link here), which governs our collection and use of your information. You understand that through your use of the Services you consent to the collection and use (as set forth in the Privacy Policy) of this information, including the transfer of this information to the United States and/or other countries for storage, processing and use by Tutorlink. As part of providing you the Services, we may need to provide you with certain communications, such as service announcements and administrative messages. These communications are considered part of the Services and your Tutorlink account, which you may not be able to opt-out from receiving.Tip You can opt-out of most communications from Tutorlink including our newsletter, new follower emails, etc. Please see the  Settings link  for more.\n" + 
			"\n" + 
			"3. Passwords\n" + 
			"\n" + 
			"You are responsible for safeguarding the password that you use to access the Services and for any activities or actions under your password. We encourage you to use  passwords (passwords that use a combination of upper and lower case letters, numbers and symbols) with your account. Tutorlink cannot and will not be liable for any loss or damage arising from your failure to comply with the above.\n" + 
			"\n" + 
			"4. Content on the Services\n" + 
			"\n" + 
			"All Content, whether publicly posted or privately transmitted, is the sole responsibility of the person who originated such Content. We may not monitor or control the Content posted via the Services and, we cannot take responsibility for such Content. Any use or reliance on any Content or materials posted via the Services or obtained by you through the Services is at your own risk.We do not endorse, support, represent or guarantee the completeness, truthfulness, accuracy, or reliability of any Content or communications posted via the Services or endorse any opinions expressed via the Services. You understand that by using the Services, you may be exposed to Content that might be offensive, harmful, inaccurate or otherwise inappropriate, or in some cases, postings that have been mislabeled or are otherwise deceptive. Under no circumstances will Tutorlink be liable in any way for any Content, including, but not limited to, any errors or omissions in any Content, or any loss or damage of any kind incurred as a result of the use of any Content posted, emailed, transmitted or otherwise made available via the Services or broadcast elsewhere.\n" + 
			"\n" + 
			"5. Your Rights\n" + 
			"\n" + 
			"You retain your rights to any Content you submit, post or display on or through the Services. By submitting, posting or displaying Content on or through the Services, you grant us a worldwide, non-exclusive, royalty-free license (with the right to sublicense) to use, copy, reproduce, process, adapt, modify, publish, transmit, display and distribute such Content in any and all media or distribution methods (now known or later developed).Tip This license is you authorizing us to make your posts  available to the rest of the world and to let others do the same.You agree that this license includes the right for Tutorlink to provide, promote, and improve the Services and to make Content submitted to or through the Services available to other companies, organizations or individuals who partner with Tutorlink for the syndication, broadcast, distribution or publication of such Content on other media and services, subject to our terms and conditions for such Content use.Tip Tutorlink has an evolving set of rules for how ecosystem partners can interact with your Content. These rules exist to enable an open ecosystem with your rights in mind. But what’s yours is yours – you own your Content (and your photos are part of that Content).Such additional uses by Tutorlink, or other companies, organizations or individuals who partner with Tutorlink, may be made with no compensation paid to you with respect to the Content that you submit, post, transmit or otherwise make available through the Services.We may modify or adapt your Content in order to transmit, display or distribute it over computer networks and in various media and/or make changes to your Content as are necessary to conform and adapt that Content to any requirements or limitations of any networks, devices, services or media.You are responsible for your use of the Services, for any Content you provide, and for any consequences thereof, including the use of your Content by other users and our third party partners. You understand that your Content may be syndicated, broadcast, distributed, or published by our partners and if you do not have the right to submit Content for such use, it may subject you to liability. Tutorlink will not be responsible or liable for any use of your Content by Tutorlink in accordance with these Terms. You represent and warrant that you have all the rights, power and authority necessary to grant the rights granted herein to any Content that you submit.\n" + 
			"\n" + 
			"6. Your License To Use the Services\n" + 
			"\n" + 
			"Tutorlink gives you a personal, worldwide, royalty-free, non-assignable and non-exclusive license to use the software that is provided to you by Tutorlink as part of the Services. This license is for the sole purpose of enabling you to use and enjoy the benefit of the Services as provided by Tutorlink, in the manner permitted by these Terms.\n" + 
			"\n" + 
			"7. Tutorlink Rights\n" + 
			"\n" + 
			"All right, title, and interest in and to the Services (excluding Content provided by users) are and will remain the exclusive property of Tutorlink and its licensors. The Services are protected by copyright, trademark, and other laws of both the United States and foreign countries. Nothing in the Terms gives you a right to use the Tutorlink name or any of the Tutorlink trademarks, logos, domain names, and other distinctive brand features. Any feedback, comments, or suggestions you may provide regarding Tutorlink, or the Services is entirely voluntary and we will be free to use such feedback, comments or suggestions as we see fit and without any obligation to you.\n" + 
			"\n" + 
			"8. Restrictions on Content and Use of the Services\n" + 
			"\n" + 
			"Please review the Tutorlink Rules (which are part of these Terms) to better understand what is prohibited on the Service. We reserve the right at all times (but will not have an obligation) to remove or refuse to distribute any Content on the Services, to suspend or terminate users, and to reclaim usernames without liability to you. We also reserve the right to access, read, preserve, and disclose any information as we reasonably believe is necessary to (i) satisfy any applicable law, regulation, legal process or governmental request, (ii) enforce the Terms, including investigation of potential violations hereof, (iii) detect, prevent, or otherwise address fraud, security or technical issues, (iv) respond to user support requests, or (v) protect the rights, property or safety of Tutorlink, its users and the public.Tip Tutorlink does not disclose personally identifying information to third parties except in accordance with our Privacy Policy(insert link here).Except as permitted through the Services, these Terms, or the terms provided on tutorlink.example, you have to use the Tutorlink API  if you want to reproduce, modify, create derivative works, distribute, sell, transfer, publicly display, publicly perform, transmit, or otherwise use the Content or Services.Tip We encourage and permit broad re-use of Content. The Tutorlink API exists to enable this.\n" + 
			"\n" + 
			"If you use commerce features of the Services that require credit or debit card information, such as our Buy Now feature, you agree to our Tutorlink Commerce Terms(insert links here).You may not do any of the following while accessing or using the Services: (i) access, tamper with, or use non-public areas of the Services, Tutorlink’s computer systems, or the technical delivery systems of Tutorlink’s providers; (ii) probe, scan, or test the vulnerability of any system or network or breach or circumvent any security or authentication measures; (iii) access or search or attempt to access or search the Services by any means (automated or otherwise) other than through our currently available, published interfaces that are provided by Tutorlink (and only pursuant to those terms and conditions), unless you have been specifically allowed to do so in a separate agreement with Tutorlink (NOTE: crawling the Services is permissible if done in accordance with the provisions of the robots.txt file, however, scraping the Services without the prior consent of Tutorlink is expressly prohibited); (iv) forge any TCP/IP packet header or any part of the header information in any email or posting, or in any way use the Services to send altered, deceptive or false source-identifying information; or (v) interfere with, or disrupt, (or attempt to do so), the access of any user, host or network, including, without limitation, sending a virus, overloading, flooding, spamming, mail-bombing the Services, or by scripting the creation of Content in such a manner as to interfere with or create an undue burden on the Services.\n" + 
			"\n" + 
			"9. Copyright Policy\n" + 
			"\n" + 
			"Tutorlink respects the intellectual property rights of others and expects users of the Services to do the same. We will respond to notices of alleged copyright infringement that comply with applicable law and are properly provided to us. If you believe that your Content has been copied in a way that constitutes copyright infringement, please provide us with the following information: (i) a physical or electronic signature of the copyright owner or a person authorized to act on their behalf; (ii) identification of the copyrighted work claimed to have been infringed; (iii) identification of the material that is claimed to be infringing or to be the subject of infringing activity and that is to be removed or access to which is to be disabled, and information reasonably sufficient to permit us to locate the material; (iv) your contact information, including your address, telephone number, and an email address; (v) a statement by you that you have a good faith belief that use of the material in the manner complained of is not authorized by the copyright owner, its agent, or the law; and (vi) a statement that the information in the notification is accurate, and, under penalty of perjury, that you are authorized to act on behalf of the copyright owner.We reserve the right to remove Content alleged to be infringing without prior notice, at our sole discretion, and without liability to you. In appropriate circumstances, Tutorlink will also terminate a user’s account if the user is determined to be a repeat infringer. Our designated copyright agent for notice of alleged copyright infringement appearing on the Services is:Tutorlink, Inc.\n" + 
			"\n" + 
			"10. Ending These Terms\n" + 
			"\n" + 
			"The Terms will continue to apply until terminated by either you or Tutorlink as follows.\n" + 
			"\n" + 
			"You may end your legal agreement with Tutorlink at any time for any reason by deactivating your accounts and discontinuing your use of the Services. You do not need to specifically inform Tutorlink when you stop using the Services. If you stop using the Services without deactivating your accounts, your accounts may be deactivated due to prolonged inactivity under our Inactive Account Policy.We may suspend or terminate your accounts or cease providing you with all or part of the Services at any time for any reason, including, but not limited to, if we reasonably believe: (i) you have violated these Terms or the Tutorlink Rules, (ii) you create risk or possible legal exposure for us; or (iii) our provision of the Services to you is no longer commercially viable. We will make reasonable efforts to notify you by the email address associated with your account or the next time you attempt to access your account.In all such cases, the Terms shall terminate, including, without limitation, your license to use the Services, except that the following sections shall continue to apply: 4, 5, 7, 8, 10, 11, and 12.Nothing in this section shall affect Tutorlink’s rights to change, limit or stop the provision of the Services without prior notice, as provided above in section 1.11.Disclaimers and Limitations of Liability\n" + 
			"\n" + 
			"Please read this section carefully since it limits the liability of Tutorlink and its parents, subsidiaries, affiliates, related companies, officers, directors, employees, agents, representatives, partners, and licensors (collectively, the “Tutorlink Entities”). Each of the subsections below only applies up to the maximum extent permitted under applicable law. Some jurisdictions do not allow the disclaimer of implied warranties or the limitation of liability in contracts, and as a result the contents of this section may not apply to you. Nothing in this section is intended to limit any rights you may have which may not be lawfully limited.\n" + 
			"\n" + 
			"A. The Services are Available \"AS-IS\"\n" + 
			"\n" + 
			"Your access to and use of the Services or any Content are at your own risk. You understand and agree that the Services are provided to you on an \"AS IS\" and \"AS AVAILABLE\" basis. Without limiting the foregoing, to the maximum extent permitted under applicable law, THE Tutorlink ENTITIES DISCLAIM ALL WARRANTIES AND CONDITIONS, WHETHER EXPRESS OR IMPLIED, OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE, OR NON-INFRINGEMENT.The Tutorlink Entities make no warranty and disclaim all responsibility and liability for: (i) the completeness, accuracy, availability, timeliness, security or reliability of the Services or any Content; (ii) any harm to your computer system, loss of data, or other harm that results from your access to or use of the Services or any Content; (iii) the deletion of, or the failure to store or to transmit, any Content and other communications maintained by the Services; and (iv) whether the Services will meet your requirements or be available on an uninterrupted, secure, or error-free basis. No advice or information, whether oral or written, obtained from the Tutorlink Entities or through the Services, will create any warranty not expressly made herein.\n" + 
			"\n" + 
			"B. LinksThe Services may contain links to third-party websites or resources. You acknowledge and agree that the Tutorlink Entities are not responsible or liable for: (i) the availability or accuracy of such websites or resources; or (ii) the content, products, or services on or available from such websites or resources. Links to such websites or resources do not imply any endorsement by the Tutorlink Entities of such websites or resources or the content, products, or services available from such websites or resources. You acknowledge sole responsibility for and assume all risk arising from your use of any such websites or resources.\n" + 
			"\n" + 
			"C. Limitation of Liability\n" + 
			"\n" + 
			"TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, THE Tutorlink ENTITIES SHALL NOT BE LIABLE FOR ANY INDIRECT, INCIDENTAL, SPECIAL, CONSEQUENTIAL OR PUNITIVE DAMAGES, OR ANY LOSS OF PROFITS OR REVENUES, WHETHER INCURRED DIRECTLY OR INDIRECTLY, OR ANY LOSS OF DATA, USE, GOOD-WILL, OR OTHER INTANGIBLE LOSSES, RESULTING FROM (i) YOUR ACCESS TO OR USE OF OR INABILITY TO ACCESS OR USE THE SERVICES; (ii) ANY CONDUCT OR CONTENT OF ANY THIRD PARTY ON THE SERVICES, INCLUDING WITHOUT LIMITATION, ANY DEFAMATORY, OFFENSIVE OR ILLEGAL CONDUCT OF OTHER USERS OR THIRD PARTIES; (iii) ANY CONTENT OBTAINED FROM THE SERVICES; OR (iv) UNAUTHORIZED ACCESS, USE OR ALTERATION OF YOUR TRANSMISSIONS OR CONTENT.IN NO EVENT SHALL THE AGGREGATE LIABILITY OF THE Tutorlink ENTITIES EXCEED THE GREATER OF ONE HUNDRED U.S. DOLLARS (U.S. $100.00) OR THE AMOUNT YOU PAID Tutorlink, IF ANY, IN THE PAST SIX MONTHS FOR THE SERVICES GIVING RISE TO THE CLAIM.THE LIMITATIONS OF THIS SUBSECTION SHALL APPLY TO ANY THEORY OF LIABILITY, WHETHER BASED ON WARRANTY, CONTRACT, STATUTE, TORT (INCLUDING NEGLIGENCE) OR OTHERWISE, AND WHETHER OR NOT THE Tutorlink ENTITIES HAVE BEEN INFORMED OF THE POSSIBILITY OF ANY SUCH DAMAGE, AND EVEN IF A REMEDY SET FORTH HEREIN IS FOUND TO HAVE FAILED OF ITS ESSENTIAL PURPOSE.\n" + 
			"\n" + 
			"12. General Terms\n" + 
			"\n" + 
			"A. Waiver and Severability\n" + 
			"\n" + 
			"The failure of Tutorlink to enforce any right or provision of these Terms will not be deemed a waiver of such right or provision. In the event that any provision of these Terms is held to be invalid or unenforceable, then that provision will be limited or eliminated to the minimum extent necessary, and the remaining provisions of these Terms will remain in full force and effect.\n" + 
			"\n" + 
			"B. Controlling Law and Jurisdiction\n" + 
			"\n" + 
			"These Terms and any action related thereto will be governed by the laws of the State of California without regard to or application of its conflict of law provisions or your state or country of residence. All claims, legal proceedings or litigation arising in connection with the Services will be brought solely in the federal or state courts located in San Francisco County, California, United States, and you consent to the jurisdiction of and venue in such courts and waive any objection as to inconvenient forum.If you are a federal, state, or local government entity in the United States using the Services in your official capacity and legally unable to accept the controlling law, jurisdiction or venue clauses above, then those clauses do not apply to you. For such U.S. federal government entities, these Terms and any action related thereto will be governed by the laws of the United States of America (without reference to conflict of laws) and, in the absence of federal law and to the extent permitted under federal law, the laws of the State of California (excluding choice of law).\n" + 
			"\n" + 
			"C. Entire Agreement\n" + 
			"\n" + 
			"These Terms, the Tutorlink Rules  and our Privacy Policy are the entire and exclusive agreement between Tutorlink and you regarding the Services (excluding any services for which you have a separate agreement with Tutorlink that is explicitly in addition or in place of these Terms), and these Terms supersede and replace any prior agreements between Tutorlink and you regarding the Services. Other than members of the group of companies of which Tutorlink, Inc. is the parent, no other person or company will be third party beneficiaries to the Terms.We may revise these Terms from time to time, the most current version will always be at tutorlink.example/tos. If the revision, in our sole discretion, is material we will notify you via an @Tutorlink update or e-mail to the email associated with your account. By continuing to access or use the Services after those revisions become effective, you agree to be bound by the revised Terms.These Services are operated and provided by Tutorlink Inc.,If you have any questions about these Terms, please contact us.";
	builder.setMessage(disp);
	// setCancelable(false) means Back and outside taps do not close the dialog; only one of the
	// two buttons does.
	builder.setCancelable(false).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Accepting sets a global first-sign-up flag and closes the dialog. It leaves the
			// terms checkbox in the form unchanged.
			CymetoGlobal.isFirstSignUp=true;
			dialog.dismiss();
		}
	});
	builder.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		

		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			// Cancel ends the whole process with System.exit(0) right after dismissing the dialog,
			// not just this screen.
			System.exit(0);
		}
	});
	builder.show();
}
}
