/*
 * Lets the user add, edit and delete education entries kept in the shared
 * CymetoGlobal.educationArray, and mirrors each change on a server. Taps on the form reach
 * onClick, which calls addEducation or updateEducation to check the institute name and start year;
 * a request method then posts a delayed progress dialog and starts a NetworkHandler task tagged
 * with an operation type. The task sends the form values as HTTP headers, and onPostExecute routes
 * the reply by that type to a handle_ method. On status "0" that method changes the shared list
 * and rebuilds every row through addEducationHistory. The fields instituteName, streamName,
 * startDate, passingDate, eduId and position carry the chosen entry from the UI thread to the
 * background task and on to the reply handler.
 */
package com.cymeto.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeto.aboutme.EducationModal;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AddUpdateEducationActivity extends Activity implements OnClickListener {

	/**
	 * Index into CymetoGlobal.educationArray of the entry last chosen by tapping a row or
	 * confirming a delete; the update and delete reply handlers replace or remove the entry at
	 * this index.
	 */
	int position;
	EditText instituteNameEdit, streamEdit, startYearEdit, passingYearEdit;
	Button addEducationButton;
	LinearLayout eduLinear;
	TextView errorMessage;
	/**
	 * Snapshot of the form taken when Add or Update is pressed; doInBackground reads these to
	 * build the headers, and the reply handlers build the new EducationModal from whatever values
	 * they hold when the reply arrives.
	 */
	String instituteName, streamName, startDate, passingDate, eduId;
	Context context;
	Button clearEducationButn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_education);
		instituteNameEdit = (EditText) findViewById(R.id.collegeNameEdit);
		streamEdit = (EditText) findViewById(R.id.streamEdit);
		startYearEdit = (EditText) findViewById(R.id.startYear);
		passingYearEdit = (EditText) findViewById(R.id.passingYear);
		addEducationButton = (Button) findViewById(R.id.AddEducation);
		eduLinear = (LinearLayout) findViewById(R.id.EducationLinear);
		errorMessage = (TextView) findViewById(R.id.errorMessage);
		clearEducationButn = (Button) findViewById(R.id.clearEducation);
		context = this;
		addEducationButton.setOnClickListener(this);
		eduLinear.setOnClickListener(this);
		startYearEdit.setOnClickListener(this);
		passingYearEdit.setOnClickListener(this);
		clearEducationButn.setOnClickListener(this);

		// The list is shared through CymetoGlobal and outlives this screen, so it is created
		// only when missing and never replaced here.
		if (CymetoGlobal.educationArray == null) {
			CymetoGlobal.educationArray = new ArrayList<EducationModal>();
		}
		// Draws one row per stored entry, so the screen opens showing the existing history.
		addEducationHistory();
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending post stops progressRunnable from opening a dialog on an activity
		// that is already destroyed.
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}

	/**
	 * Every request posts progressRunnable with a delay and onPostExecute removes it, so a reply
	 * that arrives before CymetoGlobal.pddelay never shows the progress dialog.
	 */
	private Handler handler = new Handler();

	Runnable progressRunnable = new Runnable() {
		public void run() {
			// CymetoGlobal.pd is one shared dialog; any earlier one is dismissed first so only
			// one stays on screen.
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			CymetoGlobal.pd = ProgressDialog.show(
					AddUpdateEducationActivity.this, null,
					"Waiting for server...");
			// The back key can close the dialog, but no cancel listener is set, so the task keeps
			// running and onPostExecute still handles its reply.
			CymetoGlobal.pd.setCancelable(true);

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AddEducation:
			// The button's label is the mode flag: "Add" creates a new entry, and any other label
			// edits the entry at position. Tapping a row sets the label to "Update", and
			// clearField sets it back to "Add".
			if (addEducationButton.getText().equals("Add")) {
				addEducation();
			} else {
				updateEducation();

			}
			break;

		case R.id.startYear:
			displayYearDialog(startYearEdit);
			break;
		case R.id.passingYear:
			displayYearDialog(passingYearEdit);
			break;
		case R.id.clearEducation:
			clearField();
			break;
		}

	}

	public void addEducation() {

		instituteName = instituteNameEdit.getText().toString();
		streamName = streamEdit.getText().toString();
		startDate = startYearEdit.getText().toString();
		passingDate = passingYearEdit.getText().toString();
		// Institute name and start year are required, while stream and passing year may be left
		// empty. Only the first missing field is marked, and the other field's mark is cleared so
		// that an error from an earlier attempt does not linger.
		if (instituteName == null || instituteName.equals("")) {
			instituteNameEdit.setError("Please Enter Institute Name");
			instituteNameEdit.setHintTextColor(Color.RED);
			startYearEdit.setError(null);
			startYearEdit.setHintTextColor(null);
		}

		else if (startDate == null || startDate.equals("")) {
			startYearEdit.setError("Joining year");
			startYearEdit.setHintTextColor(Color.RED);
			instituteNameEdit.setError(null);
			instituteNameEdit.setHintTextColor(null);
		}

		else {

			instituteNameEdit.setError(null);
			instituteNameEdit.setHintTextColor(null);
			startYearEdit.setError(null);
			startYearEdit.setHintTextColor(null);
			addEdu_request();
		}

	}

	/**
	 * Runs the same checks as addEducation but sends the edit request for the entry loaded by
	 * tapping a row.
	 */
	public void updateEducation() {

		instituteName = instituteNameEdit.getText().toString();
		streamName = streamEdit.getText().toString();
		startDate = startYearEdit.getText().toString();
		passingDate = passingYearEdit.getText().toString();

		if (instituteName == null || instituteName.equals("")) {
			instituteNameEdit.setError("Please Enter Institute Name");
			instituteNameEdit.setHintTextColor(Color.RED);
			startYearEdit.setError(null);
			startYearEdit.setHintTextColor(null);
		}

		else if (startDate == null || startDate.equals("")) {
			startYearEdit.setError("Joining year");
			startYearEdit.setHintTextColor(Color.RED);
			instituteNameEdit.setError(null);
			instituteNameEdit.setHintTextColor(null);
		}

		else {

			instituteNameEdit.setError(null);
			instituteNameEdit.setHintTextColor(null);
			startYearEdit.setError(null);
			startYearEdit.setHintTextColor(null);
			updateEdu_request();
		}
	}

	public void addEdu_request() {

		try {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			// A request that is still running keeps its own delayed callback;
			// removeCallbacks(progressRunnable) in onPostExecute clears every pending post of
			// progressRunnable.
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			// Each request needs a fresh NetworkHandler because an AsyncTask instance can execute
			// only once. The optype chooses both the headers built in doInBackground and the reply
			// handler called in onPostExecute.
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("addEducation");
			String Url = CymetoGlobal.URL + "educationInsert.jsp";
			nhr.execute(Url);
		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	public void updateEdu_request() {

		try {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("updateEducation");
			String Url = CymetoGlobal.URL + "educationUpdate.jsp";
			nhr.execute(Url);
		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	/**
	 * Called only from the Yes button in callDeleteDialog, which sets position and eduId first.
	 */
	public void deleteEdu_request() {

		try {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("deleteEducation");
			String Url = CymetoGlobal.URL + "educationDelete.jsp";
			nhr.execute(Url);
		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	public void handle_addEducationHistory(String response) {

		try {
			// A reply ending in "IOEXP" is ignored: no message is shown and the form stays as it
			// is. Otherwise the token that doInBackground puts in place of double quotes is turned
			// back into quotes before the reply is parsed.
			if (!response.endsWith("IOEXP")) {
				String s = response.replace("aaaaaaaaaa", "\"");

				// doInBackground returns "" after any network error, and parsing "" throws, so
				// that case ends in the catch, which only dismisses the dialog.
				JSONObject jres = new JSONObject(s);

				String statuscode = jres.getString("status");

				// Status "0" means success and "1" a failure reported by the server; any other
				// status changes nothing and shows nothing.
				if (statuscode.equals("0")) {
					String eduId = jres.getString("educationId");
					if (CymetoGlobal.educationArray == null) {
						CymetoGlobal.educationArray = new ArrayList<EducationModal>();
					}
					EducationModal newEducation = new EducationModal(streamName,
							instituteName, startDate, passingDate, eduId, "",
							R.drawable.education_icon);
					// Inserting at index 0 puts the new entry first, which shifts the index of
					// every existing row by one. That is why all rows are rebuilt instead of one
					// row being added.
					CymetoGlobal.educationArray.add(0, newEducation);
					// addEducationHistory only appends rows, so the old rows must be removed first
					// or every entry would appear twice.
					eduLinear.removeAllViews();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passingYearEdit.getWindowToken(),
							0);
					addEducationHistory();

					// Empties the form and returns the button to Add mode, ready for the next
					// entry.
					clearField();
				} else if (statuscode.equals("1")) {
					CymetoGlobal.displayMessage(
							"Unable to process.Please try again", context);

					if (CymetoGlobal.pd != null) {
						CymetoGlobal.pd.dismiss();
					}
				}
			}

		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}

		}

	}

	public void handle_updateEducationHistory(String response) {
		try {
			if (!response.endsWith("IOEXP")) {
				String s = response.replace("aaaaaaaaaa", "\"");

				JSONObject jres = new JSONObject(s);

				String statuscode = jres.getString("status");

				if (statuscode.equals("0")) {
					if (CymetoGlobal.educationArray == null) {
						CymetoGlobal.educationArray = new ArrayList<EducationModal>();
					}
					EducationModal newEducation = new EducationModal(streamName,
							instituteName, startDate, passingDate, eduId, "",
							R.drawable.education_icon);
					// Replaces the entry at the index saved when its row was tapped and keeps the
					// eduId read from that row, so the list order does not change.
					CymetoGlobal.educationArray.set(position, newEducation);
					eduLinear.removeAllViews();
					addEducationButton.setText("Add");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passingYearEdit.getWindowToken(),
							0);
					addEducationHistory();
					clearField();

				} else if (statuscode.equals("1")) {
					CymetoGlobal.displayMessage(
							"Unable to update.Please try again", context);

					if (CymetoGlobal.pd != null) {
						CymetoGlobal.pd.dismiss();
					}
				}
			}

		} catch (Exception ex) {

			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}

			ex.printStackTrace();
		}
	}

	public void handle_deleteEducationHistory(String response) {

		try {
			if (!response.endsWith("IOEXP")) {
				String s = response.replace("aaaaaaaaaa", "\"");

				JSONObject jres = new JSONObject(s);

				String statuscode = jres.getString("status");

				if (statuscode.equals("0")) {
					// Removes the entry at the index saved by the delete dialog. clearField also
					// runs, which drops any edit in progress so that a later Update cannot target
					// an index that has shifted.
					CymetoGlobal.educationArray.remove(position);
					eduLinear.removeAllViews();
					addEducationHistory();
					clearField();
				} else if (statuscode.equals("1")) {
					CymetoGlobal.displayMessage(
							"Unable to delete.Please try again", context);

					if (CymetoGlobal.pd != null) {
						CymetoGlobal.pd.dismiss();
					}
				}
			}

		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}

		}

	}

	/**
	 * Shows errorMessage only when the list is empty, then appends one row per entry without
	 * clearing eduLinear, so every caller except onCreate removes the old views first.
	 */
	public void addEducationHistory() {
		if (CymetoGlobal.educationArray.size() == 0) {
			errorMessage.setVisibility(View.VISIBLE);
		} else {
			errorMessage.setVisibility(View.GONE);
		}

		for (int i = 0; i < CymetoGlobal.educationArray.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final View eduLayout = inflater.inflate(R.layout.edu_view,
					eduLinear, false);
			TextView instName = (TextView) eduLayout.findViewById(R.id.instName);
			TextView eduDate = (TextView) eduLayout.findViewById(R.id.instText);
			ImageView image = (ImageView) eduLayout.findViewById(R.id.instImage);
			ImageView trashImage = (ImageView) eduLayout
					.findViewById(R.id.trashImage);
			// Each row's listeners capture their own copy of i. The index stays valid only until
			// the list changes, which is why every change rebuilds all rows.
			final int position = i;
			instName.setText(CymetoGlobal.educationArray.get(i).getBranch());

			// With start 2010 and end 2014 the row shows "Name (2010 - 2014)"; with only the end
			// year 2014 it shows "Name (2014)"; a start year without an end year shows the name
			// alone.
			if ((CymetoGlobal.educationArray.get(i).getStartYear() != null)
					&& (CymetoGlobal.educationArray.get(i).getEndYear() != null)) {
				eduDate.setText(CymetoGlobal.educationArray.get(i)
						.getInstituteName()
						+ " ("
						+ CymetoGlobal.educationArray.get(i).getStartYear()
						+ " - "
						+ CymetoGlobal.educationArray.get(i).getEndYear() + ")");
			} else {
				if (CymetoGlobal.educationArray.get(i).getEndYear() != null) {
					eduDate.setText(CymetoGlobal.educationArray.get(i)
							.getInstituteName()
							+ " ("
							+ CymetoGlobal.educationArray.get(i).getEndYear()
							+ ")");
				} else {
					eduDate.setText(CymetoGlobal.educationArray.get(i)
							.getInstituteName());
				}
			}

			image.setImageResource(CymetoGlobal.educationArray.get(i)
					.getInstImage());

			// Tapping a row loads it into the form and switches to Update mode. The position and
			// eduId saved here are what updateEdu_request and its reply handler use.
			eduLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					instituteNameEdit.setText(CymetoGlobal.educationArray
							.get(position).getInstituteName());
					streamEdit.setText(CymetoGlobal.educationArray.get(position)
							.getBranch());
					passingYearEdit.setText(CymetoGlobal.educationArray
							.get(position).getEndYear());
					startYearEdit.setText(CymetoGlobal.educationArray
							.get(position).getStartYear());
					addEducationButton.setText("Update");
					AddUpdateEducationActivity.this.position = position;
					eduId = CymetoGlobal.educationArray.get(position).getEduId();

				}
			});

			// The trash icon only asks for confirmation; no request is sent until Yes is pressed.
			trashImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callDeleteDialog(position);
				}
			});

			eduLinear.addView(eduLayout);
		}
	}

	public void clearField() {
		instituteNameEdit.setText("");
		passingYearEdit.setText("");
		streamEdit.setText("");
		startYearEdit.setText("");
		addEducationButton.setText("Add");
	}

	public void callDeleteDialog(final int position) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle("");

		// The dialog cannot be dismissed by back or an outside tap, so the user must choose Yes or
		// No.
		alertDialogBuilder
				.setMessage("Do you want to Delete!!!")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// the delete handler removes the entry at this index
						AddUpdateEducationActivity.this.position = position;
						eduId = CymetoGlobal.educationArray.get(position).getEduId();
						deleteEdu_request();

					}
				})

				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	public void displayYearDialog(final EditText editText) {

		AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		alert.setCancelable(true);

		// "Select" comes first and empties the field when picked. The loop stops once i reaches
		// 1950, so if the current year is Y the list runs Y, Y-1, …, 1951, which is Y - 1950
		// years.
		final ArrayList<String> year = new ArrayList<String>();
		year.add("Select");
		for (int i = Calendar.getInstance().get(Calendar.YEAR); i > 1950; i--) {
			year.add("" + i);

		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(),
				android.R.layout.select_dialog_singlechoice, year);
		// which indexes the same list that backs the adapter, so year.get(which) is the tapped
		// label.
		alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (year.get(which).equals("Select")) {
					editText.setText("");
				} else {

					editText.setText(year.get(which));
				}
			}
		});

		AlertDialog al = alert.create();
		al.show();
	}

	public void onBackPressed() {
		// Notifies any receiver registered for this action that the shared list may have changed,
		// then closes the screen.
		sendBroadcast(new Intent("com.cymeto.updateeducation"));
		finish();
	}

	public class NetworkHandler extends AsyncTask<String, Integer, String> {
		/**
		 * Must be set through SetOptype before execute. If it stays "", no headers are added and
		 * onPostExecute calls no handler, although the POST is still sent.
		 */
		String optype = "";

		public void SetOptype(String optype) {
			this.optype = optype;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the full endpoint URL built by the request method.
			String url = params[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				// All data travels in request headers and the body is empty. Double quotes in the
				// institute and stream are replaced by the same token that the reply handlers turn
				// back into quotes, and the years are sent unchanged. authToken comes from
				// CymetoGlobal.encryptService, called with the endpoint name.
				if (optype.equals("addEducation")) {
					httpPost.addHeader(
							"userid",
							StoredValue.getMyStringPref(
									AddUpdateEducationActivity.this,
									StoredValue.USERID));

					if (instituteName != null) {
						httpPost.addHeader("school",
								instituteName.replace("\"", "aaaaaaaaaa"));
					}

					if (streamName != null) {
						httpPost.addHeader("specification",
								streamName.replace("\"", "aaaaaaaaaa"));
					}

					httpPost.addHeader("startYear", startDate);

					httpPost.addHeader("endYear", passingDate);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("educationInsert"));

				}

				// Unlike add and delete, the update request sends educationId but no userid
				// header.
				if (optype.equals("updateEducation")) {
					httpPost.addHeader("educationId", eduId);

					if (instituteName != null) {
						httpPost.addHeader("school",
								instituteName.replace("\"", "aaaaaaaaaa"));
					}

					if (streamName != null) {
						httpPost.addHeader("specification",
								streamName.replace("\"", "aaaaaaaaaa"));
					}

					httpPost.addHeader("startYear", startDate);

					httpPost.addHeader("endYear", passingDate);

					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("educationUpdate"));

				}

				if (optype.equals("deleteEducation")) {
					httpPost.addHeader(
							"userid",
							StoredValue.getMyStringPref(
									AddUpdateEducationActivity.this,
									StoredValue.USERID));

					httpPost.addHeader("educationId", eduId);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("educationDelete"));

				}

				// The whole body is read into memory and decoded with the platform default
				// charset. On any exception sResponse stays "", which the reply handlers then fail
				// to parse.
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte responseBody[] = outstream.toByteArray();
				sResponse = new String(responseBody);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			// The callback is removed before the dialog is dismissed, so a late post of
			// progressRunnable cannot reopen the dialog after the reply.
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);
			// Runs on the UI thread after the dialog is gone and hands the raw reply to the
			// handler that matches the operation.
			if (optype.equals("addEducation")) {
				handle_addEducationHistory(result);
			} else if (optype.equals("updateEducation")) {
				handle_updateEducationHistory(result);
			} else if (optype.equals("deleteEducation")) {
				handle_deleteEducationHistory(result);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

}
