/*
 * Collects an email address, checks its format and posts it as request headers to the server's
 * forgotPassword.jsp through an AsyncTask. A progress dialog held in the shared CymetoGlobal.pd
 * appears only if the request outlasts CymetoGlobal.pddelay, through a delayed Runnable that
 * onPostExecute removes. The reply is parsed as JSON: status "0" sets CymetoGlobal.isForgot and
 * closes the screen, and status "1" shows a message. requestEmailId carries the entered address
 * from the UI thread to the background request, so it must be set before the task runs.
 */
package com.cymeto.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements
		View.OnClickListener {

	Context context;
	EditText emailEdit;

	/**
	 * Written by changePassword before the task starts, and read on the background thread as the
	 * emailId header.
	 */
	String requestEmailId;
	Button forgotButton;
	LinearLayout liner;
	TextView errorMessage;
	private Handler handler = new Handler();
	// progress dailog visible delay
	Runnable progressRunnable = new Runnable() {
		// Dismisses any dialog already held in the shared CymetoGlobal.pd before replacing it, so
		// the global refers only to the newest one; it is cancelable so the user can back out
		// while waiting.
		public void run() {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			CymetoGlobal.pd = ProgressDialog.show(
					ForgotPasswordActivity.this, null,
					"Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		context = ForgotPasswordActivity.this;

		emailEdit = (EditText) findViewById(R.id.forgotEmail);
		forgotButton = (Button) findViewById(R.id.forgot_sub_button);
		liner = (LinearLayout) findViewById(R.id.linearLayout1);
		// 51 out of 255 gives the background about 20% opacity.
		liner.getBackground().setAlpha(51); // 0-255

		forgotButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.forgot_sub_button:
			changePassword();
			break;

		default:
			break;
		}
	}

	/**
	 * Empty input and malformed input get separate error messages, and only input that passes
	 * isValidEmail reaches change_request.
	 */
	public void changePassword() {

		String emailId = emailEdit.getText().toString();
		requestEmailId = emailId;
		if (emailId != null && !emailId.equals("")) {
			if (!isValidEmail(emailId)) {
				emailEdit.setError("Please enter valid email id");
				emailEdit.setHintTextColor(Color.RED);
			} else {
				emailEdit.setError(null);
				emailEdit.setHintTextColor(null);
				change_request();
			}
		} else {
			emailEdit.setError("Please enter email id");
			emailEdit.setHintTextColor(Color.RED);
		}
	}

	/**
	 * The dialog is not shown here; it is scheduled after CymetoGlobal.pddelay, so a fast reply
	 * cancels it before it ever appears.
	 */
	public void change_request() {

		try {

			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);

			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "forgotPassword.jsp";
			nhr.SetOptype("forgotPwd");
			nhr.execute(Url);

		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	/**
	 * A response ending in "IOEXP" is ignored entirely. An empty body, which doInBackground
	 * returns after a failure, makes JSONObject throw and lands in the catch. Status values other
	 * than "0" and "1" leave the screen open with no message.
	 */
	public void handle_forgotPassword(String response) {

		try {
			if (!response.endsWith("IOEXP")) {

				response = response.replace("aaaaaaaaaa", "\"");

				JSONObject obj = new JSONObject(response);
				String statuscode = obj.getString("status");

				if (statuscode.equals("0")) {
					CymetoGlobal.isForgot = true;
					ForgotPasswordActivity.this.finish();
				} else if (statuscode.equals("1")) {
					CymetoGlobal.displayMessage("Email id doesn't exit",
							context);
				}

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

	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * optype selects which headers doInBackground adds and which handler onPostExecute calls; only
	 * "forgotPwd" is handled.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		String optype = "";

		public void SetOptype(String optype) {
			this.optype = optype;
		}

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			// Stays "" if the request throws, so onPostExecute always receives a non-null string.
			String sResponse = "";

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if (optype.equals("forgotPwd")) {
					// The address and a token from CymetoGlobal.encryptService travel as headers,
					// not in the request body.
					httpPost.addHeader("emailId", requestEmailId);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("forgotPassword"));
				}
				HttpResponse response = httpClient.execute(httpPost);

				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);

				byte[] responseBody = outstream.toByteArray();
				// Decodes the bytes with the platform default charset.
				sResponse = new String(responseBody);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {

			// Removing the pending Runnable stops the dialog from appearing for a fast reply; the
			// dismiss below covers a dialog that is already showing.
			handler.removeCallbacks(progressRunnable);

			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);

			if (optype.equals("forgotPwd")) {
				handle_forgotPassword(result);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	};

}
