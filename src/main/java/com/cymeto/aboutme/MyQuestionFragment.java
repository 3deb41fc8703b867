/*
 * Shows the questions fetched for the stored user id in a pull-to-refresh, load-more list.
 * onCreateView makes sure the shared CymetoGlobal.askQesList exists, starts a NetworkHandler POST
 * and binds MyQuesListAdapter to that same list. When the request ends, onPostExecute runs on the
 * UI thread and passes the body to handle_getQuestion, which clears and refills the shared list
 * and notifies the adapter. The refresh and load-more tasks only wait briefly, then re-notify the
 * adapter with the list as it is. Tapping a row opens CommentActivity with the row position as a
 * string.
 */
package com.cymeto.aboutme;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.PullAndLoadListView;
import com.cymeto.helper.PullToRefreshListView;
import com.cymeto.helper.StoredValue;
import com.cymeto.home.AskQuestionModal;
import com.cymeto.home.CommentActivity;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuestionFragment extends Fragment implements AdapterView.OnItemClickListener{

	Context context;
	private ProgressBar progress;
	ListView feedLisdView;
	TextView errorMessage;
	MyQuesListAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The base context is kept for the stored-preference lookup done on the background thread
		// and for building the comment intent.
		context  = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.question_fragment, container,false);
		view.setClickable(true);
		progress  = (ProgressBar)view.findViewById(R.id.progressBar_message);
		errorMessage = (TextView)view.findViewById(R.id.errorMessage);
		feedLisdView = (ListView)view.findViewById(R.id.mainQuestionListView);
		feedLisdView.setOnItemClickListener(this);

		// The list is static shared state and is created only when null, so a list filled earlier
		// is kept and shown at once while the new request runs.
		if(CymetoGlobal.askQesList == null){
			CymetoGlobal.askQesList = new ArrayList<AskQuestionModal>();
		}
		
		// The request starts before the adapter is created; this works because onPostExecute runs
		// later on the UI thread, after onCreateView has returned and adapter is set.
		getAskQuestionDetails();
		// The adapter holds the shared list itself, so handle_getQuestion only has to clear,
		// refill and call notifyDataSetChanged.
		adapter = new MyQuesListAdapter(getActivity(),CymetoGlobal.askQesList);
		feedLisdView.setAdapter(adapter);
		
		((PullAndLoadListView) feedLisdView)
		.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull creates a new task, because an AsyncTask instance can be executed only
				// once.
				new PullToRefreshDataTask().execute();
			}
		});
		
		((PullAndLoadListView) feedLisdView).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			public void onLoadMore() {
				new LoadMoreDataTask().execute();
			}
		});

		return view;
	}

	public void displayListItem(){
		adapter.notifyDataSetChanged();

	}

	public void getAskQuestionDetails(){

		try  
		{    

			NetworkHandler nhr = new NetworkHandler(); 
			String Url=CymetoGlobal.URL+"getQuestionDetails.jsp";
			// SetOptype must come before execute: doInBackground reads optype to choose the
			// headers, and onPostExecute reads it to route the result here.
			nhr.SetOptype("getQuestion");
			nhr.execute(Url);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * A body ending in "IOEXP" is ignored with no view change, so the progress bar stays visible.
	 * Only status "0" refills the list; any other status shows the error text and leaves the
	 * previous list contents in place.
	 */
	public void handle_getQuestion(String response){

		try{

			if(!response.endsWith("IOEXP"))

			{

				// Every occurrence of the ten-character marker becomes a double quote before the
				// text is parsed as JSON.
				String s = response.replace("aaaaaaaaaa", "\"");

				JSONObject jres = new JSONObject(s);

				if(jres.getString("status").equals("0")){

					progress.setVisibility(View.GONE);
					errorMessage.setVisibility(View.GONE);
					JSONArray jarray = jres.getJSONArray("questionDetails");
					// Clearing first makes the response replace the list rather than append to it:
					// a response with 3 items leaves exactly 3 entries.
					CymetoGlobal.askQesList.clear();
					for(int i=0;i<jarray.length();i++){
						AskQuestionModal queModal  = new AskQuestionModal();
						queModal.setQid(jarray.getJSONObject(i).getString("questionId"));
						queModal.setSubject(jarray.getJSONObject(i).getString("subject"));
						queModal.setUserId(jarray.getJSONObject(i).getString("userId"));
						queModal.setCreateTime(jarray.getJSONObject(i).getString("creationTime"));
						queModal.setDescription(jarray.getJSONObject(i).getString("description"));
						queModal.setImage(jarray.getJSONObject(i).getString("imgUrl"));
						queModal.setName(jarray.getJSONObject(i).getString("name"));
						queModal.setUpdateTime(jarray.getJSONObject(i).getString("updationTime"));
						queModal.setCheerCount(jarray.getJSONObject(i).getString("cheers"));
						queModal.setCommentCount(jarray.getJSONObject(i).getString("noOfComment"));
						queModal.setIsCheers(jarray.getJSONObject(i).getString("isCheersEnabled"));
						// getString and getJSONArray throw when a key is missing. That ends the
						// loop in the catch with the list already cleared and only partly filled;
						// the catch notifies the adapter and shows the error text.
						JSONArray questionImageList = jarray.getJSONObject(i).getJSONArray("questionImageList");
						
						// Only the first image's URL is kept; an empty image array leaves the post
						// image unset.
						if(questionImageList.length() != 0){
							queModal.setPostImg(questionImageList.getJSONObject(0).getString("questionImgUrl"));
						}
						CymetoGlobal.askQesList.add(queModal);
					}
					displayListItem();

				}

				else{
					errorMessage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);

				}

			}
		}
		catch(Exception ex)
		{
			errorMessage.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			displayListItem();
		}

	}
	
	/**
	 * One instance serves one request; optype chooses both the request headers and which handler
	 * gets the result.
	 */
	public class NetworkHandler  extends AsyncTask<String, Integer, String>{    
		String optype = "";

		public void SetOptype(String optype){
			this.optype = optype;
			// Showing the progress bar here means it appears on the UI thread before execute
			// starts the background work.
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected String  doInBackground(String... params) {
			// On any failure the result is an empty string. handle_getQuestion cannot parse that,
			// and its catch shows the error text.
			String url = params[0];
			String sResponse = "";

			try{

				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(url);

				// Headers are added only for "getQuestion"; any other optype sends a POST with no
				// headers. The auth token is derived from the operation name by
				// CymetoGlobal.encryptService.
				if(optype.equals("getQuestion")){
					httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));

					httpPost.addHeader("isUserId", "N");

					httpPost.addHeader("myQuestion", "Y");

					httpPost.addHeader("authToken", CymetoGlobal.encryptService("getQuestionDetails"));
				}

				HttpResponse response = httpClient.execute(httpPost);

				ByteArrayOutputStream outstream = new ByteArrayOutputStream(); // Output stream

				response.getEntity().writeTo(outstream);

				byte[] responseBody = outstream.toByteArray();

				// The bytes are decoded with the platform default charset.
				sResponse = new String(responseBody);
			}

			catch(Exception e)
			{
				e.printStackTrace();
			}
			return sResponse;
		}
		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);

			if(optype.equals("getQuestion")){
				handle_getQuestion(result);

			}
			
		} 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("position", ""+position);
		startActivity(intent);

	}
	
	/**
	 * Sleeps 1000 ms off the UI thread, then re-notifies the adapter and calls onRefreshComplete;
	 * no request is made, so the list contents do not change.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) feedLisdView).onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView) feedLisdView).onLoadMoreComplete();
		}
	}
	
	/**
	 * Same pattern as the refresh task with a 500 ms wait, ending with onLoadMoreComplete; the
	 * list does not grow.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) feedLisdView).onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView) feedLisdView).onLoadMoreComplete();
		}
	}

}
