/*
 * Shows the user's skills from the shared CymetoGlobal.skillsArray in a list, lets them add a
 * skill typed into an AutoCompleteTextView whose suggestions come from a server catalog, and
 * removes a skill after a confirmation dialog. Loading the catalog, adding and deleting each post
 * to a server page through a NetworkHandler AsyncTask tagged with an operation type, and
 * onPostExecute passes the reply to the matching handle_ method, which updates the global lists
 * and refreshes both adapters. The fields extraSkillName, skillName, selectedSkillId and deleteId
 * are set before a request starts and read later by the background task and the handlers, so they
 * must be filled before execute is called.
 */
package com.cymeto.aboutme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class AddUpdateSkillExpertise extends Fragment {

	ListView list;
	Context context;
	ImageView button;
	MySimpleArrayAdapter adapter;
	ArrayAdapter<String> autoEditAdapter;
	TextView errorMessage;
	AutoCompleteTextView autoEdit;
	/**
	 * Holds the typed text only when it matches no catalog entry, and is then sent as the
	 * extraSkills header; it stays "" when a catalog skill is picked.
	 */
	String extraSkillName = "";
	FragmentManager fm;
	/**
	 * Shared by add and delete: for an add it holds the catalog id (empty for a new skill), and
	 * for a delete it holds the id of the row being removed.
	 */
	String selectedSkillId = "";
	String skillName = "";
	/**
	 * Position in skillsArray that handle_deleteSkill removes once the server confirms the delete.
	 */
	int deleteId;
	String skillId;
	Button skipButton;
	ListView profileList;
	int position1;

	/**
	 * The progress dialog is posted with a delay, so a reply that arrives before
	 * CymetoGlobal.pddelay removes the runnable and no dialog ever appears.
	 */
	private Handler handler = new Handler();
	Runnable progressRunnable = new Runnable() {
		public void run() {
			// Dismisses any dialog already showing before the static reference is replaced, so an
			// earlier one is not left on screen.
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			CymetoGlobal.pd = ProgressDialog.show(getActivity(), null,
					"Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_skill, container, false);
		list = (ListView) view.findViewById(R.id.skillList);
		autoEdit = (AutoCompleteTextView) view
				.findViewById(R.id.autoCompleteTextView1);
		errorMessage = (TextView) view.findViewById(R.id.skillErrorMessage);
		button = (ImageView) view.findViewById(R.id.searchSkill);

		context = getActivity();

		// The user's skill list lives in a global that is created only once, so rows added earlier
		// are still there when this view is rebuilt.
		if (CymetoGlobal.skillsArray == null) {
			CymetoGlobal.skillsArray = new ArrayList<SkillsModal>();

		}
		// The skill catalog is fetched while the global list is unset or still empty, so a failed
		// fetch is tried again and a loaded catalog is reused by later views.
		if (CymetoGlobal.skillList == null || CymetoGlobal.skillList.isEmpty()) {
			CymetoGlobal.skillList = new ArrayList<SkillsModal>();
			getSkillSet();

		}
		if (CymetoGlobal.skillListString == null) {
			CymetoGlobal.skillListString = new ArrayList<String>();

		}
		// Wraps skillListString itself, so names that the handlers append show up as suggestions
		// after notifyDataSetChanged.
		autoEditAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1,
				CymetoGlobal.skillListString);
		adapter = new MySimpleArrayAdapter(context,
				CymetoGlobal.skillsArray);
		list.setAdapter(adapter);
		autoEdit.setAdapter(autoEditAdapter);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared on every click so that values from the previous add don't leak into the
				// next request's headers.
				extraSkillName = "";
				skillName = "";
				selectedSkillId = "";
				String sample = autoEdit.getText().toString();

				// Checks the user's own list first; on a match a message is shown and no request
				// is sent.
				int index = CymetoGlobal.skillsArray.indexOf(new SkillsModal(
						sample, ""));
				if (index != -1) {
					CymetoGlobal.displayMessage("Skill Already exist",
							context);
					autoEdit.setText("");
				} else {
					int skillListIndex = CymetoGlobal.skillList
							.indexOf(new SkillsModal(sample, ""));
					// A name not in the catalog goes as a new skill, for example typing "Rust"
					// with no catalog match gives extraSkillName="Rust", skillName="Rust" and
					// selectedSkillId="", while a catalog match sends its id and leaves
					// extraSkillName empty.
					if (skillListIndex == -1) {
						extraSkillName = sample;
						skillName = extraSkillName;

					} else {
						skillName = CymetoGlobal.skillList
								.get(skillListIndex).getSkillName();
						selectedSkillId = CymetoGlobal.skillList.get(skillListIndex)
								.getSkillId();
					}
					addSkill();
				}
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		// Drops a pending dialog runnable so it cannot run after the fragment is gone.
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}

	public void getSkillSet() {
		try {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);

			NetworkHandler nhr = new NetworkHandler();
			// The operation type chooses both the headers in doInBackground and the handler in
			// onPostExecute, so it has to be set before execute.
			nhr.SetOptype("getSkill");
			String Url = CymetoGlobal.URL + "getSkills.jsp";
			nhr.execute(Url);

		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	public void addSkill() {
		try {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);

			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("addSkill");
			String Url = CymetoGlobal.URL + "skill.jsp";
			nhr.execute(Url);

		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}

	}

	/**
	 * Sends the delete request for selectedSkillId, which callDeleteDialog sets just before calling
	 * this.
	 */
	public void deleteSkill() {
		try {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);

			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("deleteSkill");
			String Url = CymetoGlobal.URL + "deleteskill.jsp";
			nhr.execute(Url);

		} catch (Exception e) {
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}

	}

	// Network handler class

	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		String optype = "";

		public void SetOptype(String optype) {
			this.optype = optype;
		}

		@Override
		protected String doInBackground(String... params) {
			// All request data travels as HTTP headers on an empty POST.
			String url = params[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				// Each operation sends its own header set, and authToken comes from encryptService
				// with an operation-specific label.
				if (optype.equals("addSkill")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(
							context, StoredValue.USERID));
					httpPost.addHeader("skills", selectedSkillId);

					if (extraSkillName != null) {
						// Double quotes in the typed name are swapped for the marker string; the
						// handle_ methods turn the marker back into quotes in replies.
						httpPost.addHeader("extraSkills",
								extraSkillName.replace("\"", "aaaaaaaaaa"));
					}
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("skill"));
				}
				if (optype.equals("deleteSkill")) {
					httpPost.addHeader("userId", StoredValue.getMyStringPref(
							context, StoredValue.USERID));
					httpPost.addHeader("skills", selectedSkillId);
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("deleteSkill"));
				}
				if (optype.equals("getSkill")) {
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("getSkills"));
				}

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
			// Runs on the UI thread: it cancels the delayed dialog, then dismisses and clears one
			// that is already showing.
			handler.removeCallbacks(progressRunnable);
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);

			if (optype.equals("getSkill")) {
				handle_getSkill(result);
			}
			if (optype.equals("addSkill")) {
				handle_addSkill(result);
			}
			if (optype.equals("deleteSkill")) {
				handle_deleteSkill(result);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	public void handle_getSkill(String response) {
		try {
			// A reply ending in "IOEXP" is ignored with no message to the user.
			if (!response.endsWith("IOEXP")) {

				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				// Status "0" means success, and each catalog entry is appended to skillList and
				// skillListString in the same order, keeping names and ids aligned by index.
				if (jres.getString("status").equals("0")) {
					JSONArray jarray = jres.getJSONArray("skill");
					for (int i = 0; i < jarray.length(); i++) {
						CymetoGlobal.skillList.add(new SkillsModal(jarray
								.optJSONObject(i).getString("skillName"),
								jarray.optJSONObject(i).getString("skillId")));

						CymetoGlobal.skillListString.add(jarray
								.optJSONObject(i).getString("skillName"));
					}

				}

				if (CymetoGlobal.pd != null) {
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd = null;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}

	}

	public void handle_addSkill(String response) {
		try {
			if (!response.endsWith("IOEXP")) {
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				if (jres.getString("status").equals("0")) {
					// The text check guards getJSONArray, which throws when the key is absent; a
					// non-empty extraSkillId array means the server created new catalog entries,
					// and each one is added under skillName.
					if (s.contains("extraSkillId")
							&& jres.getJSONArray("extraSkillId").length() != 0) {
						JSONArray extraSkillArray = jres
								.getJSONArray("extraSkillId");
						for (int i = 0; i < extraSkillArray.length(); i++) {

							// Inserting at index 0 puts the newest skill at the top of the list.
							CymetoGlobal.skillsArray.add(0,
									new SkillsModal(skillName,
											extraSkillArray.getJSONObject(i)
													.getString(
															"extraSkillId")));

							CymetoGlobal.skillList.add(new SkillsModal(
									skillName, extraSkillArray
											.getJSONObject(i).getString(
													"extraSkillId")));
							CymetoGlobal.skillListString.add(skillName);
						}
					} else {
						// A catalog skill is added to the user's list only, since it is already in
						// skillList and the suggestions.
						CymetoGlobal.skillsArray.add(0, new SkillsModal(
								skillName, selectedSkillId));

					}

					adapter.notifyDataSetChanged();
					autoEditAdapter.notifyDataSetChanged();
					autoEdit.setText("");

				} else {
					CymetoGlobal.displayMessage(
							"Fail to process..Please try again", context);
				}

				if (CymetoGlobal.pd != null) {
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd = null;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}

	}

	public void handle_deleteSkill(String response) {
		try {
			if (!response.endsWith("IOEXP")) {

				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				if (jres.getString("status").equals("0")) {
					// Removes by position, the index recorded when the delete was confirmed.
					CymetoGlobal.skillsArray.remove(deleteId);

					adapter.notifyDataSetChanged();
					autoEditAdapter.notifyDataSetChanged();
					autoEdit.setText("");

				} else {
					CymetoGlobal.displayMessage(
							"Fail to process..Please try again", context);
				}

				if (CymetoGlobal.pd != null) {
					CymetoGlobal.pd.dismiss();
					CymetoGlobal.pd = null;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (CymetoGlobal.pd != null) {
				CymetoGlobal.pd.dismiss();
			}
		}

	}

	/**
	 * Backed by the same global skillsArray, so changes the handlers make to it show after
	 * notifyDataSetChanged.
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<SkillsModal> {
		private final Context context;
		private final ArrayList<SkillsModal> values;

		public MySimpleArrayAdapter(Context context,
				ArrayList<SkillsModal> values) {
			super(context, R.layout.skill_list_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The empty-list message is shown or hidden from the list size each time a row is
			// built.
			if (values.size() == 0) {
				errorMessage.setVisibility(View.VISIBLE);
			} else {
				errorMessage.setVisibility(View.GONE);
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each row is inflated fresh on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.skill_list_item, parent,
					false);
			TextView textView = (TextView) rowView
					.findViewById(R.id.addSkillText);
			ImageView cancelSkill = (ImageView) rowView
					.findViewById(R.id.skillCancelImage);
			textView.setText((values.get(position).getSkillName()));

			cancelSkill.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The final position ties each row's cancel icon to its own index in
					// skillsArray.
					callDeleteDialog(position);

				}
			});
			return rowView;
		}
	}

	/**
	 * Builds a non-cancelable confirmation; only Yes starts a request, and No just closes the
	 * dialog.
	 */
	public void callDeleteDialog(final int position) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set title
		alertDialogBuilder.setTitle("Skill Delete");

		// set dialog message
		alertDialogBuilder
				.setMessage("Do you want to Delete!!!")
				.setCancelable(false)

				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, delete the selected skill

						deleteId = position;
						// The chosen skill's id goes into selectedSkillId, which the delete request
						// sends as the "skills" header.
						selectedSkillId = CymetoGlobal.skillsArray.get(position)
								.getSkillId();
						// Called only after deleteId and selectedSkillId are set, because the
						// background task reads the id and handle_deleteSkill reads the position.
						deleteSkill();
						dialog.cancel();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close the dialog
						// box.

						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

}
