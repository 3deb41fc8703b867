/*
 * A screen that loads the signed-in user's pending friend requests and lists them. onCreateView
 * inflates the layout, starts the banner and interstitial ads, opens CymetoDatabase and calls
 * getRequest before the list view is looked up. NetworkHandler posts the user id to
 * getRequest.jsp. Its onPostExecute runs on the UI thread after onCreateView has returned, so
 * notificationList and CymetoGlobal.notification are both set by the time handle_getRequest runs.
 * handle_getRequest refills the global list, saves each requester as a friend, toggles the
 * empty-state text and attaches a new NotificationAdapter over that same list.
 */
package com.cymeto.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.friendlist.FriendModal;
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

/**
 * Screen listing incoming friend requests, with a banner and an interstitial ad. The requests live
 * in CymetoGlobal.notification so the adapter can edit the same list.
 */
public class NotificationFragment extends Fragment {

	
	ListView notificationList;
	TextView notificationError;
	Context context;
	CymetoDatabase db;
	private InterstitialAd interstitial;
	private ProgressBar progress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.notification_fragment,
				container, false);
		// A clickable root takes the touches itself, so they do not fall through to views behind
		// this fragment.
		mView.setClickable(true);
		context = getActivity();
		advertisement(mView);
		db = new CymetoDatabase(context);
		notificationError = (TextView) mView.findViewById(R.id.notificationText);
		progress=(ProgressBar) mView.findViewById(R.id.progressBar_notification);
		// Only starts the request; the reply is handled later on the UI thread, after the null
		// check and the list lookup below.
		getRequest(StoredValue.getMyStringPref(context, StoredValue.USERID));
		if (CymetoGlobal.notification == null)
			CymetoGlobal.notification = new ArrayList<NotificationModal>();
		// The empty-state text reflects whatever the global list held before this reply.
		if(CymetoGlobal.notification.size()!=0)
			notificationError.setVisibility(View.GONE);
		if(CymetoGlobal.notification.size()==0)
			notificationError.setVisibility(View.VISIBLE);
		notificationList = (ListView) mView
				.findViewById(R.id.notificationList);	
		return mView;
	}
	
	private void advertisement(View view) {
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdView mAdView = (AdView) view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		// Load ads into Banner Ads
		mAdView.loadAd(adRequest);

		// Load ads into Interstitial Ads
		interstitial.loadAd(adRequest);
		// Each time the view is created, the interstitial is shown as soon as its ad finishes
		// loading.
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}

	protected void displayInterstitial() {
		// Calling show before the ad has loaded does nothing useful, so the call is guarded.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	public void getRequest(String uId) {

		try {

			// The bar is hidden again in handle_getRequest, either after the status is read or in
			// its catch.
			progress.setVisibility(View.VISIBLE);
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("getRequest");
			String Url = CymetoGlobal.URL + "getRequest.jsp";
			nhr.execute(Url);

		} catch (Exception exp) {

		}
	}

	public void handle_getRequest(String response) {

		try {

			if (response.endsWith("IOEXP"))
				return;

			String res = response.replace("aaaaaaaaaa", "\"");
			JSONObject jres = new JSONObject(res);
			String statuscode = jres.getString("status");

			// Defaults to an empty array, so a status "0" reply with no requests clears the list
			// and shows the empty-state text.
			JSONArray requests = new JSONArray();
			progress.setVisibility(View.GONE);
			if (statuscode.equals("0")) {

				// This checks the raw reply text, not the JSON keys, before reading the array.
				if (res.contains("requests")) {

					requests = jres.getJSONArray("requests");
				}

				// Clearing before the refill keeps repeated loads from duplicating rows. It also
				// empties the list that any earlier adapter still holds.
				CymetoGlobal.notification.clear();

				for (int i = 0; i < requests.length(); i++) {

					// A request missing any of these keys makes getString throw. The catch then
					// shows a message, and requests added before it stay in the list.
					NotificationModal modal = new NotificationModal(
							requests.getJSONObject(i).getString("name"),
							requests.getJSONObject(i).getString(
									"updationTime"),
							requests.getJSONObject(i).getString("name") + " wants to be friend with you .",
							requests.getJSONObject(i).getString("userId"),
							requests.getJSONObject(i).getString("email"),
							requests.getJSONObject(i).getString("imageUrl"),
							requests.getJSONObject(i).getString("status"));
					
					CymetoGlobal.notification.add(modal);
					// Each requester is also written to the local friend table through
					// CymetoDatabase.
					db.insertFriendList(new FriendModal(requests.getJSONObject(i).getString("name"),requests.getJSONObject(i).getString("imageUrl"),requests.getJSONObject(i).getString("email"),requests.getJSONObject(i).getString("userId")));
							
				}
				if (CymetoGlobal.notification.size() != 0)
					notificationError.setVisibility(View.GONE);
				else
					notificationError.setVisibility(View.VISIBLE);
				// A new adapter is made on every load, but it wraps the same global list object.
				NotificationAdapter adapter = new NotificationAdapter(
						getActivity(), CymetoGlobal.notification);
				notificationList.setAdapter(adapter);
			} else if (statuscode.equals("1")) {

				CymetoGlobal.displayMessage("Unable to Retrive Request Details", context);

			}

		} catch (Exception exp) {
			progress.setVisibility(View.GONE);
			CymetoGlobal.displayMessage("Unable to Retrive Request Details", context);
		}

	}
	
	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		String optype = "";

		public void SetOptype(String op) {
			optype = op;

		}

		@Override
		protected String doInBackground(String... params) {

			String sResponse = "", url = params[0];

			try {
				/* request, response handle here */

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				if (optype.equals("getRequest")) {

					httpPost.addHeader(
							"userId",
							StoredValue.getMyStringPref(context,
									StoredValue.USERID));
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("getRequest"));

				}

				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);
			} catch (Exception exp) {
				exp.printStackTrace();

			}

			// Returns "" on any exception; handle_getRequest then fails to parse it and says so.
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// Only "getRequest" replies are handled; a task with another or empty optype ignores
			// its result.
			if (optype.equals("getRequest")) {
				handle_getRequest(result);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}
	}
}
