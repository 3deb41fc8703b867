/*
 * Fetches question data with a POST to getQuestionDetails.jsp, parses the JSON reply and shows it
 * in a pull-to-refresh, load-more ListView. The request runs in the NetworkHandler AsyncTask. Its
 * onPostExecute runs on the main thread and passes the text to handle_getQuestion, which clears
 * and refills the shared CymetoGlobal.askQesList and notifies the adapter built over that same
 * list. The pull-to-refresh and load-more tasks send no request: they only wait, notify the
 * adapter and tell the list the gesture has finished.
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

/**
 * Lists questions from getQuestionDetails.jsp, kept in the shared CymetoGlobal.askQesList.
 * Tapping a row opens CommentActivity with that row's position.
 */
public class MyAnswerFragment extends Fragment implements AdapterView.OnItemClickListener {


	ListView feedLisdView;
	TextView errorMessage;
	private ProgressBar progress;
	MyQuesListAdapter adapter;
	Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The base context is kept for preference reads in the background task and for building
		// the item-click intent.
		context = getActivity().getBaseContext();

		View view = inflater.inflate(R.layout.question_fragment, container, false);
		view.setClickable(true);
		progress = (ProgressBar) view.findViewById(R.id.progressBar_message);
		errorMessage = (TextView)view.findViewById(R.id.errorMessage);
		feedLisdView = (ListView) view.findViewById(R.id.mainQuestionListView);
		feedLisdView.setOnItemClickListener(this);

		// The shared list is created on first use, so the adapter and the handler always have a
		// list to work on.
		if (CymetoGlobal.askQesList == null) {
			CymetoGlobal.askQesList = new ArrayList<AskQuestionModal>();

		}
		// Starting the request before the adapter exists works because onPostExecute runs on the
		// main thread. That thread is still busy inside onCreateView, so adapter is set before
		// handle_getQuestion can use it.
		getAskQuestionDetails();
		adapter = new MyQuesListAdapter(getActivity(),CymetoGlobal.askQesList);

		feedLisdView.setAdapter(adapter);
		((PullAndLoadListView)feedLisdView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				new PullToRefreshDataTask().execute();
			}
		});
		//set a listener to be invoked when more items should be loaded.
		((PullAndLoadListView)feedLisdView).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Do the work to load more items at the end of list
				// here
				new LoadMoreDataTask().execute();
			}
		});

		return view;
	}




	public void displayListItem() {
		adapter.notifyDataSetChanged();
	}
	/**
	 * SetOptype must come before execute, since doInBackground and onPostExecute both branch on
	 * optype; it also shows the progress bar. Any exception while starting the request is only
	 * printed.
	 */
	public void getAskQuestionDetails(){
		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "getQuestionDetails.jsp";
			nhr.SetOptype("getQuestion");
			nhr.execute(Url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	//handling question details
	public void handle_getQuestion(String response) {
		try{
			// A response ending in "IOEXP" is ignored, leaving the progress bar and error text as
			// they were. An empty response, or one without an expected field, fails to parse and
			// the catch shows the error view as for a failed status.
			if (!response.endsWith("IOEXP")) {

				// Each occurrence of the marker sequence is replaced by a double quote before the
				// text is parsed as JSON.
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);

				// Status "0" means success. Any other value shows errorMessage with its current
				// text and hides the progress bar, leaving the list unchanged.
				if (jres.getString("status").equals("0")) {
					progress.setVisibility(View.GONE);
					errorMessage.setVisibility(View.GONE);

					JSONArray jarray = jres.getJSONArray("questionDetails");


					// The old entries are dropped before the rows are parsed. A reply with an
					// empty questionDetails array therefore leaves the shared list empty and shows
					// "No answer details available".
					CymetoGlobal.askQesList.clear();

					if(jarray.length()==0){
						errorMessage.setVisibility(View.VISIBLE);
						errorMessage.setText("No answer details available");
					}else{

						for(int i=0;i<jarray.length();i++){
							AskQuestionModal queModal = new AskQuestionModal();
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

							// Only the first image of each question is kept; a question with none
							// leaves postImg unset.
							JSONArray questionImageList = jarray.getJSONObject(i).getJSONArray("questionImageList");
							if(questionImageList.length()!=0){
								queModal.setPostImg(questionImageList.getJSONObject(0).getString("questionImgUrl"));
							}

							CymetoGlobal.askQesList.add(queModal);
						}

					}
					displayListItem();
				}else{
					errorMessage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);					
				}
			}
		}catch(Exception e){
			// A parse error partway through keeps the entries already added, and the notify shows
			// that partial list under the error view.
			errorMessage.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			displayListItem();
		}
	}


	//item click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(context, CommentActivity.class);
		// The row position is sent as a string extra named "position".
		intent.putExtra("position", ""+position);
		startActivity(intent);
	}




	//async to handle network
	public class NetworkHandler extends AsyncTask<String, Integer, String> {
		/**
		 * With the default empty optype, no headers are added and onPostExecute calls no handler.
		 */
		String optype = "";
		public void SetOptype(String optype) {
			this.optype = optype;	
			progress.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String sResponse="";
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				if(optype.equals("getQuestion")){
					// Only the getQuestion operation adds these headers, including the user id
					// from preferences and a token from CymetoGlobal.encryptService.
					httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("isUserId", "N");
					httpPost.addHeader("myComment","Y");
					httpPost.addHeader("authToken", CymetoGlobal.encryptService("getQuestionDetails"));
				}

				
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);

				byte[] responseBody = outstream.toByteArray();
				// Bytes are decoded with the platform default charset. Any exception above is
				// printed and leaves sResponse as the empty string.
				sResponse = new String(responseBody);
			} catch (Exception e) {
				e.printStackTrace();		       
			}

			return sResponse;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);

			if(optype.equals("getQuestion")){
				handle_getQuestion(result);
			}

		}
	}



	//pull to refresh async task

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// A cancelled task skips the wait and returns at once.
			if (!isCancelled()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) { }
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Notifies the adapter with the rows as they already are, then ends the refresh
			// gesture on the list.
			adapter.notifyDataSetChanged();
			((PullAndLoadListView)feedLisdView).onRefreshComplete();
			
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView)feedLisdView).onLoadMoreComplete();
		}
	}


	//Load more async
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			if (!isCancelled()) {
				try {
					// The half-second wait is the whole background job; askQesList gains no rows.
					Thread.sleep(500);
				} catch (InterruptedException e) { }
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The list is told that load-more has finished only after the adapter is notified.
			adapter.notifyDataSetChanged();
			((PullAndLoadListView)feedLisdView).onLoadMoreComplete();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView)feedLisdView).onLoadMoreComplete();
		}
	}


}
