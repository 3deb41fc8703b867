/*
 * Backs a list of search results with rows showing name, location, skill and avatar, and lets the
 * user send a friend request from a row. Tapping a row's add icon opens sendDialog, whose send
 * button calls sendFriend_Request. That method stores the target's id, email and relationship type
 * in adapter fields, schedules a delayed progress dialog and starts NetworkHandler, which posts
 * those values as headers in the background. onPostExecute cancels or dismisses the progress
 * dialog held in the shared CymetoGlobal.pd and passes the body to handle_addFriend, which shows
 * the outcome. filter narrows the displayed list against a snapshot taken at construction.
 */
package com.cymeto.network;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ProfileListAdapter extends BaseAdapter{
	Context ctx;
	LayoutInflater lInflater;
	/**
	 * List shown by the adapter; it is the caller's own list object, so filter and the caller both
	 * change the same contents.
	 */
	ArrayList<SearchProfileModal> profileList; 
	/**
	 * Copy of profileList's entries made in the constructor; filter rebuilds profileList from it,
	 * so entries added to profileList later are not in it.
	 */
	private ArrayList<SearchProfileModal> temp_profileList;
	String userId;
	/**
	 * Target user, email and relationship type of the latest request, written by
	 * sendFriend_Request and read by NetworkHandler on its worker thread when the request is
	 * built.
	 */
	String targetUserId;
	String targetEmail;
	CharSequence type;
	/**
	 * Created on the constructing thread's looper and used to show the progress dialog after a
	 * delay.
	 */
	private Handler handler = new Handler();
	public ProfileListAdapter(Context context,ArrayList<SearchProfileModal> profileList,String userID) {

		ctx = context;
		this.profileList = profileList;
		userId=userID;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		temp_profileList = new ArrayList<SearchProfileModal>();
		temp_profileList.addAll(profileList);
	}

	@Override
	public int getCount() {
	
		return profileList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself, not the profile at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		 if(convertView == null){
			  // if it's not recycled, inflate a new row
		 convertView = lInflater.inflate(R.layout.network_search_list, parent, false);
		 }
		

		 
		 ImageView profileImage = (ImageView) convertView.findViewById(R.id.search_profile_image);
		 ImageView countryFlag = (ImageView) convertView.findViewById(R.id.search_country_flag);
		 ImageView addProfile = (ImageView) convertView.findViewById(R.id.add_search_profile_image);
	TextView profileName = (TextView) convertView.findViewById(R.id.search_person_text);
	TextView location = (TextView) convertView.findViewById(R.id.search_person_location_text);
	TextView userDetails = (TextView)convertView.findViewById(R.id.profileUser);
	profileName.setText(profileList.get(position).getName());
	String countryname=profileList.get(position).getCountry();
	String cityName = profileList.get(position).getCity();
	// Each bind first hides the skill line, because a recycled row may still show a previous
	// profile's skill; it is shown again only for a non-empty value other than the text "null".
	userDetails.setVisibility(View.GONE);
	// A missing country or city (null, empty or the literal text "null") becomes "NA", so a
	// profile with only city "Paris" shows "NA,Paris".
	if(countryname==null || countryname.equals("null") || countryname.equals("")){
		countryname = "NA";
	}
	if(cityName==null || cityName.equals("null") || cityName.equals("")){
		cityName= "NA";
	}
	if(!(profileList.get(position).getSkill()==null) && !profileList.get(position).getSkill().equals("null") && !profileList.get(position).getSkill().equals("")){
		userDetails.setVisibility(View.VISIBLE);
		userDetails.setText(profileList.get(position).getSkill());
	}
	location.setText(countryname+","+cityName);
	
	// A new ImageLoader replaces the global one each time a row is bound; sendDialog later draws
	// with whatever loader is stored there.
	CymetoGlobal.imageLoader=new ImageLoader(ctx); 
	CymetoGlobal.imageLoader.DisplayImage(profileList.get(position).getAvatar(), profileImage);
		
	
			// The listener captures this row's position, so a recycled view gets a fresh listener
			// on each bind.
			addProfile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					sendDialog(position,profileList.get(position).getName(),
							profileList.get(position).getAvatar(),
							profileList.get(position).getUserId(),
							profileList.get(position).getEmail());
					
					
				}
			});
	
	return convertView;
	}
	
	public void filter(String charText) {
		 
		// Matching is a case-insensitive substring test on the name: query "AN" becomes "an" and
		// matches both "Anna" and "Johan".
		charText = charText.toLowerCase(Locale.getDefault());
		profileList.clear();
		// An empty query restores every snapshot entry.
		if (charText.length() == 0) {
			profileList.addAll(temp_profileList);
		} 
		else
		{
			for (SearchProfileModal profile : temp_profileList)
			{
				if (profile.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
					profileList.add(profile);
				}
			}
		}
		notifyDataSetChanged();
	}

	
	
	/**
	 * Builds a title-less dialog asking how the user knows the person; the avatar uses the global
	 * image loader, which getView has set by the time a row's add icon can be tapped.
	 */
	public void sendDialog(int position ,String name,String avtar,final String userId,final String userEmail){
		final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.search_after_click);
        final EditText otherMessage = (EditText)dialog.findViewById(R.id.otherEditText);
        TextView message = (TextView)dialog.findViewById(R.id.addProfileIName);
        final RadioGroup type = (RadioGroup)dialog.findViewById(R.id.requestGroup);
        ImageView profileImage = (ImageView)dialog.findViewById(R.id.addProfileImageView);
        Button send = (Button)dialog.findViewById(R.id.sendRequestButton);
        Button cancel = (Button)dialog.findViewById(R.id.cancelRequestButton);
        message.setText("How Do You Know "+name+" ? ");
        CymetoGlobal.imageLoader.DisplayImage(avtar, profileImage);
        send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = otherMessage.getText().toString();
					// The text of the checked radio button becomes the relationship type, and the
					// typed text is passed as both message arguments.
					int selectedId = type.getCheckedRadioButtonId();                    
		            RadioButton radioTypeButton = (RadioButton) dialog.findViewById(selectedId);
		            CharSequence type = radioTypeButton.getText();
		            sendFriend_Request(message,type,userEmail,userId,message);
		            dialog.dismiss();
				
			}
		});
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
        
        dialog.show();
	}
	
	/**
	 * Fills targetUserId, targetEmail and type before execute, since the background task reads
	 * those fields rather than arguments. If the chosen type is empty, the typed message is sent
	 * as the status instead.
	 */
	public void sendFriend_Request(String message,CharSequence type,String userEmail,String userId,String otherMessage){
		try{
			NetworkHandler nhr = new NetworkHandler();
			
			if(type.equals("")){
				type = otherMessage;
			}
			
				targetUserId=userId;
				targetEmail=userEmail;
				this.type=type;
				String Url=CymetoGlobal.URL+"addUser.jsp";
				// The progress dialog appears only if the reply takes longer than
				// CymetoGlobal.pddelay; onPostExecute removes the pending runnable, so fast
				// replies show no dialog.
				handler.postDelayed(progressRunnable,CymetoGlobal.pddelay);
				nhr.SetOptype("addFriend");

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
	 * Dismisses any dialog already held in the shared CymetoGlobal.pd before showing a cancelable
	 * one, so only the latest is kept there.
	 */
	Runnable progressRunnable = new Runnable() {
		public void run() {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			CymetoGlobal.pd = ProgressDialog.show(ctx, null,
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
			// Any failure while sending or reading is printed and yields an empty string, which
			// handle_addFriend then cannot parse, so no message is shown.
			String url = params[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(url);
			

			if(optype.equals("addFriend")){
				// userId here is the adapter field set in the constructor, which is the signed-in
				// user. The target's id is in targetUserId.
				httpPost.addHeader("userId1",userId);
				httpPost.addHeader("userId2",targetUserId);
				httpPost.addHeader("status",""+type);
				httpPost.addHeader("emailId1",StoredValue.getMyStringPref(ctx, StoredValue.EMAIL));
				httpPost.addHeader("emailId2",targetEmail);
				httpPost.addHeader("authToken",CymetoGlobal.encryptService("addUser"));
			}

				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				// The whole body is buffered and decoded with the platform default charset.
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
			// Runs on the UI thread: cancels the delayed dialog if it has not appeared yet, then
			// dismisses and clears it if it has.
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);
		 if (optype.equals("addFriend")) {
				handle_addFriend(result);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	public void handle_addFriend(String response){
		// Bodies ending in "IOEXP" are ignored without any message. Otherwise each "aaaaaaaaaa"
		// marker is turned into a double quote before the body is parsed as JSON.
		try{	if(!response.endsWith("IOEXP")){
			String s=	response.replace("aaaaaaaaaa",	"\"");
			JSONObject jres = new JSONObject(s);
			String statuscode=jres.getString("status");//0 ok

			// Status "0" means success; any other status is told apart only by whether the body
			// contains "Request Already Sent".
			if(statuscode.equals("0")){

					CymetoGlobal.displayMessage("Successfully send friend request", ctx);
					
			}
			else{
				if(s.contains("Request Already Sent"))
					CymetoGlobal.displayMessage("Request Already Sent", ctx);
				else
					CymetoGlobal.displayMessage("Unable to sent friend request", ctx);
			}
			if (CymetoGlobal.pd != null) {

				CymetoGlobal.pd.dismiss();
			}
			
		}
			
		}catch(Exception ex){
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {

				CymetoGlobal.pd.dismiss();
			}
		}
	}
}
