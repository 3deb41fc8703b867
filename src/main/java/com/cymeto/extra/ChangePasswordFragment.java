/*
 * Shows a form with three password fields, checks them when the button is pressed, and posts the
 * new password to the server in the background. The click handler calls changePassword, which
 * validates the fields and then calls changePwd_request. That method schedules a delayed "waiting"
 * dialog on the handler and starts a NetworkHandler task. When the task finishes on the main
 * thread, it cancels the pending dialog and passes the response body to handle_changePassword,
 * which parses a JSON status and shows a message. The progress dialog lives in the shared
 * CymetoGlobal.pd field, so each step dismisses whatever dialog is stored there before showing a
 * new one or leaving.
 */
package com.cymeto.extra;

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

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
	EditText currentPwdEdit;
	EditText newPwdEdit;
	EditText reEnterPwdEdit;
	Context context;
	/**
	 * Filled from the fields in changePassword. The background task reads newPwd later, so it must
	 * be set before the task is executed.
	 */
	String currentPwd,newPwd,reEnterPwd;
	Button changeButtton;
	/**
	 * Created while the fragment is built on the main thread, so progressRunnable runs there and
	 * can be removed again from onPostExecute.
	 */
	private Handler handler = new Handler();

	/**
	 * Posted after a delay by changePwd_request, so a reply that arrives before the delay ends
	 * never shows a dialog; onPostExecute removes it from the queue.
	 */
	Runnable progressRunnable = new Runnable() {
		public void run() {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			// Replaces any dialog already in the shared field, so only the newest one stays
			// reachable for later dismissal.
			CymetoGlobal.pd = ProgressDialog.show(getActivity(), null,
					"Waiting for server...");
			// Back can close the dialog, but the request keeps running and its result is still
			// handled.
			CymetoGlobal.pd.setCancelable(true);

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.change_password, container, false);
		// A clickable root consumes touches on its empty areas, so they do not fall through to
		// views behind this fragment.
		view.setClickable(true);
		context = getActivity();
		currentPwdEdit = (EditText)view.findViewById(R.id.currentPwd);
		newPwdEdit = (EditText)view.findViewById(R.id.newPwd);
		reEnterPwdEdit = (EditText)view.findViewById(R.id.confirmPwd);
		changeButtton = (Button)view.findViewById(R.id.changePwdButton);
		changeButtton.setOnClickListener(this);
		
		
		return view;
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.changePwdButton:
			changePassword();
			break;
		}
	}
	/**
	 * Checks in a fixed order: current, new, re-entered, then whether the two new entries are
	 * equal. It stops at the first failure, marks only that field with an error and red hint, and
	 * clears the marks on the other two. For example, "abc" and "abd" give "Password didn't match"
	 * on the confirm field. The request is sent only when all checks pass.
	 */
	public void changePassword()
	{
		
		    currentPwd = currentPwdEdit.getText().toString();
			newPwd = newPwdEdit.getText().toString();
			reEnterPwd = reEnterPwdEdit.getText().toString();

			// A blank field gives the empty string here, and that is the case this check catches.
			if (currentPwd == null || currentPwd.equals("")) {
				
				currentPwdEdit.setError("Please enter current password"); 
				currentPwdEdit.setHintTextColor(Color.RED);
				
				newPwdEdit.setError(null); 
				newPwdEdit.setHintTextColor(null);
				
				reEnterPwdEdit.setError(null); 
				reEnterPwdEdit.setHintTextColor(null);

				return;
			}

			if (newPwd == null || newPwd.equals("")) 
			{
				
				currentPwdEdit.setError(null); 
				currentPwdEdit.setHintTextColor(null);
				
				newPwdEdit.setError("Please enter new password"); 
				newPwdEdit.setHintTextColor(Color.RED);
				
				reEnterPwdEdit.setError(null); 
				reEnterPwdEdit.setHintTextColor(null);

				return;
			}

			if (reEnterPwd == null || reEnterPwd.equals("")) 
			{
				currentPwdEdit.setError(null); 
				currentPwdEdit.setHintTextColor(null);
				
				// The confirm field reuses the new-password message because it asks for the same
				// value.
				reEnterPwdEdit.setError("Please enter new password"); 
				reEnterPwdEdit.setHintTextColor(Color.RED);
				
				newPwdEdit.setError(null); 
				newPwdEdit.setHintTextColor(null);

				return;
			}

			// Exact, case-sensitive comparison with no trimming, so "abc " and "abc" do not match.
			if (!newPwd.equals(reEnterPwd)) {
				
				currentPwdEdit.setError(null); 
				currentPwdEdit.setHintTextColor(null);
				
				reEnterPwdEdit.setError("Password didn't match"); 
				reEnterPwdEdit.setHintTextColor(Color.RED);
				
				newPwdEdit.setError(null); 
				newPwdEdit.setHintTextColor(null);
				
				return;
			} 
			else {
				
				currentPwdEdit.setError(null); 
				currentPwdEdit.setHintTextColor(null);
				
				reEnterPwdEdit.setError(null); 
				reEnterPwdEdit.setHintTextColor(null);
				
				newPwdEdit.setError(null); 
				newPwdEdit.setHintTextColor(null);

				changePwd_request();
			}
	
	}
	public void changePwd_request()
	{
		try 
		{

			if (CymetoGlobal.pd != null) 
			{
				CymetoGlobal.pd.dismiss();
			}

			// The delay is CymetoGlobal.pddelay milliseconds, the unit postDelayed uses.
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);

			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("changePwd");
			String Url = CymetoGlobal.URL+ "updateProfile.jsp";
			// The URL arrives as params[0] in doInBackground.
			nhr.execute(Url);
		} 
		catch (Exception e) 
		{
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	
	}
	/**
	 * A body ending in "IOEXP" returns early with no message and leaves the dialog as it is.
	 * Status "0" shows success, "1" shows a retry message, and any other status shows nothing. An
	 * empty or unparsable body lands in the catch, which only dismisses the dialog.
	 */
	public void handle_changePassword(String response) 
	{

		try 
		{
			if (response.endsWith("IOEXP")) 
			{
				return;
			}
			// Every marker becomes a double quote before parsing. For example,
			// {aaaaaaaaaastatusaaaaaaaaaa:aaaaaaaaaa0aaaaaaaaaa} becomes {"status":"0"}.
			String s = response.replace("aaaaaaaaaa","\"");

			JSONObject json = new JSONObject(s);
			String statuscode = json.getString("status");
			if (statuscode.equals("0")) 
			{
				CymetoGlobal.displayMessage("Password Change Successfully",context);
				
			} 
			else if (statuscode.equals("1")) 
			{
				CymetoGlobal.displayMessage("Unable to process.Please try again",context);
			}
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
		catch (Exception ex) 
		{
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}

	}
	/**
	 * Non-static inner task, so it reads newPwd, context and handler from the enclosing fragment.
	 * optype chooses both the request headers and which handler gets the result.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> 
	{
		String optype = "";

		public void SetOptype(String optype) {
			this.optype = optype;
		}

		@Override
		protected String doInBackground(String... params) 
		{

			String url = params[0];
			String sResponse = "";
			try 
			{
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				
				// Credentials travel as request headers, not in a body. Any other optype posts
				// with no headers at all.
				if (optype.equals("changePwd")) 
				{                                                                                  
					httpPost.addHeader("userId",StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("password",CymetoGlobal.encrypt(newPwd));
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("updateProfile"));
				}
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				// The whole body is buffered in memory and decoded with the platform default
				// charset.
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);
			} 
			catch (Exception e)
			{
				// After any failure, the empty string set above is returned, so
				// handle_changePassword only dismisses the dialog.
				e.printStackTrace();
			}

			return sResponse;
		}

		/**
		 * Runs on the main thread, so it can touch the handler and the dialog.
		 */
		protected void onPostExecute(String result) {
			// the server has answered, so the pending "waiting" dialog must not appear
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				// Clearing the field stops later null checks from dismissing an already dismissed
				// dialog.
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);

			if (optype.equals("changePwd"))
				handle_changePassword(result);

		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

}
