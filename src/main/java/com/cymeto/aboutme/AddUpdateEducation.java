/*
 * Lets the user add, edit and delete education entries, keeping them in the shared list
 * CymetoGlobal.educationArray and posting each change to a server. Pressing the add button copies
 * the form fields into instance fields and starts a NetworkHandler task, which sends them as HTTP
 * headers in the background. Its onPostExecute picks one of three handle_ methods by operation
 * type, and on a success status that method changes the shared list and redraws every row. Tapping
 * a row loads it into the form and switches the button label to "Update"; that label, plus the
 * position and eduId fields, decides which request is sent next. A progress dialog held in
 * CymetoGlobal.pd appears only if a request takes longer than CymetoGlobal.pddelay.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AddUpdateEducation extends Fragment implements OnClickListener {

	EditText instituteNameEdit,streamEdit,startYearEdit,passingYearEdit;
	Button addEducationButton;
    LinearLayout eduLinear;
	/**
	 * Index in CymetoGlobal.educationArray of the row last tapped, or last confirmed for deletion;
	 * the update and delete handlers replace or remove the entry at this index.
	 */
	int position;
	/**
	 * Copied from the form when the button is pressed and read later by NetworkHandler and by the
	 * add and update handlers, so they must be set before a request starts.
	 */
	String instituteName,streamName,startDate,passingDate;
	Context  context;
    TextView errorMessage;
    /**
     * Server id of the row loaded for editing or confirmed for deletion; it is sent as the
     * educationId header in update and delete requests.
     */
    String eduId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_education, container, false);
		context = getActivity();
		instituteNameEdit = (EditText)view.findViewById(R.id.collegeNameEdit);
		streamEdit = (EditText)view.findViewById(R.id.streamEdit);
		startYearEdit = (EditText)view.findViewById(R.id.startYear);
		passingYearEdit = (EditText)view.findViewById(R.id.passingYear);
		addEducationButton = (Button)view.findViewById(R.id.AddEducation);
		eduLinear = (LinearLayout)view.findViewById(R.id.EducationLinear);
        errorMessage = (TextView)view.findViewById(R.id.errorMessage);
		// Clicks on these views all go to onClick, which only acts on the button and the two year
		// fields.
		addEducationButton.setOnClickListener(this);
        eduLinear.setOnClickListener(this);
		startYearEdit.setOnClickListener(this);
		passingYearEdit.setOnClickListener(this);
		// The list is shared through CymetoGlobal and created here if absent, because
		// addEducationHistory calls size() on it.
		if(CymetoGlobal.educationArray == null)
			CymetoGlobal.educationArray = new ArrayList<EducationModal>();
		// Runs on every view creation, and the freshly inflated container is empty, so no
		// removeAllViews is needed here.
		addEducationHistory() ;
		return view;
	}
	@Override
	public void onDestroy() {
		// Drops a pending progress-dialog runnable, so it does not run after the fragment is
		// destroyed.
		handler.removeCallbacks(showProgressRunnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passingYear:
			displayYearDialog(passingYearEdit);
			break;
		case R.id.AddEducation:
			// The button label works as the mode flag: it reads "Add" until a row is tapped, and
			// the update and delete handlers set it back to "Add".
			if(addEducationButton.getText().equals("Add")) 
			    addEducation();
			else
				updateEducation();
			break;
		case R.id.startYear:
			displayYearDialog(startYearEdit);
			break;
		}
	}
	public void addEducation()
	{
		instituteName = instituteNameEdit.getText().toString();
		streamName = streamEdit.getText().toString();
		startDate = startYearEdit.getText().toString();
		passingDate = passingYearEdit.getText().toString();
		// Only the institute name is required; the stream and both years may be empty and are sent
		// as they are.
		if(instituteName == null || instituteName.equals(""))
        {
			instituteNameEdit.setError("Please Enter Institute Name");
			instituteNameEdit.setHintTextColor(Color.RED);
        }
		else
		{
			instituteNameEdit.setError(null);
			instituteNameEdit.setHintTextColor(null);
			addEdu_request();
		}
	}
	/**
	 * Same check as addEducation, but the request relies on eduId and position having been set by
	 * an earlier row tap.
	 */
	public void updateEducation()
	{
		instituteName = instituteNameEdit.getText().toString();
		streamName = streamEdit.getText().toString();
		startDate = startYearEdit.getText().toString();
		passingDate = passingYearEdit.getText().toString();
		if(instituteName == null || instituteName.equals(""))
        {
			instituteNameEdit.setError("Please Enter Institute Name");
			instituteNameEdit.setHintTextColor(Color.RED);
        }
		else
		{
			instituteNameEdit.setError(null);
			instituteNameEdit.setHintTextColor(null);
		updateEdu_request();
		}
	}
	public void addEdu_request()
	{
		try {
			// Any dialog still showing is closed, and a new one is only scheduled after the delay,
			// so a quick reply never flashes a dialog.
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			handler.postDelayed(showProgressRunnable,CymetoGlobal.pddelay);
			// A new task is built for every request, since an AsyncTask instance can be executed
			// only once.
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("addEducation");
			String Url = CymetoGlobal.URL + "educationInsert.jsp";
			nhr.execute(Url);
		} 
		catch (Exception e) 
		{
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}
	public void updateEdu_request()
	{
		try {
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			handler.postDelayed(showProgressRunnable,CymetoGlobal.pddelay);
			NetworkHandler nhr = new NetworkHandler();
			nhr.SetOptype("updateEducation");
			String Url = CymetoGlobal.URL + "educationUpdate.jsp";
			nhr.execute(Url);
		} 
		catch (Exception e) 
		{
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
		}
	}
    /**
     * Sends the eduId that the delete confirmation stored just before calling this.
     */
    public void deleteEdu_request()
    {
        try {
            if (CymetoGlobal.pd != null)
                CymetoGlobal.pd.dismiss();
            handler.postDelayed(showProgressRunnable,CymetoGlobal.pddelay);
            NetworkHandler nhr = new NetworkHandler();
            nhr.SetOptype("deleteEducation");
            String Url = CymetoGlobal.URL + "educationDelete.jsp";
            nhr.execute(Url);
        }
        catch (Exception e)
        {
            if (CymetoGlobal.pd != null)
                CymetoGlobal.pd.dismiss();
        }
    }
	/**
	 * A reply ending in "IOEXP", or a status other than "0" or "1", changes nothing. An empty
	 * reply, which doInBackground returns after any exception, makes the JSON parse throw and
	 * lands in the catch.
	 */
	public void handle_addEducationHistory(String response)
	{
		try 
		{
			if(! response.endsWith("IOEXP"))
			{
				// Turns the token back into double quotes, the reverse of the substitution
				// doInBackground applies to the outgoing header values.
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				String statuscode = jres.getString("status");
				if(statuscode.equals("0"))
				{
                    String eduId = jres.getString("educationId");
                    if(CymetoGlobal.educationArray == null)
                        CymetoGlobal.educationArray = new ArrayList<EducationModal>();
                    // Built from the values captured when the button was pressed, plus the id the
                    // server returned.
                    EducationModal newEducation = new EducationModal(streamName,instituteName,startDate,passingDate,eduId,"",R.drawable.education_icon);
                    // Inserted at index 0 so the new entry becomes the first row.
                    CymetoGlobal.educationArray.add(0,newEducation);
                    // The rows must be cleared first, because addEducationHistory only appends.
                    eduLinear.removeAllViews();
                    // Hides the soft keyboard before the form is cleared.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passingYearEdit.getWindowToken(), 0);
                    addEducationHistory() ;
                    clearField();
				}
				else if(statuscode.equals("1"))
				{
					CymetoGlobal.displayMessage("Unable to process.Please try again", context);
					if(CymetoGlobal.pd !=  null)
						CymetoGlobal.pd.dismiss();
				}
			}
		}
		catch (Exception e) 
		{
			if(CymetoGlobal.pd !=  null)
				CymetoGlobal.pd.dismiss();
		}
	}
	/**
	 * On status "0" the entry at position is replaced with the form values and the id from the
	 * reply. On "1" the local list is left as it was. Both outcomes redraw the list and reset the
	 * button to "Add".
	 */
	public void handle_updateEducationHistory(String response)
    {
        try
        {
            if(! response.endsWith("IOEXP"))
            {
                String s = response.replace("aaaaaaaaaa", "\"");
                JSONObject jres = new JSONObject(s);
                String statuscode = jres.getString("status");
                if(statuscode.equals("0"))
                {
                    String eduId = jres.getString("educationId");
                    if(CymetoGlobal.educationArray == null)
                        CymetoGlobal.educationArray = new ArrayList<EducationModal>();
                    EducationModal newEducation = new EducationModal(streamName,instituteName,startDate,passingDate,eduId,"",R.drawable.education_icon);
                    // position comes from the last row tap, so it has to still point at the edited
                    // entry.
                    CymetoGlobal.educationArray.set(position,newEducation);
                    eduLinear.removeAllViews();
                    addEducationButton.setText("Add");
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passingYearEdit.getWindowToken(), 0);
                    addEducationHistory() ;
                    clearField();
                }
                else if(statuscode.equals("1"))
                {
                    CymetoGlobal.displayMessage("Unable to update.Please try again", context);
                    eduLinear.removeAllViews();
                    addEducationButton.setText("Add");
                    addEducationHistory();
                    if(CymetoGlobal.pd !=  null)
                        CymetoGlobal.pd.dismiss();
                }
            }
        }
        catch (Exception e)
        {
            if(CymetoGlobal.pd !=  null)
                CymetoGlobal.pd.dismiss();
        }
    }
    /**
     * On status "0" the entry at position is removed; the confirmation dialog set position to the
     * deleted row. Either status redraws the list and resets the button label, which also ends any
     * edit in progress.
     */
    public void handle_deleteEducationHistory(String response)
    {
        try
        {
            if(! response.endsWith("IOEXP"))
            {
                String s = response.replace("aaaaaaaaaa", "\"");
                JSONObject jres = new JSONObject(s);
                String statuscode = jres.getString("status");
                if(statuscode.equals("0"))
                {
                    CymetoGlobal.educationArray.remove(position);
                    eduLinear.removeAllViews();
                    addEducationButton.setText("Add");
                    addEducationHistory();
                }
                else if(statuscode.equals("1"))
                {
                    eduLinear.removeAllViews();
                    addEducationButton.setText("Add");
                    addEducationHistory();
                    CymetoGlobal.displayMessage("Unable to delete.Please try again", context);
                    if(CymetoGlobal.pd !=  null)
                        CymetoGlobal.pd.dismiss();
                }
            }
        }
        catch (Exception e)
        {
            if(CymetoGlobal.pd !=  null)
                CymetoGlobal.pd.dismiss();
        }
    }
	/**
	 * Appends one row per list entry to eduLinear without clearing it, so callers empty it first
	 * or rows appear twice. An empty list shows errorMessage instead.
	 */
	public void addEducationHistory() 
	{
        if(CymetoGlobal.educationArray.size()==0)
        {
            errorMessage.setVisibility(View.VISIBLE);
        }
        else {
            errorMessage.setVisibility(View.GONE);
        }
        for (int i = 0; i < CymetoGlobal.educationArray.size(); i++) {
            View eduLayout = LayoutInflater.from(context).inflate(R.layout.edu_view, eduLinear, false);
            TextView instName = (TextView) eduLayout.findViewById(R.id.instName);
            TextView eduDate = (TextView) eduLayout.findViewById(R.id.instText);
            ImageView image = (ImageView) eduLayout.findViewById(R.id.instImage);
            ImageView trashImage = (ImageView) eduLayout.findViewById(R.id.trashImage);
            // Each listener keeps the index of its own row. This matches the list because the rows
            // are rebuilt after every change.
            final int position = i;
            instName.setText(CymetoGlobal.educationArray.get(i).getBranch());
            // For institute N, start S and end E the text is "N (S - E)". With only E it is "N
            // (E)", and with no end year it is just N, even when a start year exists.
            if(CymetoGlobal.educationArray.get(i).getStartYear()!=null && CymetoGlobal.educationArray.get(i).getEndYear()!=null) {
                eduDate.setText(CymetoGlobal.educationArray.get(i).getInstituteName()+" ("+CymetoGlobal.educationArray.get(i).getStartYear()+" - "+CymetoGlobal.educationArray.get(i).getEndYear()+")");
            }
            else if(CymetoGlobal.educationArray.get(i).getEndYear()!=null)
            {
                eduDate.setText(CymetoGlobal.educationArray.get(i).getInstituteName()+" ("+CymetoGlobal.educationArray.get(i).getEndYear()+")");
            }
            else
            {
                eduDate.setText(CymetoGlobal.educationArray.get(i).getInstituteName());
            }
            image.setImageResource(CymetoGlobal.educationArray.get(i).getInstImage());
            // Tapping a row loads it into the form, switches the button to update mode and records
            // which entry and server id the update will target.
            eduLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    instituteNameEdit.setText(CymetoGlobal.educationArray.get(position).getInstituteName());
                    streamEdit.setText(CymetoGlobal.educationArray.get(position).getBranch());
                    passingYearEdit.setText(CymetoGlobal.educationArray.get(position).getEndYear());
                    startYearEdit.setText(CymetoGlobal.educationArray.get(position).getStartYear());
                    addEducationButton.setText("Update");
                    // Qualified with the outer instance because the local position shadows the
                    // field.
                    AddUpdateEducation.this.position = position;
                    eduId = CymetoGlobal.educationArray.get(position).getEduId();

                }
            });
            trashImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // eduId is set only when the delete is confirmed, so answering No keeps the id
                    // of the row being edited.
                    callDeleteDialog(position);
                }
            });
            eduLinear.addView(eduLayout);
        }
	}
	/**
	 * Leaves the button label alone; the handlers reset it.
	 */
	public void clearField()
    {
        instituteNameEdit.setText("");
        passingYearEdit.setText("");
        streamEdit.setText("");
        startYearEdit.setText("");
    }
    /**
     * The dialog cannot be dismissed without an answer. Only "Yes" changes position and eduId and
     * sends the delete request.
     */
    public void callDeleteDialog(final int position)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage("Do you want to Delete!!!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // the entry removed locally on success must be the one being deleted
                AddUpdateEducation.this.position = position;
                eduId = CymetoGlobal.educationArray.get(position).getEduId();
                deleteEdu_request();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
	/**
	 * Offers an empty choice followed by the years from the current year down to 1951. For current
	 * year Y the list is "", Y, Y-1, …, 1951, so index 0 clears the field.
	 */
	public void displayYearDialog(final EditText editText) 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		alert.setCancelable(true);					
		final ArrayList<String> year = new ArrayList<String>(); 
		year.add("");
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// The loop stops before 1950, so 1951 is the earliest year offered.
		for(int i=currentYear;i>1950;i--)
		{
			year.add(""+i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice,year);
		alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editText.setText(year.get(which));
			}});
		AlertDialog al = alert.create();
		al.show();
	}
	/**
	 * Bound to the Looper of the thread that builds the fragment, so the delayed runnable runs on
	 * that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Replaces any dialog in CymetoGlobal.pd with a new cancelable "Waiting for server..." dialog,
	 * shown only if the runnable is still pending once the delay ends.
	 */
	Runnable showProgressRunnable = new Runnable() {
		@Override
		public void run() 
		{	
			if (CymetoGlobal.pd!= null)
				CymetoGlobal.pd.dismiss();
			CymetoGlobal.pd = ProgressDialog.show(getActivity(), null, "Waiting for server...");
			CymetoGlobal.pd.setCancelable(true);
		}
	};
	/**
	 * An inner class, so it reads the outer fields (instituteName, eduId, context and the rest)
	 * while it runs, and calls the outer handle_ methods when it finishes. optype picks both the
	 * headers to send and the handler for the reply.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> 
	{
		/**
		 * Starts empty; if SetOptype is not called, no data headers are added and onPostExecute
		 * calls no handler.
		 */
		String optype = "";
		public void SetOptype(String optype) 
		{
			this.optype = optype;
		}

		@Override
		protected String doInBackground(String... params) {
			// The URL built by the *_request method that started the task.
			String url = params[0];
			String sResponse = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				// The data goes in request headers, not a body. Double quotes in the name and
				// stream are swapped for a token that the handlers turn back into quotes in the
				// reply.
				if(optype.equals("addEducation")) 
				{
					httpPost.addHeader("userid",StoredValue.getMyStringPref(context,StoredValue.USERID));
					if(instituteName!=null)
						httpPost.addHeader("school",instituteName.replace("\"", "aaaaaaaaaa"));
					if(streamName!=null)
						httpPost.addHeader("specification",streamName.replace("\"", "aaaaaaaaaa"));
					httpPost.addHeader("startYear",startDate);
					httpPost.addHeader("endYear",passingDate);
					httpPost.addHeader("authToken",CymetoGlobal.encryptService("educationInsert"));
				}
				if(optype.equals("updateEducation"))
				{
                    httpPost.addHeader("educationId",eduId);
                    if(instituteName!=null)
                        httpPost.addHeader("school",instituteName.replace("\"", "aaaaaaaaaa"));
                    if(streamName!=null)
                        httpPost.addHeader("specification",streamName.replace("\"", "aaaaaaaaaa"));
                    httpPost.addHeader("startYear",startDate);
                    httpPost.addHeader("endYear",passingDate);
                    httpPost.addHeader("authToken",CymetoGlobal.encryptService("educationUpdate"));
                }
                if(optype.equals("deleteEducation"))
                {
                    httpPost.addHeader("userid",StoredValue.getMyStringPref(context,StoredValue.USERID));
                    httpPost.addHeader("educationId",eduId);
                    httpPost.addHeader("authToken",CymetoGlobal.encryptService("educationDelet"));
                }
				// The whole reply body is buffered, then turned into a String with the platform
				// default charset.
				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);
			} 
			catch (Exception e) 
			{
				// Any failure leaves sResponse as "", which the handlers cannot parse, so they
				// only close the dialog.
				e.printStackTrace();
			}
			return sResponse; 
		}
		@Override
		protected void onPostExecute(String result) 
		{
			// Runs on the UI thread. Cancelling the pending runnable keeps a slow-appearing dialog
			// from showing after the reply. The dialog is then closed and the shared reference
			// cleared before the views are touched.
			handler.removeCallbacks(showProgressRunnable);
			if (CymetoGlobal.pd != null) 
			{
				CymetoGlobal.pd.dismiss();
				CymetoGlobal.pd = null;
			}
			super.onPostExecute(result);
			// Each operation type goes to its own handler; an unmatched type drops the reply.
			if(optype.equals("addEducation"))
			{
				handle_addEducationHistory(result);
			}
            else if(optype.equals("updateEducation"))
            {
                handle_updateEducationHistory(result);
            }
            else if(optype.equals("deleteEducation"))
            {
                handle_deleteEducationHistory(result);
            }
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
		}
	}
}
