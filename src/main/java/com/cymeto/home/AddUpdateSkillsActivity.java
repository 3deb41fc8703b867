/*
 * Lets the user build their own skill list: it shows the chosen skills with a delete button on
 * each row and offers autocomplete from the full skill catalog. Both lists are static in
 * CymetoGlobal, and the adapters wrap those lists directly rather than copies. Each add, delete or
 * catalog fetch runs a NetworkHandler task. The task posts headers built from fields the UI thread
 * sets first, then passes the reply to the matching handle_ method. That method parses the JSON,
 * treats status "0" as success, updates the static lists and refreshes the adapters. Leaving with
 * back sends a broadcast so another component can refresh.
 */
package com.cymeto.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeto.aboutme.SkillsModal;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddUpdateSkillsActivity extends Activity{

	ListView list;
	MySimpleArrayAdapter adapter;
	TextView errorMessage;
	ImageView button;
	AutoCompleteTextView autoEdit;
	ArrayAdapter<String> autoEditAdapter;
	ListView profileList;
	Button skipButton;
	Context context;
	/**
	 * Holds the typed text only when it matches no catalog entry; it is sent as the extraSkills
	 * header, and its emptiness tells the server the skill came from the catalog.
	 */
	String extraSkillName="";
	/**
	 * Shared by add and delete: the catalog id of the skill being added, or the id of the row
	 * being deleted.
	 */
	String selectedSkillId = "";
	String skillId;
	String skillName="";
	/**
	 * deleteId is the row position that handle_deleteSkill removes once the server confirms.
	 */
	int listPosition,deleteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_skill);
		list = (ListView)findViewById(R.id.skillList);
		autoEdit = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
		errorMessage = (TextView)findViewById(R.id.skillErrorMessage);
		button = (ImageView)findViewById(R.id.searchSkill);
		context = this;
		// The lists are static in CymetoGlobal and outlive this activity, so the catalog is
		// fetched only while skillList is unset or still empty, as after a failed fetch.
		if(CymetoGlobal.skillsArray == null){
			CymetoGlobal.skillsArray = new ArrayList<SkillsModal>();
		}
		if(CymetoGlobal.skillList == null || CymetoGlobal.skillList.isEmpty()){
			CymetoGlobal.skillList = new ArrayList<SkillsModal>();
			getSkillSet();
		}
		if(CymetoGlobal.skillListString == null){
			CymetoGlobal.skillListString = new ArrayList<String>();
		}
		autoEditAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, CymetoGlobal.skillListString);
		adapter = new MySimpleArrayAdapter(context, CymetoGlobal.skillsArray);
		list.setAdapter(adapter);
		autoEdit.setAdapter(autoEditAdapter);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing all three first keeps an id left by an earlier delete from being sent
				// with this add. After the branch below, exactly one of selectedSkillId and
				// extraSkillName is non-empty.
				extraSkillName = "";
				selectedSkillId = "";
				skillName = "";
				String sample = autoEdit.getText().toString();
				// The probe model carries the typed text and an empty id, so whether it matches
				// depends on SkillsModal's equals. A skill already in the user's list is refused;
				// a catalog match sends its id; anything else is sent by name.
				int index = CymetoGlobal.skillsArray.indexOf(new SkillsModal(sample, ""));
				if(index == -1){
					int skillListIndex = CymetoGlobal.skillList.indexOf(new SkillsModal(sample, ""));
					if(skillListIndex == -1){
						// unknown skill: send it as an extra skill by name
						extraSkillName = sample;
						skillName = extraSkillName;
					}else{
						skillName = CymetoGlobal.skillList.get(skillListIndex).getSkillName();
						selectedSkillId = CymetoGlobal.skillList.get(skillListIndex).getSkillId();
					}
					addSkill();
				}else{
					CymetoGlobal.displayMessage("Skill Already exist", context);
					autoEdit.setText("");
				}
			}
		});
	}

	public class MySimpleArrayAdapter extends ArrayAdapter<SkillsModal> {
		private final Context context;
		private final ArrayList<SkillsModal> values;
		public MySimpleArrayAdapter(Context context,
				ArrayList<SkillsModal> values) {
			super(context, R.layout.skill_list_item, values);
			this.context = context;
			this.values = values;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The empty-list message follows the size of the backing list each time a row is
			// drawn.
			if(values.size()==0){
				errorMessage.setVisibility(View.VISIBLE);
			}else{
				errorMessage.setVisibility(View.GONE);
			}

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.skill_list_item, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.addSkillText);
			ImageView cancelSkill = (ImageView) rowView.findViewById(R.id.skillCancelImage);
			textView.setText(values.get(position).getSkillName());
			// The listener captures this row's position, which the dialog uses both to look up the
			// id and as the index to remove.
			cancelSkill.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callDeleteDialog(position);
				}
			});
			
			return rowView;
		}
	}

	/**
	 * The progress dialog is only scheduled here. onPostExecute removes the pending runnable, so a
	 * reply that arrives within pddelay never shows a dialog. addSkill and deleteSkill follow the
	 * same pattern.
	 */
	public void getSkillSet(){
		try {
			if(CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler sn = new NetworkHandler();
			sn.SetOptype("getSkill");
			String url = CymetoGlobal.URL+"getSkills.jsp";
			sn.execute(url);
		} catch (Exception e) {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	/**
	 * Depends on the click handler having set skillName and either selectedSkillId or
	 * extraSkillName, which the task reads on its background thread.
	 */
	public void addSkill(){
		try {
			if(CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler sn = new NetworkHandler();
			sn.SetOptype("addSkill");
			String url = CymetoGlobal.URL+"skill.jsp";
			sn.execute(url);
		} catch (Exception e) {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	/**
	 * Sends the delete request for selectedSkillId.
	 */
	public void deleteSkill(){
		try {
			if(CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler sn = new NetworkHandler();
			sn.SetOptype("deleteSkill");
			String url = CymetoGlobal.URL+"deleteskill.jsp";
			sn.execute(url);
		} catch (Exception e) {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	/**
	 * Entries are appended to the catalog, not replacing it. For example,
	 * {"status":"0","skill":[{"skillName":"Welding","skillId":"5"}]} adds
	 * SkillsModal("Welding","5") to skillList and "Welding" to skillListString. A non-zero status
	 * leaves both unchanged, and an empty or non-JSON reply throws into the catch below.
	 */
	public void handle_getSkill(String response){
		try{
			String sResponse;
			if(!response.endsWith("IOEXP")){
				// the server encodes double quotes with this marker
				sResponse = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(sResponse);
				if(jres.getString("status").equals("0")){
					JSONArray jarray = jres.getJSONArray("skill");
					for(int i=0; i<jarray.length(); i++){
						CymetoGlobal.skillList.add(new SkillsModal(jarray.optJSONObject(i).getString("skillName"),jarray.optJSONObject(i).getString("skillId")));
						CymetoGlobal.skillListString.add(jarray.optJSONObject(i).getString("skillName"));
					}
				} 
				if(CymetoGlobal.pd != null){
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd = null;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			if(CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	public void handle_addSkill(String response){
		try{
			String sResponse;
			if(!response.endsWith("IOEXP")){
				sResponse = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(sResponse);
				if(jres.getString("status").equals("0")){
					// A non-empty extraSkillId array means the server created a catalog entry for
					// the typed name. Each returned id is put at the front of the user's list and
					// also added to the catalog, so the next lookup finds it. With skillName
					// "Welding" and [{"extraSkillId":"41"}], SkillsModal("Welding","41") goes to
					// index 0 of skillsArray.
					if(sResponse.contains("extraSkillId") && (jres.getJSONArray("extraSkillId").length()) != 0){
						JSONArray extraSkillArray = jres.getJSONArray("extraSkillId");
						for(int i=0; i < extraSkillArray.length(); i++){
							CymetoGlobal.skillsArray.add(0,new SkillsModal(skillName, extraSkillArray.getJSONObject(i).getString("extraSkillId")));
							CymetoGlobal.skillList.add(new SkillsModal(skillName, extraSkillArray.getJSONObject(i).getString("extraSkillId")));
							CymetoGlobal.skillListString.add(skillName);
						}
					}else{
						// Inserting at index 0 keeps the newest skill at the top.
						CymetoGlobal.skillsArray.add(0,new SkillsModal(skillName,selectedSkillId));
					}
					adapter.notifyDataSetChanged();
					autoEditAdapter.notifyDataSetChanged();
					autoEdit.setText("");
				} else {
					CymetoGlobal.displayMessage("Fail to process..Please try again", context);
				}
				if(CymetoGlobal.pd != null){
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd = null;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			if(CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	public void handle_deleteSkill(String response){
		try{
			String sResponse;
			if(!response.endsWith("IOEXP")){
				sResponse = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(sResponse);
				if(jres.getString("status").equals("0")){
					// Removes by position, so skillsArray must not have been reordered between the
					// confirm click and this reply.
					CymetoGlobal.skillsArray.remove(deleteId);
					adapter.notifyDataSetChanged();
					autoEditAdapter.notifyDataSetChanged();
					autoEdit.setText("");
				} else {
					CymetoGlobal.displayMessage("Fail to process..Please try again", context);
				}
				if(CymetoGlobal.pd != null){
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd = null;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			if(CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	/**
	 * Created with the activity, so progressRunnable runs on the main thread, where the dialog can
	 * be shown.
	 */
	private Handler handler = new Handler();
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if(CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			CymetoGlobal.pd = ProgressDialog.show(AddUpdateSkillsActivity.this, null, "Waiting for server...");
			// A cancelled dialog only hides the wait; the request keeps running and its handler
			// still updates the lists.
			CymetoGlobal.pd.setCancelable(true);
		}
	};

	/**
	 * Each request needs a new instance, because an AsyncTask can be executed only once. optype
	 * picks both the headers sent and the handler that receives the reply.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {
		String optype="";
		public void SetOptype(String optype) {
			this.optype=optype;
		}
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String sResponse="";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				if(optype.equals("addSkill")){
					// All parameters travel as HTTP headers; the POST has no body.
					httpPost.addHeader("userId",StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("skills", selectedSkillId);
					if(extraSkillName!=null){
						// Double quotes in the typed name are swapped for the same marker the
						// handlers turn back into quotes.
						httpPost.addHeader("extraSkills", extraSkillName.replace("\"","aaaaaaaaaa"));
					}
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("skill"));
				}
				if(optype.equals("deleteSkill")){
					httpPost.addHeader("userId",StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("skills", selectedSkillId);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("deleteskill"));
				}
				if(optype.equals("getSkill")){
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("getSills"));
				}
				HttpResponse response= httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				// Decoded with the platform default charset.
				sResponse=new String(responseBody);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On any failure this is still "", which makes new JSONObject throw in the handler so
			// its catch dismisses the dialog.
			return sResponse;
		}
		@Override
		protected void onPostExecute(String result) {
			// Cancelling the delayed runnable before dismissing keeps a dialog from appearing
			// after the reply has arrived.
			handler.removeCallbacks(progressRunnable);
			if(CymetoGlobal.pd != null){
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);
			// An optype other than these three reaches no handler.
			if(optype.equals("getSkill")){
				handle_getSkill(result);
			}
			if(optype.equals("addSkill")){
				handle_addSkill(result);
			}
			if(optype.equals("deleteSkill")){
				handle_deleteSkill(result);
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * setCancelable(false) below forces an explicit Yes or No.
	 */
	public void callDeleteDialog(final int position){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// set title
		alertDialogBuilder.setTitle("Skill Delete");
		// set dialog message
		alertDialogBuilder
		.setMessage("Do you want to Delete!!!")
		.setCancelable(false)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Both fields must be set before deleteSkill, because the task reads them when it
				// runs.
				deleteId = position;
				selectedSkillId = CymetoGlobal.skillsArray.get(position).getSkillId();
				deleteSkill();
				dialog.cancel();
			}
		})
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending dialog so it cannot be shown for an activity that is gone.
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Other components can refresh their skill views on this broadcast before the activity
		// finishes.
		Intent intent = new Intent("com.cymeto.updateskill");
		sendBroadcast(intent);
		finish();
	}
}
