/*
 * Keeps a list of past and current jobs on the user's profile, and sends each change to the server
 * before the on-screen list changes. Tapping a date field opens a month or year picker. The main
 * button validates the form, then runs one of three request methods, and each request runs in a
 * NetworkHandler task whose result goes to the matching handle_ method. The form values, the built
 * date strings, jobId and position are fields shared by these steps, so a request sends whatever
 * they hold when its background work runs. A progress dialog kept in CymetoGlobal.pd appears only
 * if a request outlasts CymetoGlobal.pddelay, and onPostExecute cancels or dismisses it before any
 * handler runs.
 */
package com.cymeto.aboutme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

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

/**
 * Fragment for adding, editing and deleting work-history entries. The entries live in the shared
 * CymetoGlobal.workArray and are shown as rows in workLiear. The button text decides the mode:
 * "Add" inserts a new entry and "Update" edits the one last tapped.
 */
public class AddUpdateWork extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * workLiear holds one inflated row per entry of CymetoGlobal.workArray, and is emptied and
	 * rebuilt after every successful change.
	 */
	LinearLayout endDateLinear,workLiear;
	EditText companyNameEdit,title,startMonth,startYear;
	EditText endMonth,endYear;
	TextView endDateText;
	CheckBox crntWorkCheck;
	TextView errorMessage;
	Button addWorkButton;
	/**
	 * Snapshot of the form taken by addWork or updateWork; the background task and the success
	 * handlers read these fields rather than the views, so they must be set before a request
	 * starts.
	 */
	String company,designation,startMonthValue,startYearValue, endMonthValue,endYearValue;
	/**
	 * Created when the fragment is built, so progressRunnable runs on the UI thread where the
	 * dialog can be shown.
	 */
	private Handler handler = new Handler();
	/**
	 * Server id of the entry being updated or deleted, sent as the jobId header.
	 */
	String jobId;
	Context context;
	/**
	 * position is the index in workArray that a successful update replaces or a successful delete
	 * removes.
	 */
	int position,listPosition;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_work, container, false);
		context=this.getActivity();
		companyNameEdit=(EditText)view.findViewById(R.id.companyNameEdit);
		title=(EditText)view.findViewById(R.id.TitleEdit);
		startMonth=(EditText)view.findViewById(R.id.startMonthEdit);
		startYear=(EditText)view.findViewById(R.id.startYearEdit);
		endMonth=(EditText)view.findViewById(R.id.endMonthEdit);
		endYear=(EditText)view.findViewById(R.id.endYearEdit);
		crntWorkCheck=(CheckBox)view.findViewById(R.id.currentWorkcheckBox);
		endDateLinear=(LinearLayout)view.findViewById(R.id.endDateLinear);
		workLiear=(LinearLayout)view.findViewById(R.id.WorkLinear);
		errorMessage=(TextView)view.findViewById(R.id.errorMessage);
		addWorkButton=(Button)view.findViewById(R.id.AddWork);
		endDateText=(TextView)view.findViewById(R.id.endDateText);
		addWorkButton.setOnClickListener(this);
		crntWorkCheck.setOnCheckedChangeListener(this);
		startMonth.setOnClickListener(this);
		startYear.setOnClickListener(this);
		endMonth.setOnClickListener(this);
		endYear.setOnClickListener(this);
		// The list is shared across the app and may already hold entries, so it is created only
		// when absent, and the rows are drawn from whatever it contains.
		if(CymetoGlobal.workArray==null){
			CymetoGlobal.workArray=new ArrayList<WorkModal>();
		}
		// The freshly inflated workLiear is empty, so appending rows here gives exactly one row
		// per entry.
		addWorkHistory();
		return view;	
	}

	@Override
	public void onDestroy() {
		// Stops a pending progressRunnable from showing a dialog for a fragment that is gone.
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}

	/**
	 * Checking the box only hides the end-date fields. Their text is kept, but addWork and
	 * updateWork read them as empty while the box is checked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			endDateLinear.setVisibility(View.GONE);
			endDateText.setVisibility(View.GONE);

		}else{
			endDateLinear.setVisibility(View.VISIBLE);
			endDateText.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Dates as sent to the server, year first as the profile load reads them: "Jan" and "2015"
	 * become "2015-Jan", a year with no month stays "2015", and an empty end year becomes "" for
	 * ongoing work.
	 */
	String startDate="",endDate="";
	@Override
	public void onClick(View v) {
		// The four date fields open pickers instead of taking typed text; the main button's label
		// picks the path, and a row tap sets it to "Update" while a successful update or delete
		// sets it back to "Add".
		switch (v.getId()) {
		case R.id.startMonthEdit:
			displayMonthDialog(startMonth);
			break;
		case R.id.startYearEdit:
			displayYearDialog(startYear);
			break;
		case R.id.endMonthEdit:
			displayMonthDialog(endMonth);
			break;
		case R.id.endYearEdit:
			displayYearDialog(endYear);
			break;
		case R.id.AddWork:
			if(addWorkButton.getText().equals("Add")){
				addWork();
			}else{
				updateWork();
			}
			break;
		}
	}
	/**
	 * Checks company, position and start year in that order and flags only the first empty one,
	 * clearing the marks on the other two; for example a filled company with an empty position
	 * marks only the title field. Month and end fields are optional.
	 */
	public void addWork(){
		company=companyNameEdit.getText().toString();
		designation=title.getText().toString();
		startMonthValue=startMonth.getText().toString();
		startYearValue=startYear.getText().toString();
		// With the box checked the end values are read as empty, which later makes endDate "" and
		// the row show "Present".
		endMonthValue=crntWorkCheck.isChecked()?"":endMonth.getText().toString();
		endYearValue=crntWorkCheck.isChecked()?"":endYear.getText().toString();
		if(company==null||company.equals("")){
			companyNameEdit.setError("Please Enter Company Name");
			companyNameEdit.setHintTextColor(Color.RED);
			title.setError(null);
			title.setHintTextColor(null);
			startYear.setError(null);
			startYear.setHintTextColor(null);

		}else if(designation==null||designation.equals("")){
			companyNameEdit.setError(null);
			companyNameEdit.setHintTextColor(null);
			title.setError("Please Enter Position");
			title.setHintTextColor(Color.RED);
			startYear.setError(null);
			startYear.setHintTextColor(null);

		}else if(startYearValue==null||startYearValue.equals("")){
			companyNameEdit.setError(null);
			companyNameEdit.setHintTextColor(null);
			title.setError(null);
			title.setHintTextColor(null);
			startYear.setError("Please enter start working day");
			startYear.setHintTextColor(Color.RED);

		}else{
			companyNameEdit.setError(null);
			companyNameEdit.setHintTextColor(null);
			title.setError(null);
			title.setHintTextColor(null);
			startYear.setError(null);
			startYear.setHintTextColor(null);
			addWork_request();
		}
	}	

	/**
	 * Unlike addWork, no field checks run here, so an update can send an empty company or
	 * position; only jobId is required.
	 */
	public void updateWork(){
		company=companyNameEdit.getText().toString();
		designation=title.getText().toString();
		startMonthValue=startMonth.getText().toString();
		startYearValue=startYear.getText().toString();
		endMonthValue=crntWorkCheck.isChecked()?"":endMonth.getText().toString();
		endYearValue=crntWorkCheck.isChecked()?"":endYear.getText().toString();
		// jobId is set only by tapping a row or confirming a delete, so this refuses an update that
		// has no entry chosen.
		if(jobId==null||jobId.equals("")){
			CymetoGlobal.displayMessage("Please try again", context);
		}else{
			updateWork_request();
		}
	}

	/**
	 * In this class it is called only from the delete dialog, after that dialog has set jobId and
	 * position.
	 */
	public void deleteWork(){
		if(jobId==null||jobId.equals("")){
			CymetoGlobal.displayMessage("Please try again", context);
		}else{
			deleteWork_request();
		}
	}

	/**
	 * Any open dialog is dismissed, the date strings are built, a dialog is scheduled after
	 * CymetoGlobal.pddelay, and the POST starts; if the server answers sooner, onPostExecute
	 * cancels the scheduled dialog so none appears.
	 */
	public void addWork_request(){
		try{
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
			if(startMonthValue!=null&&!startMonthValue.equals("")&&startYearValue!=null&&!startYearValue.equals("")){
				startDate=startYearValue+"-"+startMonthValue;
			}else{
				startDate=startYearValue;
			}
			// A month needs a year to count: an end month of "Mar" with an empty end year gives
			// endDate "", so the entry is sent as ongoing.
			if(endMonthValue!=null&&!endMonthValue.equals("")&&endYearValue!=null&&!endYearValue.equals("")){
				endDate=endYearValue+"-"+endMonthValue;
			}else{
				endDate=endYearValue;
			}
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler nhr=new NetworkHandler();
			nhr.SetOptype("addWork");
			String Url=CymetoGlobal.URL+"jobInsert.jsp";
			nhr.execute(Url);
		}catch(Exception e){
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	/**
	 * Same steps as addWork_request, but posts to jobUpdate.jsp, and the dates are rebuilt from
	 * the values updateWork has just read.
	 */
	public void updateWork_request(){
		try{
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
			if(startMonthValue!=null&&!startMonthValue.equals("")&&startYearValue!=null&&!startYearValue.equals("")){
				startDate=startYearValue+"-"+startMonthValue;
			}else{
				startDate=startYearValue;
			}
			if(endMonthValue!=null&&!endMonthValue.equals("")&&endYearValue!=null&&!endYearValue.equals("")){
				endDate=endYearValue+"-"+endMonthValue;
			}else{
				endDate=endYearValue;
			}
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler nhr=new NetworkHandler();
			nhr.SetOptype("updateWork");
			String Url=CymetoGlobal.URL+"jobUpdate.jsp";
			nhr.execute(Url);
		}catch(Exception e){
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	/**
	 * No dates are built here; only userId, jobId and the token are sent.
	 */
	public void deleteWork_request(){
		try{
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
			handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
			NetworkHandler nhr=new NetworkHandler();
			nhr.SetOptype("deleteWork");
			String Url=CymetoGlobal.URL+"jobDelete.jsp";
			nhr.execute(Url);
		}catch(Exception e){
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
		}
	}
	/**
	 * Each instance sends one POST, with all values carried as request headers rather than a body;
	 * optype decides which headers are attached and which handler receives the reply. The task
	 * reads the fragment's fields directly, so they must not change between execute and
	 * doInBackground.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String>{
		/**
		 * Expected to be "addWork", "updateWork" or "deleteWork"; any other value sends a bare
		 * POST and onPostExecute passes its result to no handler.
		 */
		String optype="";
		public void SetOptype(String value){ 
			optype=value;
		}
		protected String doInBackground(String... params){
			String url=params[0];
			String sResponse = "";
			try{
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if(optype.equals("addWork")){
					httpPost.addHeader("userId",StoredValue.getMyStringPref(context,StoredValue.USERID));
					if(designation!=null){
						// Double quotes in the user's text are swapped for a marker string before
						// going into a header, and the handlers turn that marker back into quotes
						// in the reply.
						httpPost.addHeader("designation",designation.replace("\"", "aaaaaaaaaa"));
					}
					if(company!=null){
						httpPost.addHeader("company",company.replace("\"", "aaaaaaaaaa"));
					}
					httpPost.addHeader("startDate",startDate);
					httpPost.addHeader("endDate",endDate);
					// Each operation's token comes from CymetoGlobal.encryptService applied to its
					// own endpoint name.
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("jobInsert"));
				}
				if(optype.equals("updateWork")){
					httpPost.addHeader("userId",StoredValue.getMyStringPref(context,StoredValue.USERID));
					if(designation!=null){
						httpPost.addHeader("designation",designation.replace("\"", "aaaaaaaaaa"));
					}
					if(company!=null){
						httpPost.addHeader("company",company.replace("\"", "aaaaaaaaaa"));
					}
					httpPost.addHeader("startDate",startDate);
					httpPost.addHeader("endDate",endDate);
					httpPost.addHeader("jobId",jobId);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("jobUpdate"));
				}
				if(optype.equals("deleteWork")){
					httpPost.addHeader("userId",StoredValue.getMyStringPref(context,StoredValue.USERID));
					httpPost.addHeader("jobId",jobId);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("jobDelete"));
				}
				// Any failure here, network or otherwise, is caught and leaves sResponse as "".
				// The handlers then fail to parse it and only dismiss the dialog.
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				// new String(byte[]) decodes the reply with the platform's default charset.
				sResponse = new String(responseBody);

			}catch(Exception e){
				e.printStackTrace();
			}
			return sResponse;
		}
		/**
		 * Runs on the UI thread: it cancels the pending dialog and closes any shown one, and sets
		 * pd to null so later checks skip it; only then does it dispatch to a handler.
		 */
		protected void onPostExecute(String result) {
			handler.removeCallbacks(progressRunnable);
			if(CymetoGlobal.pd!=null){ 
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd= null;
			}
			super.onPostExecute(result);
			if(optype.equals("addWork")){
				handle_addWorkHistory(result);
			}else if(optype.equals("updateWork")){
				handle_updateWorkHistory(result);
			}else if(optype.equals("deleteWork")){
				handle_deleteWorkHistory(result);
			}

		}
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	};
	/**
	 * Runs only when a request takes longer than CymetoGlobal.pddelay, and replaces any dialog
	 * already held in CymetoGlobal.pd. Because the dialog is cancelable, the user can close it
	 * while the request keeps running.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
			CymetoGlobal.pd=ProgressDialog.show(getActivity(), null, "Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};

	/**
	 * A reply ending in "IOEXP" is ignored. Otherwise status "0" means success and "1" shows a
	 * failure message; any other status leaves the screen as it was, and a parse error only
	 * dismisses the dialog.
	 */
	public void handle_addWorkHistory(String response){
		try{

			if(!response.endsWith("IOEXP")){
				response=response.replace("aaaaaaaaaa", "\"");
				JSONObject jres=new JSONObject(response);
				String statuscode=jres.getString("status");
				if(statuscode.equals("0")){
					// This local jobId shadows the field, so the field keeps its previous value;
					// the returned id is stored only in the new entry.
					String jobId=jres.getString("jobId");
					if(CymetoGlobal.workArray==null){
						CymetoGlobal.workArray=new ArrayList<WorkModal>();   
					}
					// Built from the form snapshot taken before the request, paired with the id
					// the server returned.
					WorkModal newWork=new WorkModal(designation, company, startMonthValue, startYearValue, endMonthValue, endYearValue, R.drawable.education_icon,jobId); 
					// Inserting at index 0 puts the new job first, and every row is rebuilt
					// because addWorkHistory only appends.
					CymetoGlobal.workArray.add(0, newWork);
					workLiear.removeAllViews();
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(endYear.getWindowToken(), 0);
					addWorkHistory();
					clearField();
					if(CymetoGlobal.pd!=null){
						CymetoGlobal.pd.dismiss();
					}
				}else if(statuscode.equals("1")){
					CymetoGlobal.displayMessage("Unable to process.Please try again", context);
					if(CymetoGlobal.pd!=null){
						CymetoGlobal.pd.dismiss();
					}
				}
			}
		}catch(Exception e){
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
		}
	}




	public void handle_updateWorkHistory(String response){
		try{
			if(!response.endsWith("IOEXP")){
				response=response.replace("aaaaaaaaaa", "\"");
				JSONObject jres=new JSONObject(response);
				String statuscode=jres.getString("status");
				if(statuscode.equals("0")){
					// Replaces the entry at position with one built from the submitted values and
					// the same jobId.
					WorkModal newWork=new WorkModal(designation, company, startMonthValue, startYearValue, endMonthValue, endYearValue, R.drawable.education_icon,jobId); 
					CymetoGlobal.workArray.set(position, newWork);
					workLiear.removeAllViews();
					addWorkButton.setText("Add");
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(endYear.getWindowToken(), 0);
					addWorkHistory();
					clearField();
					if(CymetoGlobal.pd!=null){
						CymetoGlobal.pd.dismiss();
					}
				}else if(statuscode.equals("1")){
					CymetoGlobal.displayMessage("Unable to update.Please try again", context);
					if(CymetoGlobal.pd!=null){
						CymetoGlobal.pd.dismiss();
					}
				}
			}
		}catch(Exception e){
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
		}
	}
	public void handle_deleteWorkHistory(String response){
		try{
			if(!response.endsWith("IOEXP")){
				response=response.replace("aaaaaaaaaa", "\"");
				JSONObject jres=new JSONObject(response);
				String statuscode=jres.getString("status");
				if(statuscode.equals("0")){
					// Removing at position shifts later entries down by one, so all rows are
					// rebuilt to give each row's listeners its new index.
					CymetoGlobal.workArray.remove(position);
					workLiear.removeAllViews();
					addWorkHistory();
					addWorkButton.setText("Add");
					clearField();
					CymetoGlobal.displayMessage("Deleted Successfully", context);
					if(CymetoGlobal.pd!=null){
						CymetoGlobal.pd.dismiss();
					}
				}else if(statuscode.equals("1")){
					CymetoGlobal.displayMessage("Unable to delete.Please try again", context);
					if(CymetoGlobal.pd!=null){
						CymetoGlobal.pd.dismiss();
					}
				}
			}
		}catch(Exception e){
			if(CymetoGlobal.pd!=null){
				CymetoGlobal.pd.dismiss();
			}
		}
	}

	/**
	 * Appends one row per entry without clearing workLiear, so every caller empties it first; the
	 * empty-list message shows only when there are no entries. Rows read "title at company", with
	 * the date line showing years only, such as a start year followed by " - Present" when the end
	 * year is "".
	 */
	public void addWorkHistory(){
		if(CymetoGlobal.workArray.size()==0){
			errorMessage.setVisibility(View.VISIBLE);
		}else{
			errorMessage.setVisibility(View.GONE);
		}
		for(int i=0;i<CymetoGlobal.workArray.size();i++){
			// Each row's listeners keep their own copy of the index, which matches the list only
			// until it changes; that is why every change rebuilds all rows.
			final int position=i;
			LayoutInflater inflater = LayoutInflater.from(context);
			View workLayout = inflater.inflate(R.layout.edu_view, workLiear,false);
			TextView companyName=(TextView)workLayout.findViewById(R.id.instName);
			TextView expDate=(TextView)workLayout.findViewById(R.id.instText);
			ImageView image=(ImageView)workLayout.findViewById(R.id.instImage);
			ImageView trashImage=(ImageView)workLayout.findViewById(R.id.trashImage);
			companyName.setText(CymetoGlobal.workArray.get(i).getTitle()+" at "+CymetoGlobal.workArray.get(i).getComapnyName());
			if(CymetoGlobal.workArray.get(i).getEndYear().equals("")){
				expDate.setText(CymetoGlobal.workArray.get(i).getStartYear()+" - Present");
			}else{
				expDate.setText(CymetoGlobal.workArray.get(i).getStartYear()+" - "+(CymetoGlobal.workArray.get(i)).getEndYear());
			}
			image.setImageResource(CymetoGlobal.workArray.get(i).getWorkImage());
			workLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Loads the entry into the form and switches the button to Update mode; the
					// current-work box is left as it was, whatever the entry's end year.
					companyNameEdit.setText(CymetoGlobal.workArray.get(position).getComapnyName());
					title.setText(CymetoGlobal.workArray.get(position).getTitle());
					startMonth.setText(CymetoGlobal.workArray.get(position).getStartMonth());
					startYear.setText(CymetoGlobal.workArray.get(position).getStartYear());
					endMonth.setText(CymetoGlobal.workArray.get(position).getEndMonth());
					endYear.setText(CymetoGlobal.workArray.get(position).getEndYear());
					jobId=CymetoGlobal.workArray.get(position).getJobId();
					addWorkButton.setText("Update");
					AddUpdateWork.this.position=position;
				}
			});
			trashImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// jobId is set only when the delete is confirmed, so choosing No leaves it on
					// the row being edited.
					callDeleteDialog(position);
				}
			});
			workLiear.addView(workLayout);
		}
	}
	/**
	 * Clears the text fields only; the check box, jobId and position keep their values.
	 */
	public void clearField(){
		companyNameEdit.setText("");
		title.setText("");
		startMonth.setText("");
		startYear.setText("");
		endMonth.setText("");
		endYear.setText("");
	}
	/**
	 * The dialog can be closed only with its buttons. Yes takes position and jobId from the tapped
	 * row and sends the delete.
	 */
	public void callDeleteDialog(final int position){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("");
		alertDialogBuilder.setMessage("Do you want to Delete!!!").setCancelable(false)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// the list entry removed after a successful delete is the one chosen here
				AddUpdateWork.this.position=position;
				jobId=CymetoGlobal.workArray.get(position).getJobId();
				deleteWork();
			}
		}).setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * BaseAdapter that shows one string per row in custome_list_item; getItem and getItemId both
	 * return the row index rather than the string.
	 */
	public class CustomListAdapter1 extends BaseAdapter {
		Context ctx;
		LayoutInflater lInflater;
		ArrayList<String> Datastring;
		public CustomListAdapter1(Context context, ArrayList<String> Items) {
			ctx = context;
			Datastring=Items;
			lInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return Datastring.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// use convertView if it available
			View view = convertView;
			if (convertView == null) {
				view = lInflater.inflate(R.layout.custome_list_item, parent, false);
			}
			TextView content = (TextView) view.findViewById(R.id.customeListText);
			RadioButton icon=(RadioButton)view.findViewById(R.id.customeListRadio);
			icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				}
			});
			content.setText(Datastring.get(position));
			return view;
		}
	}
	/**
	 * The first choice is empty, so picking it clears the field. The label is stored as shown, for
	 * example "June", and that text goes into the date strings.
	 */
	public void displayMonthDialog(final EditText editText){
		AlertDialog.Builder alert=new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		alert.setCancelable(true);
		alert.setInverseBackgroundForced(true);
		final String[] months= { "", "Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec" };
		ArrayAdapter<String> adapter= new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, months);
		alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				editText.setText(months[which]);
			}
		});
		AlertDialog al=alert.create();
		al.show();
	}
	public void displayYearDialog(final EditText editText){
		AlertDialog.Builder alert=new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		final ArrayList<String> year=new ArrayList<String>();
		alert.setCancelable(true);
		year.add("");
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// After a blank first choice the years run down from the current year and stop before
		// 1950, so the oldest choice is 1951 and there are currentYear minus 1950 year entries.
		for(int i=currentYear;i>1950;i--){
			year.add(i+"");
		}
		ArrayAdapter<String> adapter= new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, year);
		alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				editText.setText(year.get(which));
			}
		});
		AlertDialog al=alert.create();
		al.show();
	}
}
