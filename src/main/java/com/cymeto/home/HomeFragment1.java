/*
 * All server traffic runs through NetworkHandler: a caller creates one, names the operation with
 * SetOptype (which also shows the spinner), then executes it with a URL built from
 * CymetoGlobal.URL. doInBackground adds that operation's headers and posts, and onPostExecute
 * hands the raw reply to the matching handle_ method on the UI thread. Each handler turns the
 * quote placeholder back into quotes, parses JSON and acts on status "0", writing into static
 * CymetoGlobal lists and StoredValue preferences. The adapter wraps CymetoGlobal.askQesList
 * itself, so handlers change that list in place and then call notifyDataSetChanged.
 * Pull-to-refresh and load-more first run short delay tasks whose onPostExecute starts the real
 * request.
 */
package com.cymeto.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymeto.aboutme.ContactModal;
import com.cymeto.aboutme.EducationModal;
import com.cymeto.aboutme.SkillsModal;
import com.cymeto.aboutme.WorkModal;
import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.PullAndLoadListView;
import com.cymeto.helper.PullToRefreshListView;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;
import com.cymeto.network.SearchNetworkActivity;
import com.cymeto.post.AskQuestionActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home feed screen. It shows the shared question list from CymetoGlobal.askQesList, loads the
 * user's profile into the shared CymetoGlobal lists and preferences, and refreshes the feed on
 * pull, on load-more and on the two broadcasts below.
 */
public class HomeFragment1  extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	ImageView askQuestionImageView;
	TextView askQuesText;
	/**
	 * Declared as a ListView but cast to PullAndLoadListView for the refresh and load-more hooks,
	 * so the layout must supply that type or every cast throws ClassCastException.
	 */
	ListView feedLisdView;
	FeedsListAdapter adapter;
	Context context;
	RelativeLayout question_search_Relative;
	/**
	 * Made visible by each SetOptype call and hidden again by displayListItem, the cheers receiver
	 * and the handlers.
	 */
	private ProgressBar progress;
	/**
	 * Both receivers are created and registered in onCreateView and unregistered in onDestroyView
	 * on the same context object.
	 */
	private ReceiverUpdateQuestion recQues = null;
	private ReceiverUpdateCheers recCher = null;
    /**
     * Paging cursor for load-more; null until LoadMoreDataTask first sets it, then sent as the
     * creationTime header.
     */
    String lastPostTime=null;
	/**
	 * An UPDATE_QUESTION broadcast refetches the whole feed, while UPDATE_CHEERS only redraws the
	 * list that is already held.
	 */
	public static final String UPDATE_QUESTION = "com.cymeto.updatequestion";
	public static final String UPDATE_CHEERS = "com.cymeto.updatescheers";
	/**
	 * Shown when a question reply carries a status other than "0", hidden again on a successful
	 * reply.
	 */
	TextView errorMessage;
	EditText mEditSearch;
	/**
	 * Read by the askQuestion request and by handle_question_post; this class never assigns them,
	 * and while null the request leaves out the subject and description headers.
	 */
	String question,descritption;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The base context is used both for registering receivers and for preferences;
		// onDestroyView must unregister from this same object.
		context = getActivity().getBaseContext();
		final View view = inflater.inflate(R.layout.home_fragment, container, false);
		view.setClickable(true);
		recQues = new ReceiverUpdateQuestion();
	    recCher = new ReceiverUpdateCheers();
		context.registerReceiver(recCher, new IntentFilter(UPDATE_CHEERS));
		context.registerReceiver(recQues, new IntentFilter(UPDATE_QUESTION));
		progress = (ProgressBar)view.findViewById(R.id.progressBar_message);
		errorMessage=(TextView)view.findViewById(R.id.errorMessage);
		feedLisdView = (ListView)view.findViewById(R.id.mainQuestionListView);
		question_search_Relative=(RelativeLayout)view.findViewById(R.id.question_search_Relative);
		askQuestionImageView = (ImageView)view.findViewById(R.id.ask_ques_profile_image);
		askQuesText = (TextView)view.findViewById(R.id.ask_ques_textview);
		askQuesText.setOnClickListener(this);
		// The image loader is created once and kept in CymetoGlobal, so later fragments reuse it
		// instead of building another.
		if(CymetoGlobal.imageLoader == null){
			CymetoGlobal.imageLoader = new ImageLoader(context);
		}
		// The avatar is drawn only when a stored avatar URL exists; otherwise the layout's own
		// image stays.
		if(StoredValue.getMyStringPref(context, StoredValue.AVTAR) != null){
			CymetoGlobal.imageLoader.DisplayImage(StoredValue.getMyStringPref(context, StoredValue.AVTAR), askQuestionImageView);
		}
		// The shared lists must exist before the handlers call clear() on them and before the
		// adapter wraps askQesList; lists that already exist are kept with their contents.
		if(CymetoGlobal.educationArray==null)
			CymetoGlobal.educationArray = new ArrayList<EducationModal>();
		if(CymetoGlobal.workArray==null)
			CymetoGlobal.workArray = new ArrayList<WorkModal>();
		if(CymetoGlobal.skillsArray==null)
			CymetoGlobal.skillsArray = new ArrayList<SkillsModal>();
		if(CymetoGlobal.contactArray==null)
			CymetoGlobal.contactArray = new ArrayList<ContactModal>();
		if(CymetoGlobal.askQesList==null)
			CymetoGlobal.askQesList = new ArrayList<AskQuestionModal>();
		// Each call runs its own NetworkHandler, and the profile and question replies are handled
		// independently of each other.
		getProfileDetails();
		getAskQuestionDetails();
		// The adapter holds the same askQesList instance that handle_getQuestion clears and
		// refills, which is why notifyDataSetChanged is enough to show new data.
		adapter = new FeedsListAdapter(getActivity(),CymetoGlobal.askQesList);
		feedLisdView.setAdapter(adapter);
		feedLisdView.setOnItemClickListener(this);
		feedLisdView.setOnScrollListener(this);
		((PullAndLoadListView) feedLisdView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new PullToRefreshDataTask().execute();
			}
		});

		((PullAndLoadListView) feedLisdView).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				new LoadMoreDataTask().execute();
			}
		});
		return view;

	}
	@Override
	public void onClick(View v)
	{
		// The ask text opens the question composer and search_profile_edit opens network search;
		// any other id is ignored.
		switch(v.getId())
		{
		case R.id.ask_ques_textview:
			Intent itext=new Intent(getActivity(),AskQuestionActivity.class);
			startActivity(itext);
			break;
		case R.id.search_profile_edit:
			Intent isearch=new Intent(getActivity(),SearchNetworkActivity.class);
			startActivity(isearch);
			break;
		}
	}


	@Override
	public void onResume()
	{
		// Redraws from askQesList on every resume, so changes made to the shared list while the
		// fragment was paused appear.
		adapter.notifyDataSetChanged();
		super.onResume();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu,inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action_settings item opens the network search screen.
		case R.id.action_settings:
			Intent i=new Intent(getActivity(),SearchNetworkActivity.class);
			startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Called after a handler has filled askQesList; it redraws the list and hides the spinner.
	 */
	public void displayListItem() {
		adapter.notifyDataSetChanged();
		progress.setVisibility(View.GONE);
	}

	/**
	 * Profile request; if creating or starting the task throws, the exception is printed and no
	 * request is sent.
	 */
	public void getProfileDetails() {
		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "getProfileDetails.jsp";
			nhr.SetOptype("getProfile");
			nhr.execute(Url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void getAskQuestionDetails() {

		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "getQuestionDetails.jsp";
			nhr.SetOptype("getQuestion");
			nhr.execute(Url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * Uses the same endpoint as getAskQuestionDetails; the different optype makes doInBackground
	 * add the creationTime cursor and handle_getMoreQuestion append rather than replace.
	 */
	public void getMoreQuestionDetails() {

		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "getQuestionDetails.jsp";
			nhr.SetOptype("getMoreQuestion");
			nhr.execute(Url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * The shared progress dialog is dismissed before the post is sent, and handle_question_post
	 * dismisses and clears it again when the reply is handled.
	 */
	public void postQuestionRequest() {
		try {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();

			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("askQuestion");
			String Url = CymetoGlobal.URL + "askQuestion.jsp";
			nhr.execute(Url);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}
	/**
	 * One instance serves one request, since an AsyncTask can be executed only once; callers
	 * create a new one each time.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		/**
		 * With the empty default no header branch and no handler matches, so the reply would be
		 * ignored.
		 */
		String optype = "";

		/**
		 * Must be called before execute because doInBackground reads optype; it also touches the
		 * spinner view, so it has to run on the UI thread.
		 */
		public void SetOptype(String Op) {
			optype = Op;
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg) {
			String url = arg[0];
			String sResponse = "";
			// Timeouts in milliseconds: 3000 to connect and 5000 between reads on the socket.
			int timeoutConnection = 3000;
			int timeoutSocket = 5000;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);

				HttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpPost httpPost = new HttpPost(url);

				// Each branch sends the stored user id plus an authToken built by
				// CymetoGlobal.encryptService from the service name; both question reads use the
				// name "getQuestionDetails".
				if (optype.equals("getProfile")) {
					httpPost.addHeader("userId",
							StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("getProfileDetails"));
				}
				
				if (optype.equals("askQuestion")) {
					// Double quotes are sent as the "aaaaaaaaaa" placeholder
					if(question!=null)
					httpPost.addHeader("subject",question.replace("\"", "aaaaaaaaaa"));
					httpPost.addHeader("userId",
							StoredValue.getMyStringPref(context, StoredValue.USERID));
					if(descritption!=null)
					httpPost.addHeader("description",descritption.replace("\"", "aaaaaaaaaa"));
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("askQuestion"));
				}
				if (optype.equals("getMoreQuestion")) {
					httpPost.addHeader("userId",
							StoredValue.getMyStringPref(context, StoredValue.USERID));
					// Carries lastPostTime, the update time of the last loaded post, so the server
					// can return the posts after it.
					httpPost.addHeader("creationTime",lastPostTime);
					httpPost.addHeader("isUserId","N");
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("getQuestionDetails"));
				}
				if (optype.equals("getQuestion")) {
					httpPost.addHeader("userId",
							StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("isUserId","N");
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("getQuestionDetails"));
				}
				// The whole body is read into memory and decoded with the platform default
				// charset.
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The optypes exclude each other, so at most one handler runs for a reply.
			if (optype.equals("getProfile")) {
				handle_getProfile(result);

			} else if (optype.equals("updateToken")) {
				handle_updateToken(result);

			} else if (optype.equals("getQuestion")) {
				handle_getQuestion(result);

			} else if (optype.equals("getMoreQuestion")){
				handle_getMoreQuestion(result);
			}
			if (optype.equals("askQuestion")) {
				handle_question_post(result);

			}
		}
	}

	/**
	 * Replaces the feed with the first page; an empty reply from a failed request fails in the
	 * JSONObject constructor, so the list is left as it was and only redrawn.
	 */
	public void handle_getQuestion(String input) {
		try {
			if (!input.endsWith("IOEXP")) {
				input=input.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(input);
				String statuscode = jres.getString("status");
				// The list is cleared once status is read but before it is checked, so a non-zero
				// status leaves an empty feed with the error message shown.
				CymetoGlobal.askQesList.clear();
				if (statuscode.equals("0")) {
					progress.setVisibility(View.GONE);
					errorMessage.setVisibility(View.GONE);
					JSONArray jarray = jres.getJSONArray("questionDetails");

					// getString throws on a missing key, which stops the loop; items already added
					// stay in the list and the catch block redraws them.
					for(int i = 0;i < jarray.length();i++){
						AskQuestionModal queModal=new AskQuestionModal();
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
						JSONArray questionImageList = jarray.getJSONObject(i).getJSONArray("questionImageList");

						// Only the first image of a question is kept as its post image; a question
						// without images keeps none.
						if(questionImageList.length()!=0)
							queModal.setPostImg(questionImageList.getJSONObject(0).getString("questionImgUrl"));
						CymetoGlobal.askQesList.add(queModal);
					}
					displayListItem();
				} else{
					errorMessage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Appends the next page to askQesList without clearing it; a non-zero status shows the error
	 * but keeps the posts already loaded.
	 */
	public void handle_getMoreQuestion(String input) {
		try {
			if (!input.endsWith("IOEXP")) {
				input=input.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(input);
				String statuscode = jres.getString("status");
				
				if (statuscode.equals("0")) {
					progress.setVisibility(View.GONE);
					errorMessage.setVisibility(View.GONE);
					JSONArray jarray = jres.getJSONArray("questionDetails");

					for(int i = 0;i < jarray.length();i++){
						AskQuestionModal queModal=new AskQuestionModal();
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
						JSONArray questionImageList = jarray.getJSONObject(i).getJSONArray("questionImageList");

						if(questionImageList.length()!=0)
							queModal.setPostImg(questionImageList.getJSONObject(0).getString("questionImgUrl"));
						CymetoGlobal.askQesList.add(queModal);
					}
					displayListItem();
				} else{
					errorMessage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * On status "0" marks the session as tokenised in CymetoGlobal; any failure is swallowed
	 * without a trace.
	 */
	public void handle_updateToken(String input) {
		try {
			if (!input.endsWith("IOEXP")) {
				input=input.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(input);
				String statuscode = jres.getString("status");
				if (statuscode.equals("0")) {
					CymetoGlobal.isTokenised=true;
						}
		}}catch (Exception e) {}
	}
	/**
	 * Builds the new entry from the fields and stored preferences rather than from the reply,
	 * using only questionId from the server, and puts it at index 0 so it shows first.
	 */
	public void handle_question_post(String input) {
		try {
			if (!input.endsWith("IOEXP")) {
				input=input.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(input);
				String statuscode = jres.getString("status");
				progress.setVisibility(View.GONE);
				errorMessage.setVisibility(View.GONE);
				if (statuscode.equals("0")) {
					
					AskQuestionModal queModal=new AskQuestionModal();
					queModal.setQid(jres.getString("questionId"));
					queModal.setSubject(question);
					queModal.setUserId(StoredValue.getMyStringPref(context, StoredValue.USERID));
					queModal.setCreateTime(null);
					queModal.setDescription(descritption);
					queModal.setImage(StoredValue.getMyStringPref(context,StoredValue.AVTAR ));
					queModal.setName(StoredValue.getMyStringPref(context, StoredValue.NAME));
					queModal.setUpdateTime("");
					queModal.setCheerCount("0");
					queModal.setCommentCount("0");
					// New local entries start with zero cheers and comments and isCheers set to
					// "Y".
					queModal.setIsCheers("Y");
					CymetoGlobal.askQesList.add(0, queModal);
					displayListItem();
				
				}
				else if (statuscode.equals("1")) {
					CymetoGlobal.displayMessage("Unable to post try again", context);
					progress.setVisibility(View.GONE);
					errorMessage.setVisibility(View.GONE);
				
				}
				// The shared dialog is dismissed and nulled both here and in the catch block, so
				// later null checks on CymetoGlobal.pd see it as gone.
				if (CymetoGlobal.pd != null) {
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd = null;
				}}} catch (Exception ex) {
					if (CymetoGlobal.pd != null) {
						CymetoGlobal.pd.dismiss();
						CymetoGlobal.pd = null;
					}
					ex.printStackTrace();
				}
	}
	/**
	 * Rebuilds the profile into preferences and the four shared lists.
	 */
	public void handle_getProfile(String input) {
		try {
			if (!input.endsWith("IOEXP")) {
				input=input.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(input);
				String statuscode = jres.getString("status");
				JSONArray eduArry=null,workArry=null,skillArry=null;
				// All four lists are cleared before the status check, so a failed reply leaves
				// them empty.
				CymetoGlobal.skillsArray.clear();
				CymetoGlobal.educationArray.clear();
				CymetoGlobal.contactArray.clear();
				CymetoGlobal.workArray.clear();
				if (statuscode.equals("0")) {
					String name = jres.getString("NAME");
					String mobile=jres.getString("MOBNO");
					String longitude=jres.getString("LONGITUDE");
					String latitude=jres.getString("LATITUDE");
					String city=jres.getString("CITY");
					String country=jres.getString("COUNTRY");
					String signUpSource=jres.getString("SIGNUP_SOURCE");
					String point=jres.getString("POINT");
					String avtar=jres.getString("IMAGE_URL");
					// Empty text or the word null, which is what getString returns for a JSON
					// null, becomes "NA"; longitude, latitude, sign-up source and points are
					// stored as received.
					if(name==null||name.equals("")||name.equalsIgnoreCase("null"))
						name="NA";
					if(mobile==null||mobile.equals("")||mobile.equalsIgnoreCase("null"))
						mobile="NA";
					if(city==null||city.equals("")||city.equalsIgnoreCase("null"))
						city="NA";
					if(country==null||country.equals("")||country.equalsIgnoreCase("null"))
						country="NA";
				
					// getJSONArray throws on a missing key, so each array is read only when the
					// reply has its key.
					if(jres.has("educations"))
						eduArry=jres.getJSONArray("educations");
					if(jres.has("workhistory"))
						workArry=jres.getJSONArray("workhistory");
					if(jres.has("skill"))
						skillArry=jres.getJSONArray("skill");

					StoredValue.setMyStringPref(context, StoredValue.NAME, name);
					StoredValue.setMyStringPref(context, StoredValue.MSISDN, mobile);
					// The server avatar replaces the stored one only when the login was not
					// social.
					if(!StoredValue.getMyStringPref(context, StoredValue.IS_SOCIAL_LOGIN).equals("Y"))
						StoredValue.setMyStringPref(context, StoredValue.AVTAR, avtar);
					StoredValue.setMyStringPref(context, StoredValue.CITY, city);
					StoredValue.setMyStringPref(context, StoredValue.COUNTRY, country);
					StoredValue.setMyStringPref(context, StoredValue.LONGITUDE, longitude);
					StoredValue.setMyStringPref(context, StoredValue.LATITUDE, latitude);
					StoredValue.setMyStringPref(context, StoredValue.SIGNINSOURCE, signUpSource);
					StoredValue.setMyStringPref(context, StoredValue.POINT, point);
					// A successful profile load also marks the user as remembered and logged in.
					StoredValue.setMyStringPref(context,StoredValue.IS_REMEMBER,"Y");
					StoredValue.setMyStringPref(context,StoredValue.IS_LOG_OUT,"N");
					
					// Sent once the preferences are written; the education, work, skill and
					// contact lists are filled after this call.
					getActivity().sendBroadcast(new Intent("com.message.profile.details"));
					if(eduArry!=null)
						for(int i=0;i<eduArry.length();i++){
							String branch=eduArry.getJSONObject(i).getString("specification");
							String instituteName=eduArry.getJSONObject(i).getString("school");
							String degree=eduArry.getJSONObject(i).getString("degree");
							String educationId=eduArry.getJSONObject(i).getString("educationId");
							String startYear=eduArry.getJSONObject(i).getString("startYear");
							String endYear=eduArry.getJSONObject(i).getString("endYear");
							final EducationModal newEducation = new EducationModal(branch,
									instituteName, startYear,endYear,educationId, degree,R.drawable.education_icon);
							CymetoGlobal.educationArray.add(newEducation);
						}
					if(workArry!=null)
						for(int j=0;j<workArry.length();j++){
							String companyName=workArry.getJSONObject(j).getString("company");
							String jobId=workArry.getJSONObject(j).getString("jobId");
							String startYear=workArry.getJSONObject(j).getString("startDate");
							String endYear=workArry.getJSONObject(j).getString("endDate");
							String designation=workArry.getJSONObject(j).getString("designation");
							String startMonth = "",endMonth = "",startDate = "",endDate = "";

							// A value with exactly one hyphen, such as "p-q", gives startDate "p"
							// and startMonth "q"; any other value, including "p-" which splits to
							// one part, goes whole into startDate with an empty month.
							if (startYear != null && !startYear.equals("")) {
								if (startYear.split("-").length == 2) {
									startDate = startYear.split("-")[0];
									startMonth = startYear.split("-")[1];
								} else {
									startDate = startYear;
								}
							}
							// End values follow the same rule as the start values above.
							if (endYear != null && !endYear.equals("")) {
								if (endYear.split("-").length == 2) {
									endDate = endYear.split("-")[0];
									endMonth = endYear.split("-")[1];
								} else {
									endDate = endYear;
								}
							}

							WorkModal newWork = new WorkModal(designation,
									companyName, startMonth, startDate,endMonth,endDate,R.drawable.work_icon,jobId);
							CymetoGlobal.workArray.add(newWork);
						}
					if(skillArry!=null)
						for(int k=0;k<skillArry.length();k++){
							String skillName=skillArry.getJSONObject(k).getString("skillName");
							String skillId=skillArry.getJSONObject(k).getString("skillId");
							CymetoGlobal.skillsArray.add(new SkillsModal(skillName, skillId));
						}
					// After the normalising above, mobile, city and country are never null, so a
					// Mobile entry is always added and the address takes the "city,country" form,
					// for example "NA,NA" when neither is known.
					if(mobile!=null)
						CymetoGlobal.contactArray.add(new ContactModal("Mobile", mobile, R.drawable.call_icon));
					// An Email entry is added only when an email is already stored in preferences.
					if(StoredValue.getMyStringPref(context, StoredValue.EMAIL)!=null)
						CymetoGlobal.contactArray.add(new ContactModal("Email", StoredValue.getMyStringPref(context, StoredValue.EMAIL), R.drawable.email_icon_1));
					if(city!=null&&country!=null)
						CymetoGlobal.contactArray.add(new ContactModal("Address", city+","+country, R.drawable.location_icon));
					else if(city!=null)
						CymetoGlobal.contactArray.add(new ContactModal("Address", city, R.drawable.location_icon));
					else if(country!=null)
						CymetoGlobal.contactArray.add(new ContactModal("Address", country, R.drawable.location_icon));
					
				} else {
					// Shown for any non-zero status; the four lists stay empty from the clear
					// above.
					CymetoGlobal.displayMessage("Unable to retrive Profile details", context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters from the same base context used for registration in onCreateView.
		context.unregisterReceiver(recQues);
		context.unregisterReceiver(recCher);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The clicked position is sent as the decimal string extra "position".
		Intent intent=new Intent(context,CommentActivity.class);
		intent.putExtra("position",""+position);

		startActivity(intent);
	}
	/**
	 * Refetches the whole first page on each UPDATE_QUESTION broadcast while the view exists.
	 */
	class ReceiverUpdateQuestion extends BroadcastReceiver{

		
		@Override
		public void onReceive(Context context, Intent intent) {
			getAskQuestionDetails();	
		}
	}
	/**
	 * Redraws askQesList without any request, for changes already made to its items.
	 */
	class ReceiverUpdateCheers extends BroadcastReceiver{

		
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
			progress.setVisibility(View.GONE);	
		}
	}
	/**
	 * Waits 500 ms, then reads the cursor on the background thread; it expects askQesList to hold
	 * at least one item, since it reads the one at size minus one.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

		

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// The paging cursor is the update time of the last post loaded. It is sent as the
			// creationTime header of the next request.
			lastPostTime=CymetoGlobal.askQesList.get(CymetoGlobal.askQesList.size()-1).getUpdateTime();
		}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The request only starts here, so onLoadMoreComplete runs before the reply;
			// handle_getMoreQuestion appends the posts and redraws when it arrives.
			getMoreQuestionDetails();
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) feedLisdView).onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView) feedLisdView).onLoadMoreComplete();
		}
	}
	/**
	 * Waits 1000 ms, then refetches the first page through getAskQuestionDetails.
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
			// onRefreshComplete runs right after the request starts; handle_getQuestion replaces
			// the list when the reply arrives.
			getAskQuestionDetails();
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
	 * Required by OnScrollListener; scroll state changes are ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The search bar hides once the first visible row index is 2 or more and shows again at 0
		// or 1; the visibility checks skip setVisibility calls that would change nothing on each
		// scroll event.
		if(firstVisibleItem>1){
			if(question_search_Relative.getVisibility()==View.VISIBLE)
				question_search_Relative.setVisibility(View.GONE);
		}
		else{
			if(question_search_Relative.getVisibility()!=View.VISIBLE)
				question_search_Relative.setVisibility(View.VISIBLE);
		}
	}
}
