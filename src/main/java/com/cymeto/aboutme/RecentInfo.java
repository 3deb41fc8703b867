/*
 * Builds a recent-activity screen with three sections (mentors, mentees and other connections)
 * from one POST to getMentorDetails.jsp. onCreateView makes sure the shared CymetoGlobal lists
 * exist and starts NetworkHandler. Its onPostExecute runs on the UI thread and hands the body to
 * handle_MentorList, which clears the three lists, refills them from the JSON arrays and sets the
 * count headings. It then calls the three add*Feeds methods, which inflate one row per entry into
 * each section. Each row opens SearchProfileDisplay for that entry's user id; the "more" texts
 * replace this fragment with a RecentActivityFragment told which list to show.
 */
package com.cymeto.aboutme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.home.ActivityModal;
import com.cymeto.home.RecentActivityFragment;
import com.cymeto.main.R;
import com.cymeto.network.SearchProfileDisplay;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecentInfo extends Fragment implements View.OnClickListener{
	private ImageView  menteeForword;
	private LinearLayout mentorLayout;
	private LinearLayout menteeLayout;
	private LinearLayout recentLayout;
	private ProgressBar progress; 
	/**
	 * Counts arrive from the server as strings; "0" is only the value before a successful response
	 * sets them for the headings.
	 */
	String noOfmentor = "0";
	String noOfMentee = "0";
	private TextView moreMentoreText;
	private TextView moreMenteeText;
	private TextView menteeTextView;
	private TextView mentorTextView;
	Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base context is used for the stored user id read on the background thread, for
		// messages and for the profile intents.
		context  = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.recent_info, container,false);
		view.setClickable(true);
		menteeForword = (ImageView)view.findViewById(R.id.imageView3);
		mentorLayout = (LinearLayout)view.findViewById(R.id.mentore_resent_linear);
		menteeLayout = (LinearLayout)view.findViewById(R.id.mentee_resent_linear);
		recentLayout = (LinearLayout)view.findViewById(R.id.recent_activity_linear);
		moreMentoreText = (TextView)view.findViewById(R.id.mentorMoreTextView);
		moreMenteeText = (TextView)view.findViewById(R.id.menteeMoreTextView);
		mentorTextView = (TextView)view.findViewById(R.id.mentorTextView);
		menteeTextView = (TextView)view.findViewById(R.id.menteeTextView); 
		progress  = (ProgressBar)view.findViewById(R.id.progressBar_home);
		moreMenteeText.setOnClickListener(this);
		moreMentoreText.setOnClickListener(this);
		
		// Each shared list is created only when null, so lists from an earlier visit are reused
		// and then cleared by handle_MentorList.
		if(CymetoGlobal.menteeList == null){
			CymetoGlobal.menteeList = new ArrayList<ActivityModal>();
		}
		
		if(CymetoGlobal.mentoreList == null){
			CymetoGlobal.mentoreList = new ArrayList<ActivityModal>();
		}
		
		if(CymetoGlobal.recentList == null){
			CymetoGlobal.recentList = new ArrayList<ActivityModal>();
		}
		
		if(CymetoGlobal.friendList == null){
			CymetoGlobal.friendList = new ArrayList<>();
		}

		// Results arrive later through onPostExecute on the UI thread, after the view has been
		// returned and its fields are set.
		getRecentActivity();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Both "more" texts open the same fragment type and differ only in the "FragmentName"
		// argument, "Mentor" or "Mentee"; any other id is ignored.
		switch (v.getId()) {
		case R.id.mentorMoreTextView:
			
			Fragment mentoreFragment = new RecentActivityFragment();
			Bundle bundle = new Bundle();
			bundle.putString("FragmentName", "Mentor");
			mentoreFragment.setArguments(bundle);
			doFragmentTransaction(mentoreFragment);
			break;
		case R.id.menteeMoreTextView:
			Fragment menteeFragment = new RecentActivityFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("FragmentName", "Mentee");
			menteeFragment.setArguments(bundle1);
			doFragmentTransaction(menteeFragment);
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * Any exception while starting the task is ignored; SetOptype has already made the progress
	 * bar visible.
	 */
	public void getRecentActivity(){

		try  
		{    
			NetworkHandler nhr; 
			nhr = new NetworkHandler(); 
			String Url=CymetoGlobal.URL+"getMentorDetails.jsp";
			nhr.SetOptype("getMentorDetails");
			nhr.execute(Url);

		}
		catch(Exception e)
		{

		}
	}

	public void handle_MentorList(String response){
		try{
			// A body ending in "IOEXP" changes nothing: the lists, rows and progress bar stay as
			// they were.
			if(!response.endsWith("IOEXP"))
			{
				
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				String statuscode = jres.getString("status");
				// Clearing happens before the status check, so a status other than "0" leaves all
				// three lists empty and each section then shows its empty-state row.
				CymetoGlobal.menteeList.clear();
				CymetoGlobal.mentoreList.clear();
				CymetoGlobal.recentList.clear();
				if(statuscode.equals("0"))
				{
					progress.setVisibility(View.GONE);
					// The headings use the server's count fields, not the array lengths: a
					// "mentor" value of "3" gives "MENTOR ( 3 )".
					noOfmentor = jres.getString("mentor");
					noOfMentee = jres.getString("mentee");
					mentorTextView.setText("MENTOR ( "+noOfmentor+" )");
					menteeTextView.setText("MENTEE ( "+noOfMentee+" )");
					JSONArray mentoreList = jres.getJSONArray("mentorList");
					JSONArray menteeList = jres.getJSONArray("menteeList");
					JSONArray recentList = jres.getJSONArray("otherList");
					if(mentoreList!=null){
						// Each JSON entry becomes an ActivityModal built from its name, time and
						// user_id, with null as the fourth argument.
						for (int i=0;i<mentoreList.length();i++){
							CymetoGlobal.mentoreList.add(new ActivityModal(mentoreList.getJSONObject(i).getString("name"), 
									mentoreList.getJSONObject(i).getString("time"), mentoreList.getJSONObject(i).getString("user_id"), null));
						}	
					}
					if(menteeList!=null){
						for (int j=0;j<menteeList.length();j++){
							CymetoGlobal.menteeList.add(new ActivityModal(menteeList.getJSONObject(j).getString("name"), 
									menteeList.getJSONObject(j).getString("time"), menteeList.getJSONObject(j).getString("user_id"), null));
						}
					}
					if(recentList!=null){
						for (int k=0;k<recentList.length();k++){
							CymetoGlobal.recentList.add(new ActivityModal(recentList.getJSONObject(k).getString("name"), 
									recentList.getJSONObject(k).getString("time"), recentList.getJSONObject(k).getString("user_id"), null));
						}
					}
					
				}
				else{
					CymetoGlobal.displayMessage("Unable to Retrive feeds Detals", context);
				}
				
				// These calls run for both status outcomes, so each section gets either rows or
				// its empty-state text. An exception while parsing skips them, and the catch only
				// prints the trace.
				addMentorFeeds();
				addMenteeFeeds();
				addRecentFeeds();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces whatever is in the main content frame and adds the change to the back stack, so
	 * Back returns to this screen. The four animations are, in order, enter, exit, pop-enter and
	 * pop-exit.
	 */
	public void doFragmentTransaction(Fragment fragment){

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.enter_from_left,
				R.anim.exit_to_right, R.anim.enter_from_right,
				R.anim.exit_to_left);

		ft.replace(R.id.main_activity_content_frame, fragment);

		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * One instance serves one request; optype chooses both the request headers and which handler
	 * gets the result.
	 */
	public class NetworkHandler  extends AsyncTask<String, Integer, String>{    
		String optype = "";
		public void SetOptype(String optype){
			this.optype = optype;
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected String  doInBackground(String... params) {
			String url = params[0];
			String sResponse = "";

			try{

				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(url);

				// Headers are added only for "getMentorDetails"; the auth token is derived from
				// the operation name by CymetoGlobal.encryptService.
				if(optype.equals("getMentorDetails")){
					httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));

					httpPost.addHeader("authToken", CymetoGlobal.encryptService("getMentorDetails"));
				}

				HttpResponse response = httpClient.execute(httpPost);

				ByteArrayOutputStream outstream = new ByteArrayOutputStream(); // Output stream

				response.getEntity().writeTo(outstream);

				byte[] responseBody = outstream.toByteArray();

				// The bytes are decoded with the platform default charset; on any exception the
				// empty string is returned, which then fails JSON parsing in handle_MentorList.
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
			if(optype.equals("getMentorDetails")){
				handle_MentorList(result);
			}

		} 
	}


	/**
	 * Rows are inflated with the section as parent so they get its layout parameters, but
	 * attachToRoot is false and each row is added with addView. An empty list gives one row
	 * reading "No Mentor Feeds Available".
	 */
	public void addMentorFeeds(){
		
		if(CymetoGlobal.mentoreList.size()!=0)
		{
			for (int i = 0;i<CymetoGlobal.mentoreList.size();i++){
				View mentoreLayout = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, mentorLayout,false);
				TextView feed_mentee_main = (TextView)mentoreLayout.findViewById(R.id.feed_mentee_main);
				TextView feed_mentee_date = (TextView)mentoreLayout.findViewById(R.id.feed_mentee_date);
				TextView feed_mentee_name = (TextView)mentoreLayout.findViewById(R.id.feed_mentee_main_name);
				feed_mentee_main.setText("You are now being mentored by");
				feed_mentee_date.setText(CymetoGlobal.mentoreList.get(i).getActivityDate());
				feed_mentee_name.setText(CymetoGlobal.mentoreList.get(i).getUserName());
				feed_mentee_name.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				// The index is copied into a final local for the listener, which looks up the
				// shared list when tapped, not when built: tapping the second row (i = 1) opens
				// the profile for mentoreList.get(1) as it is at that moment.
				final int position = i;
				mentoreLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent();
						intent.setClass(context, SearchProfileDisplay.class);
						intent.putExtra("addButton", "No");
						intent.putExtra("USERID", CymetoGlobal.mentoreList.get(position).getUserId());
						RecentInfo.this.startActivity(intent);
					}
				});
				mentorLayout.addView(mentoreLayout);
			}
		}
		else{
			View mentoreLayout = LayoutInflater.from(getActivity()).inflate(R.layout.simple_list_item, mentorLayout,false);
			TextView feed_mentee_main = (TextView)mentoreLayout.findViewById(R.id.simpleText);
			feed_mentee_main.setText("No Mentor Feeds Available");
			mentorLayout.addView(mentoreLayout);
		}



	}

	/**
	 * Same pattern as addMentorFeeds for menteeList and menteeLayout, with "you are mentoring " as
	 * the row text.
	 */
	public void addMenteeFeeds(){
		
		if(CymetoGlobal.menteeList.size()!=0)
		{
			for (int i = 0;i<CymetoGlobal.menteeList.size();i++){
				View mentoreLayout = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, menteeLayout,false);
				TextView feed_mentee_main = (TextView)mentoreLayout.findViewById(R.id.feed_mentee_main);
				TextView feed_mentee_date = (TextView)mentoreLayout.findViewById(R.id.feed_mentee_date);
				TextView feed_mentee_name = (TextView)mentoreLayout.findViewById(R.id.feed_mentee_main_name);
				feed_mentee_main.setText("you are mentoring ");
				feed_mentee_date.setText(CymetoGlobal.menteeList.get(i).getActivityDate());
				feed_mentee_name.setText(CymetoGlobal.menteeList.get(i).getUserName());
				feed_mentee_name.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				final int position = i;
				mentoreLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent();
						intent.setClass(context, SearchProfileDisplay.class);
						intent.putExtra("addButton", "No");
						intent.putExtra("USERID", CymetoGlobal.menteeList.get(position).getUserId());
						RecentInfo.this.startActivity(intent);
					}
				});
				menteeLayout.addView(mentoreLayout);
			}
		}
		else{
			View mentoreLayout = LayoutInflater.from(getActivity()).inflate(R.layout.simple_list_item, mentorLayout,false);
			TextView feed_mentee_main = (TextView)mentoreLayout.findViewById(R.id.simpleText);
			feed_mentee_main.setText("No Mentee Feeds Available");
			menteeLayout.addView(mentoreLayout);
		}

	}

	/**
	 * Same pattern for recentList, which holds the server's "otherList" entries, with "You are now
	 * connected to " as the row text.
	 */
	public void addRecentFeeds(){

		if(CymetoGlobal.recentList.size()!=0)
		{
			for (int i = 0;i<CymetoGlobal.recentList.size();i++){
				View mentoreLayout = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, recentLayout,false);
				TextView feed_mentee_main = (TextView)mentoreLayout.findViewById(R.id.feed_mentee_main);
				TextView feed_mentee_date = (TextView)mentoreLayout.findViewById(R.id.feed_mentee_date);
				TextView feed_mentee_name = (TextView)mentoreLayout.findViewById(R.id.feed_mentee_main_name);
				feed_mentee_main.setText("You are now connected to ");
				feed_mentee_date.setText(CymetoGlobal.recentList.get(i).getActivityDate());
				feed_mentee_name.setText(CymetoGlobal.recentList.get(i).getUserName());
				feed_mentee_name.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				final int position = i;
				mentoreLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent();
						intent.setClass(context, SearchProfileDisplay.class);
						intent.putExtra("addButton", "No");
						intent.putExtra("USERID", CymetoGlobal.recentList.get(position).getUserId());
						RecentInfo.this.startActivity(intent);
					}
				});
				recentLayout.addView(mentoreLayout);
			}
		}
		else{
			View mentoreLayout = LayoutInflater.from(getActivity()).inflate(R.layout.simple_list_item, mentorLayout,false);
			TextView feed_mentee_main = (TextView)mentoreLayout.findViewById(R.id.simpleText);
			feed_mentee_main.setText("No Related Info Available");
			recentLayout.addView(mentoreLayout);
		}

	}

}
