/*
 * Fetches the people who cheered one question from the server and shows them in a list. onCreate
 * binds the list and progress bar, reads the "questionId" intent extra and starts the fetch.
 * NetworkHandler posts to cheersDetails.jsp on a background thread with the question id, stored
 * user id and an auth token as headers, then passes the raw body back on the UI thread to
 * handle_getCheers. That method parses the JSON, refills the shared cheerList and installs a new
 * CheersListAdapter. SetOptype must run before execute, because it shows the progress bar and both
 * task methods branch on optype.
 */
package com.cymeto.post;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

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

public class CheersListActivity extends ActionBarActivity
{
	ListView cheersList;
	CheersListAdapter adapter;
	String questionId;
	/**
	 * Holds the activity itself so the inner task, adapter and Toasts can use it as a Context.
	 */
	private Context context = this;
	/**
	 * Owned by the activity and handed to the adapter by reference; it is cleared before each
	 * refill so entries never accumulate.
	 */
	ArrayList<CheesList> cheerList = new ArrayList<CheesList>();
	ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_action_previous_item);
		getSupportActionBar().setTitle("Cheers List");
		setContentView(R.layout.list_view);
		
		cheersList = (ListView) findViewById(R.id.listView);
		progress = (ProgressBar) findViewById(R.id.progressBar_list);
		
		if(getIntent().getExtras() != null && getIntent().getExtras().getString("questionId") != null)
		{
			this.questionId = getIntent().getExtras().getString("questionId");
		}
				
		getCheesListDetails();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every item, including the home-as-up arrow, simply closes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	//************Get cheers List Details*********************//
	public void getCheesListDetails()
	{
		try
		{
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "cheersDetails.jsp";
			// Picks which headers are sent and which handler gets the body, and makes the progress
			// bar visible on the UI thread before the task starts.
			nhr.SetOptype("getCheers");
			nhr.execute(Url);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void handle_getCheers(String response)
	{
		try
		{
			// A body ending in "IOEXP" is skipped entirely: no parsing, no Toast.
			if(!response.endsWith("IOEXP"))
			{
				// The marker is turned back into double quotes before parsing, so
				// {aaaaaaaaaastatusaaaaaaaaaa:aaaaaaaaaa0aaaaaaaaaa} becomes {"status":"0"}.
				String s = response.replace("aaaaaaaaaa","\"");
				JSONObject jres = new JSONObject(s);
				String statuscode = jres.getString("status");
				
				// The bar is hidden here once parsing and reading "status" succeed. An empty or
				// malformed response throws first and the catch hides it.
				progress.setVisibility(View.GONE);
				
				// Only status "0" counts as success; any other value shows the Toast.
				if (statuscode.equals("0")) 
				{
					
					JSONArray jarray = jres.getJSONArray("cheersName");
					
					cheerList.clear();
					
					for (int i = 0; i < jarray.length(); i++) 
					{
						// Each element needs string "name", "imgUrl" and "userId" keys. A missing
						// key throws to the catch below.
						CheesList chl = new CheesList(jarray.getJSONObject(i).getString("name"),jarray.getJSONObject(i).getString("imgUrl"), jarray.getJSONObject(i).getString("userId"));
						cheerList.add(chl);
					}
					  
					// A new adapter is built for every successful response rather than updating
					// the old one.
					adapter = new CheersListAdapter(context, cheerList);
					cheersList.setAdapter(adapter);
				}
				else
				{
					Toast.makeText(context, "No Data Available", Toast.LENGTH_SHORT).show();
					
				}
					
			}
		}
		catch(Exception ex)
		{
			// Reached on JSON errors, including the empty body returned when the request itself
			// failed.
			ex.printStackTrace();
			progress.setVisibility(View.GONE);
			Toast.makeText(context, "No Data Available", Toast.LENGTH_SHORT).show();
		}
	}
	
	//**********Network Handler*********************//
	public class NetworkHandler extends AsyncTask<String, Integer, String> 
	{
		/**
		 * Starts empty, which matches no branch, so requests send no headers and results are
		 * ignored until SetOptype is called.
		 */
		String optype = "";
		public NetworkHandler() 
		{
		}
		
		public void SetOptype(String optype) 
		{
			this.optype = optype;
			progress.setVisibility(View.VISIBLE);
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
				
				if(optype.equals("getCheers"))
				{
					httpPost.addHeader("questionId", questionId);
					httpPost.addHeader("userId", StoredValue.getMyStringPref(context,StoredValue.USERID));
					httpPost.addHeader("authToken", CymetoGlobal.encryptService("cheersDetails"));
				}
					
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				// Decodes with the platform default charset.
				sResponse = new String(responseBody);					
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// On any exception this is still the empty string, which handle_getCheers then fails
			// to parse.
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			// onPostExecute runs on the UI thread, so the handler may touch views.
			if(optype.equals("getCheers")) 
			{
				handle_getCheers(result);
			}
		}
	}
}
