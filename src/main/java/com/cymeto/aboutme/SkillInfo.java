/*
 * Lists the skills held in the shared CymetoGlobal.skillsArray and deletes one on the server after
 * the user confirms. A row's delete icon opens callDeleteDialog, which records the row index and
 * skill id before deleteSkill starts a NetworkHandler task. The task posts the request off the
 * main thread, and onPostExecute hands the reply to handle_deleteSkill, which drops the row from
 * the shared list on success. A "Waiting for server..." dialog appears only if the reply is slow.
 * A receiver registered in onCreateView and unregistered in onDestroyView redraws the list
 * whenever an UPDATE_SKILL broadcast arrives.
 */
package com.cymeto.aboutme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.home.AddUpdateSkillsActivity;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Fragment that lists the shared CymetoGlobal.skillsArray, opens the skill editor from the edit
 * icon and can delete a skill through a confirm dialog.
 */
public class SkillInfo extends Fragment implements View.OnClickListener{



	ListView list;
	ArrayAdapter<String> autoEditAdapter;
	/**
	 * Index in skillsArray that is removed when the server reports success; set in
	 * callDeleteDialog.
	 */
	int deleteId;
	/**
	 * Broadcast action that makes ReceiverUpdateSkill redraw the list from skillsArray.
	 */
	public static final String UPDATE_SKILL = "com.cymeto.updateskill";
	ListView profileList;
	MySimpleArrayAdapter adapter;
	Context context;
	Button skipButton;
	ImageView editSkillImage;
	TextView errorMessage;
	FragmentManager fm;
	String extraSkillName="";
	/**
	 * Skill id that doInBackground sends as the "skills" header.
	 */
	String selectedSkillId = "";
	String skillName = "";
	private ReceiverUpdateSkill recSkill = null;
	String skillId;
	int position1;
	/**
	 * Created on the thread that builds the fragment, so progressRunnable runs there and can show
	 * a dialog.
	 */
	private Handler handler=new Handler(); 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.skill_info, container, false);
		context = getActivity();
		// Each onCreateView registers a new receiver and onDestroyView unregisters it, so the two
		// calls must stay paired.
		recSkill = new ReceiverUpdateSkill();
		context.registerReceiver(recSkill,
		  new IntentFilter(UPDATE_SKILL));
		
		list = (ListView)v.findViewById(R.id.skillList);
		errorMessage = (TextView)v.findViewById(R.id.skillErrorMessage);
		editSkillImage = (ImageView) v.findViewById(R.id.skill_info_edit);

		context = getActivity();

		// Creating empty lists here means the adapter below always wraps a real list object.
		if (CymetoGlobal.skillsArray == null) {
			CymetoGlobal.skillsArray = new ArrayList<SkillsModal>();
		}

		if (CymetoGlobal.skillListString == null) {
			CymetoGlobal.skillListString = new ArrayList<String>();
		}
		// The adapter holds the same list object as CymetoGlobal.skillsArray, so edits made
		// elsewhere appear after notifyDataSetChanged without a new adapter.
		adapter = new MySimpleArrayAdapter(context, CymetoGlobal.skillsArray);
		list.setAdapter(adapter);

		editSkillImage.setOnClickListener(this);

		return v;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the receiver registered in onCreateView.
		context.unregisterReceiver(recSkill);
	}

	public void deleteSkill() { 
		  String Url; 
		  try {
			  // Dismisses a dialog left over from an earlier request before a new one can be
			  // shown.
			  if (CymetoGlobal.pd != null) {
					CymetoGlobal.pd.dismiss();}
			  // The wait dialog appears only if the server has not answered within
			  // CymetoGlobal.pddelay. onPostExecute removes progressRunnable so it does not appear
			  // late.
			  handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
		   NetworkHandler nhr = new NetworkHandler(); 
		   // The optype picks the headers in doInBackground and the handler in onPostExecute.
		   nhr.SetOptype("deleteSkill"); 
		   Url = CymetoGlobal.URL+"deleteskill.jsp";
		   nhr.execute(new String[] { Url });  
		  }
		  catch (Exception e) { 
		   if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		  }
		 }
	public void handle_deleteSkill(String response) { 
		  try { 
		   // A failed request returns "", which does not end in IOEXP, so new JSONObject("")
		   // throws and the catch block runs.
		   if (!response.endsWith("IOEXP")){   
		    // The server sends quotes as a placeholder sequence
		    String s = response.replace("aaaaaaaaaa", "\"");
		    
		   
			JSONObject jobj = new JSONObject(s);
			String status = jobj.getString("status");
			
			// Status "0" counts as success: with deleteId 2 the third row is removed and the later
			// rows move up one place.
			if (status.equals("0")) { {
				CymetoGlobal.skillsArray.remove(deleteId);
				adapter.notifyDataSetChanged();
				autoEditAdapter.notifyDataSetChanged();
			}} else { 
			 CymetoGlobal.displayMessage("Fail to process..Please try again", context);
			}
		    if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd=null;}
			  } }
		   catch (Exception ex) { 
		    ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();}
			
		   }
		  }
	/**
	 * The row position equals the skillsArray index because the adapter wraps that list.
	 */
	public void callDeleteDialog(final int position) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set title
		alertDialogBuilder.setTitle("Skill Delete");

		// set dialog message
		alertDialogBuilder.setMessage("Do you want to Delete!!!")
				.setCancelable(false)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Both fields must be set before deleteSkill. doInBackground reads
						// selectedSkillId for the "skills" header.
						deleteId = position;
						selectedSkillId = CymetoGlobal.skillsArray.get(position).getSkillId();
						deleteSkill();
						dialog.cancel();
						
					}
				})
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// close the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	/**
	 * Runs a single HTTP POST in the background and passes the response text back on the main
	 * thread.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {
		String optype = "";

		public void SetOptype(String optype) {
			this.optype = optype;
		}

		@Override
		protected String doInBackground(String... param) {
			String Url = param[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Url);

				// Only the delete operation adds data, and it goes in headers rather than a
				// request body.
				if (optype.equals("deleteSkill")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("skills", selectedSkillId);
					httpPost.addHeader("authToken", CymetoGlobal.encryptService("deleteskill"));
					
				}
				HttpResponse response = httpClient.execute(httpPost);
				// response data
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

		protected void onPostExecute(String result) {
			// Cancels the dialog if it has not appeared yet. If it has already appeared, pd is set
			// and is dismissed just below.
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			CymetoGlobal.pd=null;}
			super.onPostExecute(result);

			if (optype.equals("deleteSkill")) {
				handle_deleteSkill(result);
			}
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		};
	}
	/**
	 * Posted with a delay by deleteSkill and removed in onPostExecute, so the dialog appears only
	 * for slow replies.
	 */
	Runnable progressRunnable = new Runnable() {         
	    public void run() {

	        // shows the waiting dialog once the delay has passed
	    	 
	    	if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();}
	    	CymetoGlobal.pd = ProgressDialog.show(getActivity(), null, "Waiting for server...");
			// Cancelable, so back dismisses the dialog while the request keeps running.
			CymetoGlobal.pd.setCancelable(true);
	    }
	};




	public class MySimpleArrayAdapter extends ArrayAdapter<SkillsModal> {
		private final Context context;
		private final ArrayList<SkillsModal> values;

		public MySimpleArrayAdapter(Context context, ArrayList<SkillsModal> values) {
			super(context, R.layout.skill_list_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The empty-list message is toggled each time a row is drawn.
			if(values.size()==0){errorMessage.setVisibility(View.VISIBLE);}else{errorMessage.setVisibility(View.GONE);}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is never reused.
			View rowView = inflater.inflate(R.layout.skill_list_item, parent, false);
			TextView txt=(TextView)rowView.findViewById(R.id.addSkillText);
			ImageView cancelSkill=(ImageView)rowView.findViewById(R.id.skillCancelImage);
			// The delete icon starts hidden, so its listener below fires only if the icon is made
			// visible.
			cancelSkill.setVisibility(View.GONE);
			txt.setText(values.get(position).getSkillName());
			cancelSkill.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callDeleteDialog(position);

				}
			});
		return rowView;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the edit icon is handled. It opens the skill editor screen.
		switch(v.getId())
		{
		case R.id.skill_info_edit:
		Intent in=new Intent();
		in.setClass(context, AddUpdateSkillsActivity.class);
		startActivity(in);
		break;

		}

	}


	class ReceiverUpdateSkill extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Redraws from the shared skillsArray, which the adapter already wraps.
			adapter.notifyDataSetChanged();
		}
	}
}
