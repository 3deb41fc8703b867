/*
 * A list adapter that shows each friend request as a row with its message, a confirm button and a
 * "not now" button. A confirm click copies that row's user id, email and status into fields, then
 * doConfirm schedules a delayed progress dialog and starts a NetworkHandler that posts to
 * confirmUser.jsp. On the UI thread, onPostExecute cancels or dismisses the dialog and finds the
 * clicked row again in CymetoGlobal.notification. handle_addFriend then removes that row when the
 * server returns status "0". NotificationFragment passes CymetoGlobal.notification itself as the
 * list, so removing from the global list also changes what this adapter shows.
 */
package com.cymeto.notification;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NotificationModal> notifyItem;
	private String userId2;
	private String userEmail;
	private String status;
	private int positionDel;
	private Handler handler = new Handler();
	/**
	 * Shows the shared progress dialog only if the confirm request is still running after
	 * CymetoGlobal.pddelay. Any dialog already held is dismissed first, so only one stays
	 * referenced.
	 */
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			CymetoGlobal.pd = ProgressDialog.show(mContext, null,
					"Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};

	public NotificationAdapter(Context context, ArrayList<NotificationModal> notifyItem) {
		mContext = context;
		this.notifyItem = notifyItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View mView = convertView;

		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.notification_main_list_item,
					null);
		}

		TextView notifyMessage = (TextView) mView
				.findViewById(R.id.notifyMessage);
		final TextView confirm = (TextView) mView
				.findViewById(R.id.notiConfirm);
		final TextView cancel = (TextView) mView
				.findViewById(R.id.notiNotNow);

		// Every bind overwrites positionDel with the last row drawn, so the click listener sets it
		// again before a task is made.
		positionDel = position;

		notifyMessage.setText(notifyItem.get(position).getNotifyMessage());

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the clicked row's data into fields, which the task that doConfirm makes
				// copies for itself.
				positionDel = position;
				userId2 = notifyItem.get(position).getUserID();
				userEmail = notifyItem.get(position).getEmail();
				status = notifyItem.get(position).getStatus();
				doConfirm();

			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "Not now" only relabels this row's confirm button; it sends nothing and leaves
				// the row in the list.
				confirm.setText("Pending");
				
			}
		});

		return mView;
	}

	@Override
	public int getCount() {

		return notifyItem.size();
	}

	@Override
	public Object getItem(int position) {

		return notifyItem.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row's position doubles as its id, so ids shift whenever a row is removed.
		return position;
	}

	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		/**
		 * Stays empty unless SetOptype is called; only "confirmFriend" adds request headers or
		 * handles the reply.
		 */
		String optype = "";
		// Taken when the task is made, so later binds and clicks change neither this request nor
		// the row its reply removes.
		NotificationModal row = notifyItem.get(positionDel);
		String userId2 = NotificationAdapter.this.userId2, userEmail = NotificationAdapter.this.userEmail, status = NotificationAdapter.this.status;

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

				// The headers name both sides of the request: the signed-in user's id and email
				// come from stored preferences, and the other user's id, email and status come
				// from the copies taken when the task was made.
				if (optype.equals("confirmFriend")) {
					httpPost.addHeader(
							"userId1",
							StoredValue.getMyStringPref(mContext,
									StoredValue.USERID));
					httpPost.addHeader("userId2", userId2);
					httpPost.addHeader(
							"emailId1",
							StoredValue.getMyStringPref(mContext,
									StoredValue.EMAIL));
					httpPost.addHeader("emailId2", userEmail);
					httpPost.addHeader("status", status);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("confirmUser"));
				}

				// The whole body is read into memory and decoded with the platform default
				// charset. Any exception leaves sResponse as "", which later fails JSON parsing in
				// handle_addFriend.
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);
			} catch (Exception exp) {
				exp.printStackTrace();

			}

			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {

			// Removing the pending callback means a reply that arrives within CymetoGlobal.pddelay
			// never shows the dialog at all.
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}

			super.onPostExecute(result);

			if (optype.equals("confirmFriend")) {
				// The row is looked up again because the list may have changed since the click;
				// for example, a row clicked at index 2 returns 1 if an earlier row was removed.
				// NotificationModal keeps Object's equals, so only the same instance matches. A
				// missing row gives -1, and the remove call then throws into handle_addFriend's
				// catch.
				positionDel = CymetoGlobal.notification.indexOf(row);
				handle_addFriend(result);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}
	}

	public void doConfirm() {
		try {
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "confirmUser.jsp";
			// Scheduled before execute, so onPostExecute always has a callback it can cancel.
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			nhr.SetOptype("confirmFriend");
			nhr.execute(Url);
		} catch (Exception exp) {
			exp.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}

	public void handle_addFriend(String response) {

		try {

			// A reply ending in "IOEXP" is dropped without a message; onPostExecute has already
			// closed the dialog.
			if (response.endsWith("IOEXP"))
				return;

			// Every "aaaaaaaaaa" in the reply is turned into a double quote before the JSON is
			// parsed.
			String res = response.replace("aaaaaaaaaa", "\"");
			JSONObject jres = new JSONObject(res);
			String statuscode = jres.getString("status");

			// Status "0" removes the row from the shared list and redraws it; any other status
			// shows a message and keeps the row.
			if (statuscode.equals("0")) {
				
					CymetoGlobal.notification.remove(positionDel);
					notifyDataSetChanged();
				
			} else {
				CymetoGlobal.displayMessage("Unable to process", mContext);

			}

			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();

		} catch (Exception e) {
			e.printStackTrace();
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();

		}

	}
}
