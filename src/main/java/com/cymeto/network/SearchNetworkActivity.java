/*
 * Screen where the user types a name to search the network and sees the matches through a
 * ProfileListAdapter. Each text change with more than two characters calls search_request, which
 * schedules a delayed progress dialog and runs NetworkHandler to fetch the results URL in the
 * background. onPostExecute cancels the dialog, empties the shared profileList and hands the body
 * to handle_search, which parses the JSON and refills the list. Tapping a row opens the profile
 * screen for that user.
 */
package com.cymeto.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymeto.helper.HTTPRequest;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchNetworkActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{

	EditText searchNetwork;
	ListView listView;
	ProfileListAdapter adapter;
	String query;
	/**
	 * Shared with the adapter as the same list object, so clearing or adding here changes what the
	 * list view shows after notifyDataSetChanged.
	 */
	ArrayList<SearchProfileModal> profileList =new ArrayList<SearchProfileModal>();
	Context context=this;
	ProgressBar progressBar;
	TextView errorMessage;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 getSupportActionBar().setIcon(R.drawable.ic_action_previous_item);
		setContentView(R.layout.newtork_search_main);
		searchNetwork=(EditText)findViewById(R.id.searchNetworkEdit);
		errorMessage=(TextView)findViewById(R.id.errorMessage);
		progressBar=(ProgressBar)findViewById(R.id.searchProgressBar);
		listView=(ListView)findViewById(R.id.networkSearchList);
		// The list is empty at this point, so the no-results message shows until a search returns
		// results.
		if(profileList.size()==0){
			errorMessage.setVisibility(View.VISIBLE);
		}
		searchNetwork.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Searches start at three characters: typing "ann" sends a request, "an" does not,
				// and each further keystroke sends another.
				if(searchNetwork.getText().toString().length()>2){
				query = searchNetwork.getText().toString();
				search_request();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		// The signed-in user's id from stored preferences goes to the adapter, which sends it with
		// friend requests.
		adapter = new ProfileListAdapter(context, profileList, StoredValue.getMyStringPref(context, StoredValue.USERID));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener( this);
	}
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
	    switch (item.getItemId()) { 
	        case android.R.id.home: 
	            onBackPressed(); 
	            return true; 

	        default: 
	            return super.onOptionsItemSelected(item); 
	    } 
	}
	public void search_request(){
		try{
			// Dismisses any dialog left from an earlier request before scheduling a new one after
			// CymetoGlobal.pddelay.
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			handler.postDelayed(progressRunnable,CymetoGlobal.pddelay);
			NetworkHandler nhr = new NetworkHandler();

				nhr.SetOptype("search");
				// Only the query is URL-encoded; the user id and auth token are appended as they
				// are.
				String Url=CymetoGlobal.URL+"search.jsp?query="+URLEncoder.encode(query, "UTF-8")+"&userId="+
			StoredValue.getMyStringPref(context, StoredValue.USERID)+"&authToken="+CymetoGlobal.encryptService("search");;
		
				nhr.execute(Url);

			
		}catch(Exception ex){
			ex.printStackTrace();
			if(CymetoGlobal.pd!=null)
			{
				CymetoGlobal.pd.dismiss();
			}
		}
	}
	/**
	 * Shows a cancelable waiting dialog and stores it in the shared CymetoGlobal.pd so other code
	 * can dismiss it.
	 */
	Runnable progressRunnable = new Runnable() {
		public void run() {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			CymetoGlobal.pd = ProgressDialog.show(context, null,
					"Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};
	public class NetworkHandler extends AsyncTask<String, Integer, String> {
		String optype = "";

		public void SetOptype(String type) {
			this.optype = type;

		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			
			return HTTPRequest.getResponse(url);
		}

		@Override
		protected void onPostExecute(String result) {
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);
		 // Each handled search clears the list before refilling it, so with overlapping requests
		 // the list shows the last response handled.
		 if (optype.equals("search")) {
			 profileList.clear();
			 adapter.notifyDataSetChanged();
				errorMessage.setVisibility(View.GONE);
				handle_search(result);
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	public void handle_search(String response){
		try{	if(!response.endsWith("IOEXP")){
			// Bodies ending in "IOEXP" leave the list empty. The "aaaaaaaaaa" markers become
			// double quotes before parsing, and the "result" array is read before the status
			// check, so a body without it goes to the catch.
			String s=	response.replace("aaaaaaaaaa",	"\"");
			JSONObject jres = new JSONObject(s);
			String statuscode=jres.getString("status");//0 ok
			JSONArray jarray=jres.getJSONArray("result");
			if(statuscode.equals("0")){

				for (int i = 0; i < jarray.length(); i++) 
				{
					
					JSONObject jobj=jarray.getJSONObject(i);

					SearchProfileModal profileModal = new SearchProfileModal();
					// Every field but latitude uses getString, so a result missing any of them
					// throws and only the profiles added before it stay; a missing latitude
					// becomes an empty string.
					profileModal.setName(jobj.getString("name"));
					profileModal.setCountry(jobj.getString("country"));
					profileModal.setCity(jobj.getString("city"));
					profileModal.setAvatar(jobj.getString("image_url"));
					profileModal.setEmail(jobj.getString("email"));
					profileModal.setLongitude(jobj.getString("longitude"));
					profileModal.setLati(jobj.optString("latitude"));
					profileModal.setMsisdn(jobj.getString("mobno"));
					profileModal.setUserId(jobj.getString("user_id"));
					profileModal.setSkill(jobj.getString("skill"));
					profileList.add(profileModal);
				
					// The adapter is notified after each added profile, so rows appear as they are
					// parsed.
					adapter.notifyDataSetChanged();
				
				}
			}
			else if(statuscode.equals("1"))
			{
				// Status "1" shows the no-results message; other statuses leave it hidden.
				errorMessage.setVisibility(View.VISIBLE);
			}
			if (CymetoGlobal.pd != null) {

				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}


		}
			
		}catch(Exception ex){
			if (CymetoGlobal.pd != null) {

				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			ex.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		 // Opens SearchProfileDisplay for the tapped user with addButton set to "No".
		 intent.setClass(context, SearchProfileDisplay.class);
		 intent.putExtra("addButton","No");
		 intent.putExtra("USERID",profileList.get(position).getUserId());
		 startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		// Removes a pending dialog runnable so it cannot show a dialog for this finished activity.
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}

}
