/*
 * Lets the user edit their stored contact details and sends them to the server. onCreateView fills
 * the form from StoredValue preferences. The save button runs updateContactDetails, which copies
 * the fields into instance strings and, if a name is present, starts a NetworkHandler task. The
 * task sends those strings as HTTP headers, and onPostExecute passes the reply to
 * handle_updateContact on the UI thread, which saves the values to preferences only when the
 * server reports status "0". waitRunnable shows a shared progress dialog, CymetoGlobal.pd, after a
 * delay, and onPostExecute dismisses it when the reply arrives.
 */
package com.cymeto.aboutme;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AddUpdateContact  extends Fragment implements View.OnClickListener{

	Context context;
	/**
	 * These hold a snapshot of the form taken in updateContactDetails. The background task reads
	 * them, and handle_updateContact later saves them, so they must be set before the task starts.
	 */
	String name,mobile,city,country,latitude,longitude;
	EditText nameEdit,mobileEdit,cityEdit,countryEdit,latEdit,longEdit;
	Button saveContact; CheckBox defaultLocationCheck;
	/**
	 * Used to delay waitRunnable, so the progress dialog appears only if the request takes longer
	 * than CymetoGlobal.pddelay.
	 */
	private Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view =inflater.inflate(R.layout.update_contact, container, false);
		context = getActivity();
		
		nameEdit = (EditText)view.findViewById(R.id.update_name);
		mobileEdit = (EditText)view.findViewById(R.id.update_mobile);
		cityEdit = (EditText)view.findViewById(R.id.update_city);
		countryEdit = (EditText)view.findViewById(R.id.update_country);
		longEdit = (EditText)view.findViewById(R.id.update_longtude);
		latEdit = (EditText)view.findViewById(R.id.update_latitude);
		
		saveContact = (Button)view.findViewById(R.id.update_profile_btn);
		defaultLocationCheck = (CheckBox)view.findViewById(R.id.update_current_city_check);
		
		saveContact.setOnClickListener(this);
		
		// Each field is filled only when its preference exists, so a missing value leaves the
		// layout's own text or hint.
		if(StoredValue.getMyStringPref(context, StoredValue.NAME) != null) {
			nameEdit.setText(StoredValue.getMyStringPref(context, StoredValue.NAME));
		}
		
		if(StoredValue.getMyStringPref(context, StoredValue.MSISDN) != null) {
			mobileEdit.setText(StoredValue.getMyStringPref(context, StoredValue.MSISDN));
		}
		
		if(StoredValue.getMyStringPref(context, StoredValue.CITY) != null) {
			cityEdit.setText(StoredValue.getMyStringPref(context, StoredValue.CITY));
		}
		
		if(StoredValue.getMyStringPref(context, StoredValue.COUNTRY) != null) {
			countryEdit.setText(StoredValue.getMyStringPref(context, StoredValue.COUNTRY));
		}
		
		if(StoredValue.getMyStringPref(context, StoredValue.LONGITUDE) != null) {
			longEdit.setText(StoredValue.getMyStringPref(context, StoredValue.LONGITUDE));
		}
		
		if(StoredValue.getMyStringPref(context, StoredValue.LATITUDE) != null) {
			latEdit.setText(StoredValue.getMyStringPref(context, StoredValue.LATITUDE));
		}
		
		return view;
	}
	
	@Override
	public void onDestroy()
	{
		// Removing the pending runnable stops it from opening a dialog through getActivity() after
		// the fragment is destroyed.
		handler.removeCallbacks(waitRunnable);
		super.onDestroy();
	}
	
	public void onClick(View v) 
	{
		switch(v.getId()){
		case R.id.update_profile_btn :
			updateContactDetails();
			break;
		}
	}

	public void updateContactDetails(){
		name = nameEdit.getText().toString();
		mobile = mobileEdit.getText().toString();
		city = cityEdit.getText().toString();
		country = countryEdit.getText().toString();
		longitude = longEdit.getText().toString();
		latitude = latEdit.getText().toString();
		
		
		// An empty name blocks the request and marks the field, and a later save with a name
		// clears the error and the red hint.
		if((name == null) ||(name.equals(""))){	
			nameEdit.setError("Please Enter Name");
			nameEdit.setHintTextColor(Color.RED);
		}else {
			nameEdit.setError(null);
			nameEdit.setHintTextColor(null);
			update_request();
		}
	}
	
  public void update_request()
  {
	  try{
		// Any dialog left from an earlier request is closed before the delayed one is scheduled.
		if(CymetoGlobal.pd!=null) {
	        CymetoGlobal.pd.dismiss();
	    }
	  	handler.postDelayed(waitRunnable, CymetoGlobal.pddelay);
	  	 
	  NetworkHandler nhr=new NetworkHandler();
     
	  // The optype decides which headers doInBackground adds and which handler onPostExecute
	  // calls. "updateContact" is the only value set here.
	  nhr.SetOptype("updateContact");	  
	  String Url=CymetoGlobal.URL+"updateProfile.jsp";
	  nhr.execute(Url);
	  } catch(Exception e) {
		  if(CymetoGlobal.pd!=null) {
		        CymetoGlobal.pd.dismiss();
		    }
	  } 
  }
  
  Runnable waitRunnable = new Runnable() {
		
		public void run() 
		{
			if(CymetoGlobal.pd!=null) {
		        CymetoGlobal.pd.dismiss();
		    }
			// The dialog is cancelable so the user can dismiss it while waiting. onPostExecute
			// still dismisses it and clears the field.
			CymetoGlobal.pd = ProgressDialog.show(getActivity(), null, "Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
			
		}
  };
  
  public void handle_updateContact(String response)
  {
	  try{
		  
	      // A reply ending in "IOEXP" shows no message. The dialog was already closed in
	      // onPostExecute.
	      if(response.endsWith("IOEXP"))
	      {
	    	  // server-side IO error: nothing is shown
	      }
	      else
	      {
	    	// This reverses the quote substitution made when sending, so a quote in a value the
	    	// server returns is restored before JSON parsing.
	    	response=response.replace("aaaaaaaaaa","\"");
	        JSONObject jobj=new JSONObject(response);
	        String statuscode=jobj.getString("status");
	   
	        // Preferences change only on "0", so the form reloads the last accepted values. A
	        // status other than "0" or "1" shows nothing.
	        if(statuscode.equals("0")) 
	        {
	        	StoredValue.setMyStringPref(context, StoredValue.NAME, name);
				StoredValue.setMyStringPref(context, StoredValue.MSISDN, mobile);
				StoredValue.setMyStringPref(context, StoredValue.CITY, city);
				StoredValue.setMyStringPref(context, StoredValue.COUNTRY, country);
				StoredValue.setMyStringPref(context, StoredValue.LONGITUDE, longitude);
				StoredValue.setMyStringPref(context, StoredValue.LATITUDE, latitude);
				
	        	CymetoGlobal.displayMessage("Successfully Updated",context);
	        }
	        else if(statuscode.equals("1"))
	        {
	        	CymetoGlobal.displayMessage("Unable to process.Please try again", context);
	        	if(CymetoGlobal.pd!=null) {
			        CymetoGlobal.pd.dismiss();
			 }
	        }
	      }
	    }
	    catch(Exception e)
	    {
	    	// An empty reply from a failed request, malformed JSON or a missing "status" key all
	    	// end up here and show the retry message.
	    	if(CymetoGlobal.pd!=null)	{
		        CymetoGlobal.pd.dismiss();
		    }
	    	CymetoGlobal.displayMessage("Unable to process.Please try again", context);
			return;
	    } 
  }
  
  public class NetworkHandler extends AsyncTask<String, Integer, String>
	{
		String optype="";	
		public void SetOptype(String optype)
		{
		    this.optype=optype;
		}
		
	    @Override
	    protected String doInBackground(String... params) 
	    {
		    // Only the first URL argument is used.
		    String url = params[0];
		    String sResponse = "";
		    try
		    {
		      HttpClient httpClient = new DefaultHttpClient();
		      HttpPost httpPost = new HttpPost(url);
		      // All data goes in request headers, not a body. Double quotes in city, country and
		      // name are replaced with a marker string, which handle_updateContact reverses on the
		      // reply.
		      if(optype.equals("updateContact")) {
		    	  
		    	  httpPost.addHeader("userId",StoredValue.getMyStringPref(context, StoredValue.USERID));
		    	  httpPost.addHeader("latitude", latitude);
				  httpPost.addHeader("longitude", longitude);
				  if(city != null) {
					  httpPost.addHeader("city", city.replace("\"", "aaaaaaaaaa"));
				  }
				  if(country != null) {
					  httpPost.addHeader("country", country.replace("\"", "aaaaaaaaaa"));
				  }
				  httpPost.addHeader("name", name.replace("\"", "aaaaaaaaaa"));
				  httpPost.addHeader("mobno", mobile);
				  // The authToken header comes from CymetoGlobal.encryptService applied to the
				  // operation name.
				  httpPost.addHeader("authToken", CymetoGlobal.encryptService("updateProfile"));
				  	  
		      }
		      HttpResponse response = httpClient.execute(httpPost);
		      ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		      response.getEntity().writeTo(outstream);
		      byte[] responseBody = outstream.toByteArray();
		      // The bytes are decoded with the platform default charset. If any step above throws,
		      // sResponse stays empty, and handle_updateContact then fails to parse it.
		      sResponse = new String(responseBody);
		    }
		    catch (Exception e) 
		    {
		      e.printStackTrace();
		    }
		    
		    return sResponse;
	    }
	  
	    @Override
		protected void onPostExecute(String result) 
		{
			// This runs on the UI thread. Cancelling the runnable and setting pd to null mean a
			// fast reply never shows a dialog and the next request starts with none open.
			handler.removeCallbacks(waitRunnable);
			if(CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd=null;
			}
			super.onPostExecute(result);
			
			if(optype.equals("updateContact"))
				handle_updateContact(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
   	}
  
}
