/*
 * Shows another user's profile, fetched from the server, and can optionally confirm that user.
 * onCreate reads the USERID and addButton extras and starts the profile request. NetworkHandler
 * sends an HTTP POST whose headers depend on its optype, then on the main thread cancels the
 * pending progress dialog and passes the body to handle_getProfile or handle_addFriend. The
 * profile handler parses the JSON into three lists, then inflates one row per entry into the work,
 * education and skill containers. A progress dialog held in the shared CymetoGlobal.pd field and a
 * delayed runnable on this activity's handler link requests to their responses.
 */
package com.cymeto.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeto.aboutme.EducationModal;
import com.cymeto.aboutme.SkillsModal;
import com.cymeto.aboutme.WorkModal;
import com.cymeto.helper.ImageLoader;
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

public class SearchProfileDisplay extends Activity{

	/**
	 * Containers that the three add methods append inflated rows to.
	 */
	LinearLayout workLinear,educationLinear,skillLinear;
	TextView name,location;
	ImageView profileImage;
	Button cancel,confirm;
	Context context;
	/**
	 * Id of the profile being shown. It is sent as the userId header when fetching and as userId2
	 * when confirming, and stays null when the intent has no extras.
	 */
	String UserID;
	/**
	 * Defaults to "yes", but if extras exist without this key getString yields null, which the
	 * visibility check below tolerates.
	 */
	String addButton="yes";
	/**
	 * Filled only by handle_getProfile and read by the add methods; entries accumulate and are
	 * never cleared here.
	 */
	ArrayList<WorkModal> workArray=new ArrayList<WorkModal>();
	ArrayList<EducationModal> educationArray=new ArrayList<EducationModal>();
	ArrayList<SkillsModal> skillsArray=new ArrayList<SkillsModal>();

	/**
	 * Created with the activity, so progressRunnable runs on the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted with a delay so the dialog appears only when a response is slow; onPostExecute
	 * removes it first, so fast replies never show it. Any earlier dialog is dismissed so the
	 * shared field holds just one.
	 */
	Runnable progressRunnable = new Runnable() {
	public void run() {
		if (CymetoGlobal.pd != null) CymetoGlobal.pd.dismiss();
			CymetoGlobal.pd = ProgressDialog.show(SearchProfileDisplay.this, null,"Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_profile_display);
		// The image loader is created once and reused across screens through the global field.
		if (CymetoGlobal.imageLoader == null)CymetoGlobal.imageLoader = new ImageLoader(this);
		workLinear=(LinearLayout)findViewById(R.id.workLiniar);
		educationLinear=(LinearLayout)findViewById(R.id.educationLinear);
		skillLinear=(LinearLayout)findViewById(R.id.skillLinear);
		name=(TextView)findViewById(R.id.nameTextView);
		location=(TextView)findViewById(R.id.locationTextView);
		cancel=(Button)findViewById(R.id.search_disp_notnow);
		confirm=(Button)findViewById(R.id.search_disp_confirm);
		context=this;
		if(getIntent().getExtras()!=null){
			UserID=getIntent().getExtras().getString("USERID");
			addButton=getIntent().getExtras().getString("addButton");
		}
		profileImage=(ImageView)findViewById(R.id.header_logo);
		
		
		// Only "No", in any letter case, hides both buttons; null or any other value leaves them
		// visible.
		if(addButton!=null&&addButton.equalsIgnoreCase("No")){
			confirm.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
		}
		// The result is delivered through the main thread's message queue, so it cannot arrive
		// before onCreate finishes attaching the listeners below.
		getProfileDetails();
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doConfirm();
				
			}
		});
	
}
	/**
	 * Sends the confirm request for UserID; handle_addFriend processes the reply.
	 */
	public void doConfirm()
	{
		try
		{
			NetworkHandler nhr=new NetworkHandler();
			String Url=CymetoGlobal.URL +"confirmUser.jsp";
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
		 	nhr.SetOptype("confirmFriend");
			nhr.execute(Url);
		
		}catch(Exception ex){
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) CymetoGlobal.pd.dismiss();
		}
	}
	
	/**
	 * Status "0" shows a success message and closes the screen; any other status keeps it open. An
	 * empty body, which doInBackground returns on failure, does not end with "IOEXP", so new
	 * JSONObject throws and the catch dismisses the dialog.
	 */
	public void handle_addFriend(String response)
	{
		try
		{
			if (!(response.endsWith("IOEXP")) ) 
{
				// Every run of ten 'a' characters becomes a double quote before parsing.
				response=response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(response);
				if(jres.getString("status").equals("0"))
				{
					CymetoGlobal.displayMessage("Succefull",context);
					finish();
				}
				else
				{
					CymetoGlobal.displayMessage("Unable to process",context);
				
				}
				if (CymetoGlobal.pd != null) CymetoGlobal.pd.dismiss();

}
			
			}catch(Exception ex)
			{
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) CymetoGlobal.pd.dismiss();
			}
	}
	
	
	public void getProfileDetails()
	{
	try
		{
			// Clears any leftover dialog before scheduling a new delayed one.
			if (CymetoGlobal.pd != null) CymetoGlobal.pd.dismiss();
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "getProfileDetails.jsp";
			nhr.SetOptype("getProfile");
			nhr.execute(Url);		
		}catch(Exception e){
			if (CymetoGlobal.pd != null) CymetoGlobal.pd.dismiss();
		}
	}

	public void handle_getProfile(String response){
	try{
		// A body ending in "IOEXP" is ignored entirely, with no message and no rendering.
		if (!(response.endsWith("IOEXP"))){
			String statuscode;
			String mobile,name,city,country,avtar;
			JSONArray eduArry=null,workArry=null,skillArry=null;
			response=response.replace("aaaaaaaaaa", "\"");
			JSONObject jres=new JSONObject(response);
			statuscode=jres.getString("status");
			if(statuscode.equals("0"))
			{
				name=jres.getString("NAME");
				mobile=jres.getString("MOBNO");
				city=jres.getString("CITY");
				country=jres.getString("COUNTRY");
				avtar=jres.getString("IMAGE_URL");

				// Empty values and the literal text "null" count as missing, so CITY "null" with
				// COUNTRY "Spain" displays "NA,Spain".
				if(name==null||name.equals("")||name.equalsIgnoreCase("null"))
				{
					name="NA";
				}
				if(mobile==null||mobile.equals("")||mobile.equalsIgnoreCase("null"))
				{
					
				}
				if(city==null||city.equals("")||city.equalsIgnoreCase("null"))
				{
					city="NA";
				}
				if(country==null||country.equals("")||country.equalsIgnoreCase("null"))
				{
					country="NA";
				}
				
				// These tests search the whole response text, not its keys; if the text matches
				// but the key is absent or not an array, getJSONArray throws and the catch ends
				// handling before any rows are added.
				if(response.contains("educations"))
				{
					eduArry=jres.getJSONArray("educations");
				}
				if(response.contains("workhistory"))
				{
					workArry=jres.getJSONArray("workhistory");
				}
				if(response.contains("skill"))
				{
					skillArry=jres.getJSONArray("skill");
				}
				
			
				// "this." is needed because the local String name hides the TextView field.
				this.name.setText(name);
				location.setText(city+","+country);
				CymetoGlobal.imageLoader.DisplayImage(avtar, profileImage);
				
				if(eduArry!=null)
				{
					for(int i=0;i<eduArry.length();i++)
					{
					
						// Every listed key must be present in each entry, or getString throws and
						// the remaining entries are skipped.
						String branch=eduArry.getJSONObject(i).getString("specification");
						String instituteName=eduArry.getJSONObject(i).getString("school");
						String degree=eduArry.getJSONObject(i).getString("degree");
						String educationId=eduArry.getJSONObject(i).getString("educationId");
						String startYear=eduArry.getJSONObject(i).getString("startYear");
						String endYear=eduArry.getJSONObject(i).getString("endYear");
						
						EducationModal newEducation=new EducationModal(branch, instituteName, startYear, endYear, educationId,degree,R.drawable.education_icon);
						educationArray.add(newEducation);	
					}
				}
				if(workArry!=null)
				{
					for(int i=0;i<workArry.length();i++)
					{
						String companyName=workArry.getJSONObject(i).getString("company");
						String jobId=workArry.getJSONObject(i).getString("jobId");
						String startYear=(workArry.getJSONObject(i).getString("startDate"));
						String endYear=workArry.getJSONObject(i).getString("endDate");
						String designation=workArry.getJSONObject(i).getString("designation");
						String startMonth="";
						String endMonth="";
						String startDate="";
						String endDate="";
						// dates arrive either as "date|month" or as a single value
						if(startYear!=null&&!startYear.equals(""))
						{
							// Tracing the split: "5|2012" gives startDate "5" and startMonth
							// "2012"; "2012" gives startDate "2012" and an empty month; "a|b|c"
							// has three parts, so the whole string goes into startDate.
							if(startYear.split("\\|").length==2)
							{
								startDate=startYear.split("\\|")[0];	
								startMonth=startYear.split("\\|")[1];
							}
							else{
								startDate=startYear;
							}
						}

						if(endYear!=null&&!endYear.equals(""))
						{
							if(endYear.split("\\|").length==2)
							{
								endDate=endYear.split("\\|")[0];	
								endMonth=endYear.split("\\|")[1];
							}
							else{
								endDate=endYear;
							}
						}
						
						// The month comes before the date in this constructor's arguments.
						WorkModal newWork=new WorkModal(designation, companyName, startMonth, startDate, endMonth, endDate, R.drawable.work_icon,jobId);
						workArray.add(newWork);
					}
				}
				if(skillArry!=null)
				{
					for(int i=0;i<skillArry.length();i++)
					{
						String skillName=skillArry.getJSONObject(i).getString("skillName");
						String skillId=skillArry.getJSONObject(i).getString("skillId");
						
						SkillsModal newSkill=new SkillsModal(skillName, skillId);
						skillsArray.add(newSkill);

					}
				}
				// Rows are added only after all three arrays parse, so a failure in any entry
				// leaves the name, location and photo set but no rows shown.
				addWorkHistory();
				addEducationHistory();
				addSkillSet();								
			}
			else
			{
				CymetoGlobal.displayMessage("Unable to retrive Profile details",context);
				
			}

			// Nulling the field after dismissing stops later code from dismissing the same dialog
			// again.
			if (CymetoGlobal.pd != null){
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd=null;
			 }

		 }
	 }catch(Exception ex) {
			if (CymetoGlobal.pd != null) CymetoGlobal.pd.dismiss();
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Reuses the education row layout, one inflated row per entry, with the delete icon hidden.
	 * The title reads "<title> at <company>".
	 */
	public void addWorkHistory()
	{
		
		for(int k=0;k<workArray.size();k++)
		{
			View view=LayoutInflater.from(this).inflate(R.layout.edu_view, workLinear, false);
			TextView insName=(TextView)view.findViewById(R.id.instName);
			TextView instText=(TextView)view.findViewById(R.id.instText);
			ImageView instImage=(ImageView)view.findViewById(R.id.instImage);
			ImageView trashImage=(ImageView)view.findViewById(R.id.trashImage);
			trashImage.setVisibility(View.GONE);

			insName.setText(workArray.get(k).getTitle()+" at "+workArray.get(k).getComapnyName());
			
			instText.setText(workArray.get(k).getStartYear()+" - "+workArray.get(k).getEndYear());
			instImage.setImageResource(workArray.get(k).getWorkImage());
			
			workLinear.addView(view);
		}
	}
	
	/**
	 * The second line shows the institute with its end year, such as "<institute> (2015)".
	 */
	public void addEducationHistory()
	{
		for(int k=0;k<educationArray.size();k++)
		{
			View view=LayoutInflater.from(this).inflate(R.layout.edu_view, educationLinear, false);
			TextView insName=(TextView)view.findViewById(R.id.instName);
			TextView instText=(TextView)view.findViewById(R.id.instText);
			ImageView instImage=(ImageView)view.findViewById(R.id.instImage);
			ImageView trashImage=(ImageView)view.findViewById(R.id.trashImage);
			trashImage.setVisibility(View.GONE);
		
			insName.setText(educationArray.get(k).getBranch());
			instText.setText(educationArray.get(k).getInstituteName()+" ("+educationArray.get(k).getEndYear()+")");
			instImage.setImageResource(educationArray.get(k).getInstImage());
			
			educationLinear.addView(view);
		}
	}

	/**
	 * Adds one skill_view row per skill, showing only its name.
	 */
	public void addSkillSet()
	{
		for(int k=0;k<skillsArray.size();k++)
		{
			View view=LayoutInflater.from(this).inflate(R.layout.skill_view, skillLinear, false);
			TextView skillText=(TextView)view.findViewById(R.id.skillText1);
			skillText.setText(skillsArray.get(k).getSkillName());
		
			skillLinear.addView(view);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Calling finish before super closes the activity once; super would finish it anyway.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Removes any pending dialog runnable so it cannot open a dialog on a destroyed activity.
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}
	
	
	/**
	 * Inner class, so it reads UserID and context and calls this activity's handlers. SetOptype
	 * must run before execute; with the default empty optype no headers are added and
	 * onPostExecute calls no handler.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {
		
		String optype = "";

		public void SetOptype(String s) {
			optype = s;
		}

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				// All request parameters travel as headers; the POST has no body.
				if (optype.equals("confirmFriend")) {

					httpPost.addHeader("userId1",StoredValue.getMyStringPref(context, StoredValue.USERID));
					httpPost.addHeader("userId2",UserID);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("confirmUser"));
				}
				if (optype.equals("getProfile")) {
				
					httpPost.addHeader("userId",UserID);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("getProfileDetails"));
				}
			
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				// Decodes with the platform's default charset.
				sResponse = new String(responseBody);

			} catch (Exception e) {
				// On any failure the empty initial string is returned, and both handlers receive
				// it.
				e.printStackTrace();
			}

			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {

			// The callback is removed before dismissing, so a delayed dialog cannot appear after
			// the result has arrived.
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null){
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd=null;
		     }

			super.onPostExecute(result);

			// Only the two known optype values are routed; any other value is ignored.
			if (optype.equals("getProfile")){
				handle_getProfile(result);
			}
			if (optype.equals("confirmFriend")){
				handle_addFriend(result);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}


	}

}
