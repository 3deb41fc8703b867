/*
 * Provides a form that edits the stored name, mobile number, city and country and sends them to
 * the server's updateProfile.jsp. The fields are prefilled from StoredValue. The Update button
 * checks that a name was entered, copies the form into fields and starts a NetworkHandler. A
 * progress dialog, shared through CymetoGlobal.pd, appears only if the reply is slow. When the
 * reply comes back, onPostExecute cancels or closes that dialog and hands the text to
 * handle_updateContact. That method saves the values locally and closes the screen only when the
 * server reports status "0".
 */
package com.cymeto.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AddUpdateContactActivity extends FragmentActivity implements View.OnClickListener{
	EditText mobileEdit,nameEdit,cityEdit,countryEdit,longEdit,latEdit;
	/**
	 * Posts the delayed progress dialog on the main thread so that it can later be withdrawn by
	 * its runnable.
	 */
	private Handler handler = new Handler();
	Context context;
	/**
	 * Set by updateContactDetails, then read by the background request and by
	 * handle_updateContact, so they must be filled before update_request runs.
	 */
	String name,mobile,city,country,longitude,latitude;
	CheckBox defaultLocationCheck;
	Button saveContact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_contact);
		context=this;
		nameEdit=(EditText)findViewById(R.id.update_name);
		mobileEdit=(EditText)findViewById(R.id.update_mobile);
		cityEdit=(EditText)findViewById(R.id.update_city);
		countryEdit=(EditText)findViewById(R.id.update_country);
		longEdit=(EditText)findViewById(R.id.update_longtude);
		latEdit=(EditText)findViewById(R.id.update_latitude);
		saveContact=(Button)findViewById(R.id.update_profile_btn);
		defaultLocationCheck=(CheckBox)findViewById(R.id.update_current_city_check);
		// Latitude, longitude and the location checkbox stay hidden, but the hidden fields are
		// still read and their text is sent and saved with the rest.
		longEdit.setVisibility(View.GONE);
		latEdit.setVisibility(View.GONE);
		defaultLocationCheck.setVisibility(View.GONE);
		saveContact.setText("Update");
		saveContact.setOnClickListener(this);
		
		// Each field is filled only when its stored value exists and is not "NA" in any case;
		// otherwise the layout's own text stays.
		if (StoredValue.getMyStringPref(context, StoredValue.NAME) != null && !StoredValue.getMyStringPref(context, StoredValue.NAME).equalsIgnoreCase("NA")) {
			nameEdit.setText(StoredValue.getMyStringPref(context, StoredValue.NAME));
		} 
		if (StoredValue.getMyStringPref(context, StoredValue.MSISDN) != null && !StoredValue.getMyStringPref(context, StoredValue.MSISDN).equalsIgnoreCase("NA")) {
			mobileEdit.setText(StoredValue.getMyStringPref(context, StoredValue.MSISDN));
		} 
		if (StoredValue.getMyStringPref(context, StoredValue.CITY) != null&& !StoredValue.getMyStringPref(context, StoredValue.CITY).equalsIgnoreCase("NA")) {
			cityEdit.setText(StoredValue.getMyStringPref(context, StoredValue.CITY));
		} 
		
		if (StoredValue.getMyStringPref(context, StoredValue.COUNTRY) != null&& !StoredValue.getMyStringPref(context, StoredValue.COUNTRY).equalsIgnoreCase("NA")) {
			countryEdit.setText(StoredValue.getMyStringPref(context, StoredValue.COUNTRY));
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_profile_btn:
			    updateContactDetails();
			break;
		default:
			break;
		}
	}
	public void updateContactDetails() {
		name=nameEdit.getText().toString();
		mobile=mobileEdit.getText().toString();
		city=cityEdit.getText().toString();
		country=countryEdit.getText().toString();
		longitude=longEdit.getText().toString();
		latitude=latEdit.getText().toString();
		// Only the name is required; an empty name marks the field red and no request is sent,
		// while other fields may be empty.
		if (name != null && (!name.equals(""))) {
				nameEdit.setError(null);
				nameEdit.setHintTextColor(null);

			} else {
				nameEdit.setError("Please Enter Name");
				nameEdit.setHintTextColor(Color.RED);
				return;
			}
			update_request();
	} 
	/**
	 * Shows the shared progress dialog, first dismissing any earlier one so only one is open;
	 * cancelling it does not stop the request.
	 */
	Runnable progressRunnable = new Runnable() {
		public void run() {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			CymetoGlobal.pd = ProgressDialog.show(AddUpdateContactActivity.this,
					null, "Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};
	public void update_request() {
		try {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			
			// The dialog appears only if the reply takes longer than CymetoGlobal.pddelay;
			// onPostExecute removes this runnable, so a fast reply never shows it.
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("updateContact");
			String Url = CymetoGlobal.URL + "updateProfile.jsp";
			nhr.execute(Url);
		} catch (Exception e) {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}
	/**
	 * Status "0" stores all six values, broadcasts the change and closes the screen; status "1"
	 * shows a retry message; any other status does nothing more. A reply ending in "IOEXP" is
	 * ignored. Non-JSON text, such as the empty string returned after a failed request, lands in
	 * the catch and shows the retry message.
	 */
	public void handle_updateContact(String response) {
		String statuscode = "1";
		try {
			if (!response.endsWith("IOEXP")) {
				// Turns each occurrence of the token that stands in for double quotes back into a
				// quote before parsing.
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject json = new JSONObject(s);
				statuscode = json.getString("status");
				if (statuscode.equals("0")) {
					StoredValue.setMyStringPref(context, StoredValue.NAME,name);
					StoredValue.setMyStringPref(context, StoredValue.MSISDN,mobile);
					StoredValue.setMyStringPref(context, StoredValue.CITY, city);
					StoredValue.setMyStringPref(context, StoredValue.COUNTRY, country);
				    StoredValue.setMyStringPref(context, StoredValue.LONGITUDE, longitude);
				    StoredValue.setMyStringPref(context, StoredValue.LATITUDE, latitude);
				    Toast.makeText(context, "Successfully update",Toast.LENGTH_SHORT).show();
				    sendBroadcast(new Intent("com.cymeto.updatecontact"));
							finish();
				} else if (statuscode.equals("1")) {
					CymetoGlobal.displayMessage(
							"Unable to process.Please try again", context);
					if (CymetoGlobal.pd != null)
						CymetoGlobal.pd.dismiss();
				} 
			} 
		} catch (Exception e) {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			CymetoGlobal.displayMessage(
					"Unable to process.Please try again", context);
		}
	}
	
	/**
	 * Runs one POST per execute; optype picks which headers are added and which handler gets the
	 * reply, so it must be set before execute.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		String optype = "";

		public void SetOptype(String op) {
			optype = op;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
			    // All form values travel as HTTP headers, not a body; double quotes in city,
			    // country and name are replaced by the same token the reply is decoded with.
			    if (optype.equals("updateContact")){
					httpPost.addHeader("userId", (StoredValue.getMyStringPref(context, StoredValue.USERID)));
					httpPost.addHeader("latitude", (latitude));
					httpPost.addHeader("longitude", (longitude));
				    if (city != null)
						httpPost.addHeader("city", city.replace("\"", "aaaaaaaaaa"));
					if (country != null)
						httpPost.addHeader("country", (country.replace("\"","aaaaaaaaaa")));
					httpPost.addHeader("name", name.replace("\"", "aaaaaaaaaa"));
					httpPost.addHeader("mobno", (mobile));
					httpPost.addHeader("authToken", CymetoGlobal.encryptService("updateProfile"));
			    }
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				// Any failure leaves sResponse empty, which handle_updateContact then fails to
				// parse.
				sResponse = new String(responseBody);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread: cancels the pending dialog, dismisses and clears the shared
			// one, then dispatches by optype.
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);
			if (optype.equals("updateContact"))
				handle_updateContact(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	@Override
	protected void onDestroy() {
		// Keeps a pending dialog from being shown after the activity is gone.
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}
	@Override
    public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
