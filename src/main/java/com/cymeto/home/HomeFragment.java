/*
 * Shows a scrolling feed of questions and loads the signed-in user's profile, sharing both through
 * static lists in CymetoGlobal. onCreateView registers two broadcast receivers, makes sure the
 * shared lists exist, starts background requests and binds the feed list to an adapter. Each
 * request is a NetworkHandler whose operation type picks the headers sent. On the main thread it
 * also picks which handle_ method parses the JSON reply into the shared lists or stored
 * preferences. Scrolling to the last item requests the next page, the ask dialog posts a new
 * question, and a received broadcast either reloads the first page or just redraws the list.
 */
package com.cymeto.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeto.aboutme.ContactModal;
import com.cymeto.aboutme.EducationModal;
import com.cymeto.aboutme.SkillsModal;
import com.cymeto.aboutme.WorkModal;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;
import com.cymeto.network.SearchNetworkActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own item click and scroll listener for the feed list, and the scroll callback is
 * what drives paging.
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
ListView feedLisdView;
FeedsListAdapter adapter;
Context context;
TextView errorMessage;
private ProgressBar progress;
/**
 * Update time of the last item that triggered a page load, null until the first load. onScroll
 * compares against it so the same end item loads only once, and the next-page request sends it as
 * the creationTime header.
 */
String lastPostTime=null;
/**
 * Text from the ask dialog, kept in fields because the background request reads them for its
 * headers and handle_question_post reads them again to build the new feed item.
 */
String question,descritption;
/**
 * Actions for the two broadcasts this fragment listens for. The first reloads the first page of
 * questions and the second only redraws the list.
 */
public static final String UPDATE_QUESTION = "com.cymeto.updatequestion";
public static final String UPDATE_CHEERS = "com.cymeto.updatescheers";
private ReceiverUpdateQuestion recQues =null;
private ReceiverUpdateCheers recCher =null;
private SwipeRefreshLayout mSwipeRefreshLayout;
@Override
public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
setHasOptionsMenu(true);
		// registerReceiver here and unregisterReceiver in onDestroyView must use this same context
		// object, which is why it is kept in a field.
		context = getActivity().getBaseContext();
		View view=inflater.inflate(R.layout.home_fragment,container,false);
		view.setClickable(true);
		recQues = new ReceiverUpdateQuestion();
		recCher = new ReceiverUpdateCheers();
		context.registerReceiver(recCher, new IntentFilter(UPDATE_CHEERS));
		context.registerReceiver(recQues, new IntentFilter(UPDATE_QUESTION));
		progress = (ProgressBar) view.findViewById(R.id.progressBar_message);
		errorMessage = (TextView) view.findViewById(R.id.errorMessage);
		feedLisdView = (ListView) view.findViewById(R.id.mainQuestionListView);
		// These lists live in CymetoGlobal and are created only when null. The handlers clear
		// and refill them in place, and the adapter keeps a reference to askQesList, so replacing
		// that list would leave the adapter showing the old one.
		if(CymetoGlobal.educationArray==null){
			CymetoGlobal.educationArray  = new ArrayList<EducationModal>(); 
		}
		if(CymetoGlobal.workArray==null){
			CymetoGlobal.workArray  = new ArrayList<WorkModal>();
		}
		if(CymetoGlobal.skillsArray==null){
			CymetoGlobal.skillsArray = new ArrayList<SkillsModal>();
		}
		if(CymetoGlobal.contactArray==null){
			CymetoGlobal.contactArray = new ArrayList<ContactModal>();
		}
		
		if(CymetoGlobal.askQesList==null){
			CymetoGlobal.askQesList = new ArrayList<AskQuestionModal>();
		}
		
		// The token request runs only until a reply with status 0 sets isTokenised, so later views
		// skip it.
		if(!CymetoGlobal.isTokenised){
			doTokenUpdate(String.valueOf(StoredValue.getMyStringPref(context, StoredValue.USERID)));
		}
		getProfileDetails();
		// The first page replaces whatever the shared list already holds.
		getAskQuestionDetails();
		// The adapter is made after the requests start. Their replies arrive through onPostExecute
		// on the main thread, which cannot run before this method returns, so adapter is set by
		// then.
		adapter=new FeedsListAdapter(getActivity(), CymetoGlobal.askQesList);
		feedLisdView.setAdapter(adapter);
		feedLisdView.setOnItemClickListener(this);
		feedLisdView.setOnScrollListener(this);
return view;
}

@Override
public void onResume() {
        // This will refresh the ListView with updated items
        adapter.notifyDataSetChanged();
        super.onResume();
}

@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.main, menu);
    super.onCreateOptionsMenu(menu, inflater);
}

@Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;

    switch (item.getItemId()) {
    case R.id.action_settings:
    	// The settings item opens the network search screen, and any other item goes to the
    	// default handling.
    	Intent intent = new Intent(this.getActivity(),SearchNetworkActivity.class);
    	startActivity(intent);
        handled = true;
        break;
    default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
}

	/**
	 * Every handler refreshes through here. Because the adapter holds the shared list itself, a
	 * redraw is all that is needed after the list changes.
	 */
	public void displayListItem() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Failures while starting the task are ignored. handle_updateToken records a successful reply.
	 */
	public void doTokenUpdate(String userId){
		try{
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL+"updateToken.jsp";
			nhr.SetOptype("updateToken");
			nhr.execute(Url);
		}catch(Exception e){}
	}
	
	public void getProfileDetails(){
		try{
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL+"getProfileDetails.jsp";
			nhr.SetOptype("getProfile");
			nhr.execute(Url);
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Loads the first page from the same endpoint as getMoreQuestionDetails but without a
	 * creationTime header. Its handler replaces the list instead of appending.
	 */
	public void getAskQuestionDetails(){
		try{
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL+"getQuestionDetails.jsp";
			nhr.SetOptype("getQuestion");
			nhr.execute(Url);
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public void getMoreQuestionDetails(){
		try{
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL+"getQuestionDetails.jsp";
			nhr.SetOptype("getMoreQuestion");
			nhr.execute(Url);
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	
	/**
	 * Expects question and descritption to be set already by the ask dialog. Any shared progress
	 * dialog is dismissed before the request starts.
	 */
	public void postQuestionRequest(){
		try{
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
			NetworkHandler nhr =new NetworkHandler();
			nhr.SetOptype("askQuestion");
			String Url = CymetoGlobal.URL + "askQuestion.jsp";
			nhr.execute(Url);
		}catch(Exception ex){
			ex.printStackTrace();
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
		}
	}
	
	/**
	 * A reply ending in IOEXP is ignored. Any other text is parsed; an empty reply, as returned
	 * when the request fails, throws, and the catch just redraws the list.
	 */
	public void handle_getQuestion(String response){
		try{
			if (!response.endsWith("IOEXP")) {
				JSONObject jres = new JSONObject(response);
				String statuscode = jres.getString("status");
				// Cleared before the status check, so a non-zero status leaves the feed empty with
				// the error message shown.
				CymetoGlobal.askQesList.clear();
				if(statuscode.equals("0")){
					progress.setVisibility(View.GONE);
					errorMessage.setVisibility(View.GONE);
					JSONArray jarray = jres.getJSONArray("questionDetails");
					// Items are added in reply order. Each key must be present, since getString
					// throws on a missing key and the rest of the page is then skipped.
					for(int i=0;i<jarray.length();i++){
						AskQuestionModal queModal = new  AskQuestionModal();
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
						CymetoGlobal.askQesList.add(queModal);
					}
					displayListItem();
				}else {
					errorMessage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					displayListItem();
				}
			}
		}catch(Exception e){
			displayListItem();
		}
	}
	
	
	/**
	 * Appends the next page after the items already shown. A non-zero status shows the error
	 * message but keeps the current items.
	 */
	public void handle_getMoreQuestion(String response){
		try{
			if (!response.endsWith("IOEXP")) {
				JSONObject jres = new JSONObject(response);
				String statuscode = jres.getString("status");
				progress.setVisibility(View.GONE);
				errorMessage.setVisibility(View.GONE);
				if(statuscode.equals("0")){
					JSONArray jarray = jres.getJSONArray("questionDetails");
					for(int i=0;i<jarray.length();i++){
						AskQuestionModal queModal = new  AskQuestionModal();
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
						CymetoGlobal.askQesList.add(queModal);
					}
					displayListItem();
				}else {
					errorMessage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			displayListItem();
		}
	}
	
	
	/**
	 * Only a status of 0 marks the token as done. Any other reply leaves isTokenised false, so the
	 * next onCreateView tries again.
	 */
	public void handle_updateToken(String response){
		try{
			if (!response.endsWith("IOEXP")) {
				JSONObject jres = new JSONObject(response);
				String statuscode = jres.getString("status");
				if(statuscode.equals("0")){
					CymetoGlobal.isTokenised = true;
				}
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * On status 0 the new question is built locally from the dialog text and the stored profile
	 * values, takes its questionId from the reply, and goes to the top of the list. Counts start
	 * at zero and cheers at N. Status 1 shows a message. On these paths and on a parse error the
	 * shared progress dialog is dismissed and cleared.
	 */
	public void handle_question_post(String response){
		try{
			if (!response.endsWith("IOEXP")) {
				JSONObject jres = new JSONObject(response);
				String statuscode = jres.getString("status");
				progress.setVisibility(View.GONE);
				errorMessage.setVisibility(View.GONE);
				if(statuscode.equals("0")){
					AskQuestionModal queModal = new  AskQuestionModal();
					queModal.setQid(jres.getString("questionId"));
					queModal.setSubject(question);
					queModal.setUserId(StoredValue.getMyStringPref(context, StoredValue.USERID));
					queModal.setCreateTime(null);
					queModal.setDescription(descritption);
					queModal.setImage(StoredValue.getMyStringPref(context, StoredValue.AVTAR));
					queModal.setName(StoredValue.getMyStringPref(context, StoredValue.NAME));
					queModal.setUpdateTime("");
					queModal.setCheerCount("0");
					queModal.setCommentCount("0");
					queModal.setIsCheers("N");
					
					CymetoGlobal.askQesList.add(0,queModal);
					displayListItem();
				}else if(statuscode.equals("1")){
					CymetoGlobal.displayMessage("Unable to post try again",context);
					progress.setVisibility(View.GONE);
					errorMessage.setVisibility(View.GONE);
				}
				if(CymetoGlobal.pd!=null){
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd = null;
				}
			}
		}catch(Exception ex){
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Refreshes the stored profile preferences and the four shared about-me lists from one reply.
	 */
	public void handle_getProfile(String response){
		try{
			if (!response.endsWith("IOEXP")) {
				JSONObject jres = new JSONObject(response);
				String statuscode = jres.getString("status");
				JSONArray eduArry = null,workArry = null,skillArry=null;
				// All four lists are cleared before the status check, so a non-zero status leaves
				// them empty.
				CymetoGlobal.skillsArray.clear();
				CymetoGlobal.educationArray.clear();
				CymetoGlobal.contactArray.clear();
				CymetoGlobal.workArray.clear();
				if(statuscode.equals("0")){
					String name = jres.getString("NAME");
					String mobile = jres.getString("MOBNO");
					String longitude = jres.getString("LONGITUDE");
					String latitude = jres.getString("LATITUDE");
					String city = jres.getString("CITY");
					String country = jres.getString("COUNTRY");
					String signUpSource = jres.getString("SIGNUP_SOURCE");
					String point = jres.getString("POINT");
					String avtar = jres.getString("IMAGE_URL");
					
					// Blank values become NA, where blank means empty or the text null. For
					// example, a city of "null" is stored and shown as NA.
					if(name==null || name.equals("") || name.equalsIgnoreCase("null")){
						name="NA";
					}
					if(mobile==null || mobile.equals("") || mobile.equalsIgnoreCase("null")){
						mobile="NA";
					}
					if(city==null || city.equals("") || city.equalsIgnoreCase("null")){
						city="NA";
					}
					if(country==null || country.equals("") || country.equalsIgnoreCase("null")){
						country="NA";
					}
					
					// Each array is read only when the reply has its key.
					if(jres.has("educations")){
						eduArry = jres.getJSONArray("educations");				
					}
					if(jres.has("workhistory")){
						workArry = jres.getJSONArray("workhistory");
					}
					if(jres.has("skill")){
						skillArry = jres.getJSONArray("skill");
					}
					
					
					// Preferences are written before the broadcast goes out, so receivers read the
					// new values.
					StoredValue.setMyStringPref(context, StoredValue.NAME, name);
					StoredValue.setMyStringPref(context, StoredValue.MSISDN, mobile);
					StoredValue.setMyStringPref(context, StoredValue.AVTAR, avtar);
					StoredValue.setMyStringPref(context, StoredValue.CITY, city);
					StoredValue.setMyStringPref(context, StoredValue.COUNTRY, country);
					StoredValue.setMyStringPref(context, StoredValue.LONGITUDE, longitude);
					StoredValue.setMyStringPref(context, StoredValue.LATITUDE, latitude);
					StoredValue.setMyStringPref(context, StoredValue.SIGNINSOURCE, signUpSource);
					StoredValue.setMyStringPref(context, StoredValue.POINT, point);
					StoredValue.setMyStringPref(context, StoredValue.IS_REMEMBER, "Y");
					StoredValue.setMyStringPref(context, StoredValue.IS_LOG_OUT, "N");
					getActivity().sendBroadcast(new Intent("com.message.profile.details"));
					
					if(eduArry!=null){
						for(int i=0;i<eduArry.length();i++){
							String branch = eduArry.getJSONObject(i).getString("specification");
							String instituteName = eduArry.getJSONObject(i).getString("school");
							String degree = eduArry.getJSONObject(i).getString("degree");
							String educationId = eduArry.getJSONObject(i).getString("educationId");
							String startYear = eduArry.getJSONObject(i).getString("startYear");
							String endYear = eduArry.getJSONObject(i).getString("endYear");
							EducationModal newEducation = new EducationModal(branch,instituteName,startYear,endYear,educationId,degree,R.drawable.education_icon);
							CymetoGlobal.educationArray.add(newEducation );
						}
					}
					if(workArry!=null){
					   for(int j=0;j<workArry.length();j++){
						   String companyName = workArry.getJSONObject(j).getString("company");
						   String jobId = workArry.getJSONObject(j).getString("jobId");
						   String startYear = workArry.getJSONObject(j).getString("startDate");
						   String endYear = workArry.getJSONObject(j).getString("endDate");
						   String designation = workArry.getJSONObject(j).getString("designation");
						   String startMonth = "",endMonth="",startDate="",endDate="";
						  // Dates split on a hyphen only when they have exactly two parts.
						  // "2015-06" gives date 2015 and month 06, while "2015" or "2015-06-01"
						  // is kept whole as the date with an empty month.
						  if(startYear!=null && !startYear.equals("")){
							  if(startYear.split("-").length==2){
								  startDate=startYear.split("-")[0];
								  startMonth=startYear.split("-")[1];
							  }else{
								  startDate = startYear;  
							  }
						    }
						    if(endYear!=null && !endYear.equals("")){
						    	if(endYear.split("-").length==2){
							    	 endDate=endYear.split("-")[0];
								  endMonth=endYear.split("-")[1];
							    }else{
							    	endDate=endYear;
							    }
						     }
						   WorkModal newWork = new WorkModal(designation,companyName,startMonth,startDate,endMonth,endDate,R.drawable.work_icon,jobId);  
						   CymetoGlobal.workArray.add(newWork);
					   }
					}
					
					if(skillArry!=null){
						for (int k=0;k<skillArry.length();k++) {
							String skillName = skillArry.getJSONObject(k).getString("skillName");
							String skillId = skillArry.getJSONObject(k).getString("skillId");
							CymetoGlobal.skillsArray.add(new SkillsModal(skillName, skillId));
						}	
					}
					
					// Mobile, city and country were replaced with NA when blank, so none is null
					// here. The Mobile entry is always added and Address always takes the
					// city,country form, for example "NA,NA" when both were blank.
					if(mobile!=null){
						CymetoGlobal.contactArray.add(new ContactModal("Mobile",mobile,R.drawable.call_icon));
					 }
					 // Email comes from stored preferences, not from the reply, and is added only
					 // when a value is stored.
					 if(StoredValue.getMyStringPref(context, StoredValue.EMAIL)!=null){
						 CymetoGlobal.contactArray.add(new ContactModal("Email",StoredValue.getMyStringPref(context, StoredValue.EMAIL),R.drawable.email_icon_1));
					 }
					 if(city!=null && country!=null){
						 CymetoGlobal.contactArray.add(new ContactModal("Address",city+","+country,R.drawable.location_icon));
					 }else if(city!=null){
						 CymetoGlobal.contactArray.add(new ContactModal("Address",city,R.drawable.location_icon));
					 }else if(country!=null){
						 CymetoGlobal.contactArray.add(new ContactModal("Address",country,R.drawable.location_icon));
					 } 
					
				}else{
					CymetoGlobal.displayMessage("Unable to retrive Profile details", context);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Unregisters both receivers from the same context used in onCreateView, so each view creation
	 * is paired with one removal.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(recQues);
		context.unregisterReceiver(recCher);
	}
	
/**
 * Each instance runs one POST. SetOptype must be called before execute, since it picks the headers
 * and the reply handler; it also shows the progress bar, so it must run on the main thread.
 */
public class NetworkHandler extends AsyncTask<String,Integer,String>{
	
		String optype ="";
		public void SetOptype(String optype){
			this.optype = optype;
			progress.setVisibility(View.VISIBLE);
		}    
		@Override
		protected String doInBackground(String... params) {
			 // All request data goes in HTTP headers and the body is empty. Any failure is printed
			 // and an empty string is returned, which the handlers cannot parse and so drop.
			 String url = params[0];
			 String sResponse="";
			 try {
				 	HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(url);
					if (optype.equals("getProfile")) {
						httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
						httpPost.addHeader("authToken",CymetoGlobal.encryptService("getProfileDetails"));
					}
					if (optype.equals("askQuestion")) {
						httpPost.addHeader("subject",question);
						httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
						if(descritption!=null){
							// Double quotes in the description are replaced with a fixed marker
							// before it is sent as a header.
							httpPost.addHeader("description",descritption.replace("\"", "aaaaaaaaaa"));
						}
						httpPost.addHeader("authToken",CymetoGlobal.encryptService("askQuestion"));
					}
					if(optype.equals("getMoreQuestion")){
						httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
						// The next page is keyed on lastPostTime, the update time of the item at
						// the end of the list.
						httpPost.addHeader("creationTime", lastPostTime);
						httpPost.addHeader("isUserId", "N");
						httpPost.addHeader("authToken",CymetoGlobal.encryptService("getQuestionDetails"));
					}
					if(optype.equals("getQuestion")){
						httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
						httpPost.addHeader("isUserId", "N");
						httpPost.addHeader("authToken",CymetoGlobal.encryptService("getQuestionDetails"));
					}
					if(optype.equals("updateToken")){
						httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
						httpPost.addHeader("authToken",CymetoGlobal.encryptService("updateToken"));
					}
					HttpResponse response = httpClient.execute(httpPost);
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					byte[] responseBody = outstream.toByteArray();
					// The body is decoded with the platform default charset.
					sResponse = new String(responseBody);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			 if(optype.equals("getProfile")){
				handle_getProfile(result);
			}else if(optype.equals("updateToken")){
				handle_updateToken(result);
			}else if(optype.equals("getQuestion")){
				handle_getQuestion(result);
			}else if(optype.equals("getMoreQuestion")){
				handle_getMoreQuestion(result);
			}
			if(optype.equals("askQuestion")){
				handle_question_post(result);
			}
		}
	}

/**
 * Reloads the first page, replacing the shared list, whenever UPDATE_QUESTION is broadcast.
 */
class ReceiverUpdateQuestion extends BroadcastReceiver{
  @Override
    public void onReceive(Context context, Intent intent) {
	  getAskQuestionDetails();
    }
}
/**
 * Only redraws the list. It reads nothing from the intent, so it shows whatever the shared items
 * hold.
 */
class ReceiverUpdateCheers extends BroadcastReceiver{
	  @Override
	    public void onReceive(Context context, Intent intent) {
		  adapter.notifyDataSetChanged();
	    }
	}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	// The clicked row index goes as a string extra, so row 3 is sent as "3".
	Intent intent = new Intent(context,CommentActivity.class);
	intent.putExtra("position", ""+position);
	startActivity(intent);
	
}
	
/**
 * Builds a new ask dialog each time it is called.
 */
public void askQuestionDialog() {
	final Dialog dialog = new Dialog(getActivity());
	dialog.setTitle("Post your question ?");
	dialog.setContentView(R.layout.ask_question);
	final EditText questionEdit = (EditText) dialog
			.findViewById(R.id.question_edit_text);
	questionEdit.setHintTextColor(getActivity().getResources().getColor(
			R.color.lightgray));
	final EditText descEdit = (EditText) dialog
			.findViewById(R.id.description_edit_text);
	descEdit.setHintTextColor(getActivity().getResources().getColor(
			R.color.lightgray));
	RelativeLayout cancaelBtn = (RelativeLayout) dialog
			.findViewById(R.id.cancelRelatrive);
	RelativeLayout postBtn = (RelativeLayout) dialog
			.findViewById(R.id.postRelative);
	postBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v){
			// Stored in fields before the request starts, because the background task and the
			// reply handler both read them.
			question = questionEdit.getText().toString();
			descritption = descEdit.getText().toString();
			// A question is accepted only at 1 to 160 characters. The dialog stays open with the
			// error otherwise.
			if (question == null || question.length() == 0) {
				questionEdit.setError("What is your question ?");
				questionEdit.setHintTextColor(Color.RED);
			} else if(question.length()>160){
				questionEdit.setError("Question should be 160 charecter");
				questionEdit.setHintTextColor(Color.RED);
			}else{
				questionEdit.setError(null);
				questionEdit.setHintTextColor(null);
				postQuestionRequest();
				dialog.dismiss();
			}
		}
	});
	
	cancaelBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	});
	dialog.show();
}
private void showNoFeedUpdates() {
	 Toast.makeText(context, "No update feeds available", Toast.LENGTH_SHORT).show();
}
/**
 * Left empty, since paging is driven from onScroll alone.
 */
@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
}
@Override
public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
	// Load the next page once the last item has been reached, once for each last item
	if((CymetoGlobal.askQesList.size()-1)==FeedsListAdapter.scroll_pos && !CymetoGlobal.askQesList.get(FeedsListAdapter.scroll_pos).getUpdateTime().equals(lastPostTime)){
		// Set before the delayed request, so further scroll callbacks in the next 300 ms do not
		// queue more loads for the same item.
		lastPostTime = CymetoGlobal.askQesList.get(FeedsListAdapter.scroll_pos).getUpdateTime();
		// TimerTask is used only as a Runnable here, and no Timer schedules it.
		TimerTask timer = new TimerTask() {
			
			@Override
			public void run() {
				getMoreQuestionDetails();
			}
		};
		try{
			// The request runs 300 ms later on the main thread, which delivered the scroll callback.
			new Handler().postDelayed(timer,300L);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
}
