/*
 * Lets the user keep a list of work history entries. The list lives in CymetoGlobal.workArray and
 * is drawn as rows in workLiear; tapping a row loads it into the form for editing, and its trash
 * icon asks before deleting. Add, update and delete each go through a *_request method that builds
 * the header values, schedules the delayed progress dialog and starts a NetworkHandler, whose
 * onPostExecute passes the reply to the matching handle_ method. Those handlers change workArray
 * only on status "0", then clear and redraw every row and reset the form. Form values, jobId and
 * position are activity fields shared by the click handlers, the background task and the reply
 * handlers, so they must be set before the task starts, and they are read again when the reply
 * arrives.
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

import com.cymeto.aboutme.WorkModal;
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
 * Screen for listing, adding, editing and deleting the work entries held in
 * CymetoGlobal.workArray. One form serves both adding and editing, and the label on
 * addWorkButton picks which one runs.
 */
public class AddUpdateWorkActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    /**
     * Holds this activity and is used for inflating rows, building dialogs, showing messages and
     * reading the stored user id.
     */
    Context context;
    EditText title,companyNameEdit,startMonth,endMonth,startYear,endYear;
    LinearLayout endDateLinear,workLiear;
    CheckBox crntWorkCheck;
    Button addWorkButton,clearWorkButton;
    TextView errorMessage,endDateText;
    /**
     * The form strings are copied from the fields when Add or Update is pressed, and the reply
     * handlers build the WorkModal from these copies. The entry saved is therefore what the form
     * held at press time, even if the fields change while the request runs. startDate and endDate
     * are the combined header values, and jobId is the server id of the entry being updated or
     * deleted.
     */
    String startDate="",endDate="",startYearValue,endYearValue,startMonthValue,endMonthValue,designation,company,jobId;
    /**
     * position is the workArray index of the entry being edited or deleted. A row tap or the
     * delete confirmation sets it, and the update and delete reply handlers read it.
     */
    int listPosition,position;


    /**
     * The progress dialog is shown through this runnable only after CymetoGlobal.pddelay, so a
     * quick reply never shows it. onPostExecute removes the callback.
     */
    private Handler handler = new Handler();
    Runnable progressRunnable = new Runnable() 
    {
        public void run() 
        {
            // Any dialog still held in CymetoGlobal.pd is dismissed first, so only one progress
            // dialog is ever open.
            if(CymetoGlobal.pd!=null)
            { 
                CymetoGlobal.pd.dismiss();	
            }

            // Being cancelable lets the user close the dialog with back. Nothing ties the dialog
            // to the task, so the request still runs and its reply is still handled.
            CymetoGlobal.pd = ProgressDialog.show(AddUpdateWorkActivity.this, null, "Waiting for server...");
            CymetoGlobal.pd.setCancelable(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_work);
        context = this;

        companyNameEdit = (EditText)findViewById(R.id.companyNameEdit);
        title = (EditText)findViewById(R.id.TitleEdit);
        startMonth = (EditText)findViewById(R.id.startMonthEdit);
        startYear = (EditText)findViewById(R.id.startYearEdit);
        endMonth = (EditText)findViewById(R.id.endMonthEdit);
        endYear = (EditText)findViewById(R.id.endYearEdit);
        crntWorkCheck = (CheckBox)findViewById(R.id.currentWorkcheckBox);
        endDateLinear = (LinearLayout)findViewById(R.id.endDateLinear);
        workLiear = (LinearLayout)findViewById(R.id.WorkLinear);
        errorMessage = (TextView)findViewById(R.id.errorMessage);
        addWorkButton = (Button)findViewById(R.id.AddWork);
        endDateText = (TextView)findViewById(R.id.endDateText);
        clearWorkButton = (Button)findViewById(R.id.clearWork);

        // All button and field clicks go to onClick below, which tells them apart by view id. The
        // four date fields open picker dialogs instead of acting on the click themselves.
        addWorkButton.setOnClickListener(this);
        crntWorkCheck.setOnCheckedChangeListener(this);
        startMonth.setOnClickListener(this);
        startYear.setOnClickListener(this);
        endMonth.setOnClickListener(this);
        endYear.setOnClickListener(this);
        clearWorkButton.setOnClickListener(this);

        // The list is static, so it outlives this activity and is only created when missing.
        // addWorkHistory reads its size straight away and needs it non-null.
        if(CymetoGlobal.workArray==null)
        {
            CymetoGlobal.workArray = new ArrayList<WorkModal>();
        }


        // Draws rows for any entries already in the list when the screen opens.
        addWorkHistory();
    }

    /**
     * Checking the current-work box only hides the end-date fields. It does not clear endMonth or
     * endYear; addWork and updateWork read them as empty while the box is checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        if(isChecked)
        {
            endDateLinear.setVisibility(View.GONE);
            endDateText.setVisibility(View.GONE);
        }
        else
        {
            endDateLinear.setVisibility(View.VISIBLE);	
            endDateText.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        switch(v.getId())
        {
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

        case R.id.clearWork:
            clearField();
            break;

        case R.id.AddWork:
            // The button label is the only mode flag. It reads "Update" after a row tap, and
            // clearField and the update and delete handlers set it back to "Add".
            if(addWorkButton.getText().equals("Add"))
            {
                addWork();
            }
            else
            {
                updateWork();
            }
            break;
        }
    }

    /**
     * Checks the required fields in order: company, then designation, then start year. Only the
     * first missing one gets an error and a red hint, and the other two are cleared, so at most
     * one error shows. For example, a filled company and an empty designation put the error on the
     * title field and send nothing. Months and the end date are optional.
     */
    public void addWork()
    {
        company = companyNameEdit.getText().toString();
        designation = title.getText().toString();
        startMonthValue = startMonth.getText().toString();
        startYearValue = startYear.getText().toString();
        // While the current-work box is checked, the end fields count as empty even if they still
        // hold text. The saved entry then shows "Present".
        endMonthValue = crntWorkCheck.isChecked() ? "" : endMonth.getText().toString();
        endYearValue = crntWorkCheck.isChecked() ? "" : endYear.getText().toString();

        if(company!=null && !company.equals(""))
        {
            if(designation!=null && !designation.equals(""))
            {
                if(startYearValue!=null && !startYearValue.equals("") )
                {
                    companyNameEdit.setError(null);
                    companyNameEdit.setHintTextColor(null);
                    title.setError(null);
                    title.setHintTextColor(null);
                    startYear.setError(null);
                    startYear.setHintTextColor(null);
                    // Errors from an earlier attempt are cleared before the request is sent.
                    addWork_request();
                }
                else
                {
                    companyNameEdit.setError(null);
                    companyNameEdit.setHintTextColor(null);
                    title.setError(null);
                    title.setHintTextColor(null);
                    startYear.setError("Please enter join date");
                    startYear.setHintTextColor(Color.RED);
                }
            }
            else
            {
                companyNameEdit.setError(null);
                companyNameEdit.setHintTextColor(null);
                title.setError("Please enter designation");
                title.setHintTextColor(Color.RED);
                startYear.setError(null);
                startYear.setHintTextColor(null);

            }

        }
        else
        {
            companyNameEdit.setError("Please Enter Comany Name");
            companyNameEdit.setHintTextColor(Color.RED);
            title.setError(null);
            title.setHintTextColor(null);
            startYear.setError(null);
            startYear.setHintTextColor(null);
        }

    }

    /**
     * Unlike addWork, this runs no field checks. It only needs the jobId that a row tap sets, so
     * empty company or designation values are sent as they are.
     */
    public void updateWork()
    {
        company = companyNameEdit.getText().toString();
        designation = title.getText().toString();
        startMonthValue = startMonth.getText().toString();
        startYearValue = startYear.getText().toString();
        endMonthValue = crntWorkCheck.isChecked() ? "" : endMonth.getText().toString();
        endYearValue = crntWorkCheck.isChecked() ? "" : endYear.getText().toString();

        if(jobId!=null && !jobId.equals(""))
        {
            updateWork_request();
        }
        else
        {
            // With no jobId, only a retry message is shown and no request is made.
            CymetoGlobal.displayMessage("Please try again", context);
        }
    }
    /**
     * The jobId is set by the Yes button of the delete confirmation dialog.
     */
    public void deleteWork()
    {
        if(jobId!=null && !jobId.equals(""))
        {
            deleteWork_request();
        }
        else
        {
            CymetoGlobal.displayMessage("Please try again", context);
        }
    }




    /**
     * Builds the date strings sent as headers, year first as the profile load reads them. For
     * example, "Jan" and "2015" give "2015-Jan", and "2015" with no month gives "2015". A month
     * with no year gives the bare year text, which is empty.
     */
    public void addWork_request()
    {

        try
        {
            // A dialog left over from an earlier request is closed before a new one is scheduled.
            if(CymetoGlobal.pd!= null)
            {
                CymetoGlobal.pd.dismiss();
            }

            if(startMonthValue!=null && !startMonthValue.equals("") && startYearValue!=null && !startYearValue.equals(""))
            {
                startDate = startYearValue+"-"+startMonthValue;
            }
            else
            {
                startDate = startYearValue;
            }

            if(endMonthValue!=null && !endMonthValue.equals("") && endYearValue!=null && !endYearValue.equals(""))
            {
                endDate = endYearValue+"-"+endMonthValue;
            }
            else
            {
                endDate = endYearValue;
            }

            // The dialog appears only if the reply takes longer than CymetoGlobal.pddelay. The
            // task starts right after this.
            handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
            NetworkHandler nhr = new NetworkHandler();
            nhr.SetOptype("addWork");
            String Url = CymetoGlobal.URL+"jobInsert.jsp";
            // execute runs doInBackground on a worker thread and delivers the reply to
            // onPostExecute on the UI thread.
            nhr.execute(Url);
        }
        catch(Exception e)
        {
            if(CymetoGlobal.pd!= null)
            {
                CymetoGlobal.pd.dismiss();
            }
        }
    }

    public void updateWork_request()
    {

        try
        {
            if(CymetoGlobal.pd!= null)
            {
                CymetoGlobal.pd.dismiss();
            }

            // Same date combination as in addWork_request. The start value is "2015-Jan" or
            // "2015", and the end value is empty when no end year is set.
            if(startMonthValue!=null && !startMonthValue.equals("") && startYearValue!=null && !startYearValue.equals(""))
            {
                startDate = startYearValue+"-"+startMonthValue;
            }
            else
            {
                startDate = startYearValue;
            }

            if(endMonthValue!=null && !endMonthValue.equals("") && endYearValue!=null && !endYearValue.equals(""))
            {
                endDate = endYearValue+"-"+endMonthValue;
            }
            else
            {
                endDate = endYearValue;
            }

            // Same delayed dialog and task start as in addWork_request, with optype "updateWork"
            // choosing the update headers and reply handler.
            handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
            NetworkHandler nhr = new NetworkHandler();
            nhr.SetOptype("updateWork");
            String Url = CymetoGlobal.URL+"jobUpdate.jsp";
            nhr.execute(Url);
        }
        catch(Exception e)
        {
            if(CymetoGlobal.pd!= null)
            {
                CymetoGlobal.pd.dismiss();
            }
        }
    }

    /**
     * Sends only the user id, jobId and token. The date and form fields play no part in a delete.
     */
    public void deleteWork_request()
    {

        try
        {
            if(CymetoGlobal.pd!= null)
            {
                CymetoGlobal.pd.dismiss();
            }

            // Same delayed progress dialog as the other two requests.
            handler.postDelayed(progressRunnable, CymetoGlobal.pddelay);
            NetworkHandler nhr = new NetworkHandler();
            nhr.SetOptype("deleteWork");
            String Url = CymetoGlobal.URL+"jobDelete.jsp";
            nhr.execute(Url);
        }
        catch(Exception e)
        {
            if(CymetoGlobal.pd!= null)
            {
                CymetoGlobal.pd.dismiss();
            }
        }
    }

    /**
     * A reply ending in "IOEXP" is skipped. A failed request gives an empty string, and the
     * JSONObject constructor then throws, so the catch only closes the dialog. A status other than
     * "0" or "1" does nothing more.
     */
    public void handle_addWorkHistory(String response)
    {
        JSONObject jres;
        try
        {
            if(!response.endsWith("IOEXP"))
            {
                // the server sends double quotes escaped as "aaaaaaaaaa"
                String s = response.replace("aaaaaaaaaa", "\"");
                jres = new JSONObject(s);
                String statuscode = jres.getString("status");
                if (statuscode.equals("0"))
                {

                    // This local jobId is the id the server gave the new entry, not the field. It
                    // is stored in the entry so later updates and deletes of this row can send it.
                    String jobId = jres.getString("jobId");

                    if(CymetoGlobal.workArray==null)
                    {
                        CymetoGlobal.workArray = new ArrayList<WorkModal>();
                    }
                    WorkModal newWork = new WorkModal(designation, company, startMonthValue, startYearValue, endMonthValue, endYearValue, R.drawable.work_icon, jobId);
                    // The new entry goes to index 0 so it shows first. Every older entry's index
                    // moves up by one, which is why all rows are removed and drawn again so each
                    // row's stored index matches the list.
                    CymetoGlobal.workArray.add(0, newWork);

                    workLiear.removeAllViews();

                    // Hides the keyboard using endYear's window token; any view in this window
                    // would give the same token.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(endYear.getWindowToken(), 0);
                    addWorkHistory();
                    // clearField also puts the button back to "Add", so the next press adds a new
                    // entry.
                    clearField();
                    if(CymetoGlobal.pd!= null)
                    {
                        CymetoGlobal.pd.dismiss();
                    }


                }
                else if (statuscode.equals("1"))
                {
                    CymetoGlobal.displayMessage("Unable to process.Please try again", context);
                    if(CymetoGlobal.pd!= null)
                    {
                        CymetoGlobal.pd.dismiss();
                    }
                }
            }
        }
        catch(Exception e){
            if(CymetoGlobal.pd!= null)
            {
                CymetoGlobal.pd.dismiss();
            }
        }
    }

    public void handle_updateWorkHistory(String response)
    {
        JSONObject jres;
        try
        {
            if(!response.endsWith("IOEXP"))
            {
                String s = response.replace("aaaaaaaaaa", "\"");
                jres = new JSONObject(s);
                String statuscode = jres.getString("status");
                if (statuscode.equals("0"))
                {

                    // Uses the jobId field set by the row tap, so the edited entry keeps its
                    // server id.
                    WorkModal newWork = new WorkModal(designation,company,startMonthValue, startYearValue, endMonthValue, endYearValue, R.drawable.work_icon, jobId);
                    // Replaces the entry at the index the row tap stored in position.
                    CymetoGlobal.workArray.set(position, newWork);

                    workLiear.removeAllViews();
                    // Leaves update mode before the form is cleared.
                    addWorkButton.setText("Add");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(endYear.getWindowToken(), 0);
                    addWorkHistory();
                    clearField();
                    if(CymetoGlobal.pd!= null)
                    {
                        CymetoGlobal.pd.dismiss();
                    }


                }
                else if (statuscode.equals("1"))
                {
                    CymetoGlobal.displayMessage("Unable to update.Please try again", context);
                    if(CymetoGlobal.pd!= null)
                    {
                        CymetoGlobal.pd.dismiss();
                    }
                }
            }
        }
        catch(Exception e){
            if(CymetoGlobal.pd!= null)
            {
                CymetoGlobal.pd.dismiss();
            }
        }
    }

    /**
     * On status "0", the entry at position is removed. callDeleteDialog sets position when the
     * delete is confirmed.
     */
    public void handle_deleteWorkHistory(String response)
    {
        JSONObject jres;
        try
        {
            if(!response.endsWith("IOEXP"))
            {
                String s = response.replace("aaaaaaaaaa", "\"");
                jres = new JSONObject(s);
                String statuscode = jres.getString("status");
                if (statuscode.equals("0"))
                {
                    // Removes by index. Later entries move down one, and the redraw below gives
                    // every row its new index.
                    CymetoGlobal.workArray.remove(position);
                    workLiear.removeAllViews();
                    addWorkHistory();
                    addWorkButton.setText("Add");
                    clearField();
                    CymetoGlobal.displayMessage("Deleted Successfully", context);
                    if(CymetoGlobal.pd!= null)
                    {
                        CymetoGlobal.pd.dismiss();
                    }


                }
                else if (statuscode.equals("1"))
                {
                    CymetoGlobal.displayMessage("Unable to delete.Please try again", context);
                    if(CymetoGlobal.pd!= null)
                    {
                        CymetoGlobal.pd.dismiss();
                    }
                }
            }
        }
        catch(Exception e){
            if(CymetoGlobal.pd!= null)
            {
                CymetoGlobal.pd.dismiss();
            }
        }
    }


    /**
     * Appends one row per entry without clearing workLiear first, so callers that redraw call
     * removeAllViews before it. The empty-list message shows only when the list has no entries.
     */
    public void addWorkHistory()
    {
        if(CymetoGlobal.workArray.size()==0)
        {
            errorMessage.setVisibility(View.VISIBLE);
        }
        else
        {
            errorMessage.setVisibility(View.GONE);
        }
        for(int i = 0;i<CymetoGlobal.workArray.size();i++)
        {

            View workLayout = LayoutInflater.from(context).inflate(R.layout.edu_view, workLiear, false);
            TextView companyName = (TextView)workLayout.findViewById(R.id.instName);
            TextView expDate = (TextView)workLayout.findViewById(R.id.instText);
            ImageView image = (ImageView)workLayout.findViewById(R.id.instImage);
            ImageView trashImage = (ImageView)workLayout.findViewById(R.id.trashImage);
            // Each row reads "<title> at <company>"; for example "Developer at Foo".
            companyName.setText(CymetoGlobal.workArray.get(i).getTitle()+" at "+CymetoGlobal.workArray.get(i).getComapnyName());
            // An empty end year marks current work. A start year of 2015 shows as "2015 -
            // Present", and an end year of 2018 shows as "2015 - 2018". Months are not shown in
            // the row.
            if(CymetoGlobal.workArray.get(i).getEndYear().equals(""))
            {
                expDate.setText(CymetoGlobal.workArray.get(i).getStartYear()+" - Present");
            }
            else
            {
                expDate.setText(CymetoGlobal.workArray.get(i).getStartYear()+" - "+CymetoGlobal.workArray.get(i).getEndYear());
            }
            image.setImageResource(CymetoGlobal.workArray.get(i).getWorkImage());
            // The index is copied into a final local so each row's listeners keep their own index.
            // It is fixed when the row is drawn, which is why every list change redraws all rows.
            final int position = i;
            workLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Loads the tapped entry into the form but leaves the current-work box as it
                    // is. If the box is checked, updateWork still sends empty end values.
                    companyNameEdit.setText(CymetoGlobal.workArray.get(position).getComapnyName());
                    title.setText(CymetoGlobal.workArray.get(position).getTitle());
                    startMonth.setText(CymetoGlobal.workArray.get(position).getStartMonth());
                    startYear.setText(CymetoGlobal.workArray.get(position).getStartYear());
                    endMonth.setText(CymetoGlobal.workArray.get(position).getEndMonth());
                    endYear.setText(CymetoGlobal.workArray.get(position).getEndYear());
                    jobId = CymetoGlobal.workArray.get(position).getJobId();
                    addWorkButton.setText("Update");
                    // Stores the index the update reply handler will replace.
                    AddUpdateWorkActivity.this.position = position;

                }
            });
            trashImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only opens the confirmation; the form and update mode stay as they are until
                    // the delete succeeds.
                    callDeleteDialog(position);
                }
            });
            workLiear.addView(workLayout);
        }
    }

    /**
     * Empties the text fields and goes back to add mode. Errors, the checkbox, jobId and position
     * keep their values.
     */
    public void clearField()
    {
        companyNameEdit.setText("");
        title.setText("");
        startMonth.setText("");
        startYear.setText("");
        endMonth.setText("");
        endYear.setText("");
        addWorkButton.setText("Add");
    }

    /**
     * Adapter that shows each string of its list in a row with a radio button. The radio listener
     * does nothing, and getItem returns the position, not the string.
     */
    public class CustomListAdapter1 extends BaseAdapter
    {
        Context ctx;
        LayoutInflater lInflater;
        ArrayList<String> Datastring;
        public CustomListAdapter1(Context context,ArrayList<String> Items) 
        {
            ctx = context;
            Datastring = Items;
            lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() 
        {
            return Datastring.size();
        }
        @Override
        public Object getItem(int position) 
        {
            return position;
        }
        @Override
        public long getItemId(int position) 
        {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            // A recycled row is reused when one is passed in; its text and listener are set again
            // each time.
            if(convertView == null)
                convertView = lInflater.inflate(R.layout.custom_list_item, parent,false);
            TextView content = (TextView)convertView.findViewById(R.id.customeListText);
            RadioButton icon = (RadioButton)convertView.findViewById(R.id.customListRadio);
            icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) 
                {
                }

            });
            content.setText(Datastring.get(position));


            return convertView;
        }

    }

    public void callDeleteDialog(final int position)
    {
        // The dialog cannot be dismissed without picking Yes or No. Only Yes sends the delete
        // request, so No leaves jobId and position on the row being edited.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage("Do you want to Delete!!!")
        .setCancelable(false)
        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // the delete handler removes the list entry at this index
                AddUpdateWorkActivity.this.position = position;
                // The id is read from the list when Yes is pressed, using the index the trash icon
                // held.
                jobId = CymetoGlobal.workArray.get(position).getJobId();
                deleteWork();
            }
        })

        .setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // Closes the dialog without sending anything.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows a single-choice month list. Picking "Select" empties the field, and any other pick
     * stores its label as shown, so "June" with 2015 later becomes the start date "2015-June".
     */
    public void displayMonthDialog(final EditText editText)
    {
        AlertDialog.Builder alert=new AlertDialog.Builder(new ContextThemeWrapper(context,android.R.style.Theme_Holo_Dialog));
        alert.setCancelable(true);
        alert.setInverseBackgroundForced(true);

        // Index 0 is the "Select" entry that empties the field; indexes 1 to 12 are the month
        // labels.
        final String months[] = {"Select","Jan","Feb","Mar","Apr","May","June","July","Aug","Sep","Oct","Nov","Dec"};

        // The adapter is built with the application context, while the dialog uses this activity
        // wrapped in a Holo dialog theme.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.select_dialog_singlechoice, months);
        alert.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {
                if(months[which].equals("Select"))
                {
                    editText.setText("");
                }
                else
                {
                    editText.setText(months[which]);
                }
            }
        });
        AlertDialog al = alert.create();
        al.show();
    }

    public void displayYearDialog(final EditText editText)
    {
        AlertDialog.Builder alert=new AlertDialog.Builder(new ContextThemeWrapper(context,android.R.style.Theme_Holo_Dialog));
        alert.setCancelable(true);
        final ArrayList<String> year = new ArrayList<String>();
        year.add("Select");
        // Lists years from the current year down to 1951, newest first; the loop stops before
        // 1950. In year Y the list holds "Select" plus Y - 1950 entries.
        for(int i=Calendar.getInstance().get(Calendar.YEAR);i>1950;i--)
        {
            year.add(i+"");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.select_dialog_singlechoice, year);
        alert.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {
                // "Select" empties the field, so a year can be removed again after being picked.
                if(year.get(which).equals("Select"))
                {
                    editText.setText("");
                }
                else
                {
                    editText.setText(year.get(which));
                }
            }
        });
        AlertDialog al = alert.create();
        al.show();
    }


    /**
     * One task is made per request. optype picks which headers are sent and which handler gets the
     * reply. All data goes as headers of a POST with no body, and the activity fields are read on
     * the worker thread.
     */
    public class NetworkHandler extends AsyncTask<String, Integer, String>
    {
        String optype = "";
        public void SetOptype(String optype) {
            this.optype = optype;
        }
        @Override
        protected String doInBackground(String... params) 
        {
            // Only the first URL passed to execute is used.
            String url = params[0];
            String sResponse = "";

            try
            {
                // A new client is made for every request.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                if(optype.equals("addWork"))
                {
                    // Every operation sends userId and an authToken from
                    // CymetoGlobal.encryptService, called with the name of the page being posted
                    // to.
                    httpPost.addHeader("userId",StoredValue.getMyStringPref(context, StoredValue.USERID));
                    // Double quotes in user text are swapped for the marker string, which the
                    // reply handlers turn back into quotes.
                    if(designation!=null)
                    {
                        httpPost.addHeader("designation", designation.replace("\"", "aaaaaaaaaa"));
                    }
                    if(company!=null)
                    {
                        httpPost.addHeader("company", company.replace("\"", "aaaaaaaaaa"));
                    }                   	  
                    // startDate and endDate are set only in addWork_request and
                    // updateWork_request, so those must run before this task.
                    httpPost.addHeader("startDate", startDate);
                    httpPost.addHeader("endDate", endDate);
                    httpPost.addHeader("authToken", CymetoGlobal.encryptService("jobInsert")); 
                }

                if(optype.equals("updateWork"))
                {
                    httpPost.addHeader("userId",StoredValue.getMyStringPref(context, StoredValue.USERID));
                    if(designation!=null)
                    {
                        httpPost.addHeader("designation", designation.replace("\"", "aaaaaaaaaa"));
                    }
                    if(company!=null)
                    {
                        httpPost.addHeader("company", company.replace("\"", "aaaaaaaaaa"));
                    }                   	  
                    httpPost.addHeader("startDate", startDate);
                    httpPost.addHeader("endDate", endDate);
                    // The jobId field chooses which entry the server changes; it was set by the
                    // last row tap.
                    httpPost.addHeader("jobId", jobId);
                    httpPost.addHeader("authToken", CymetoGlobal.encryptService("jobUpdate")); 
                }

                if(optype.equals("deleteWork"))
                {
                    httpPost.addHeader("userId",StoredValue.getMyStringPref(context, StoredValue.USERID));
                    // Here jobId was set by the Yes button of the delete dialog.
                    httpPost.addHeader("jobId", jobId);
                    httpPost.addHeader("authToken", CymetoGlobal.encryptService("jobDelete")); 
                }
                // The whole reply body is read into bytes and decoded with the platform default
                // charset. Any exception leaves sResponse empty, and the handlers' JSON parsing
                // then fails and only closes the dialog.
                HttpResponse response = httpClient.execute(httpPost);
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outstream);
                byte[] responseBody = outstream.toByteArray();
                sResponse = new String(responseBody);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return sResponse;
        }

        @Override
        protected void onPostExecute(String result) 
        {
            // Removing the pending runnable first means a fast reply never shows the dialog. A
            // dialog already shown is then closed and the global reference cleared.
            handler.removeCallbacks(progressRunnable);
            if(CymetoGlobal.pd!=null)
            {
                CymetoGlobal.pd.dismiss();	
                CymetoGlobal.pd=null;
            }

            super.onPostExecute(result);
            // An unknown optype gets no handler, so the reply is dropped.
            if(optype.equals("addWork"))
            {
                handle_addWorkHistory(result);
            }
            else if(optype.equals("updateWork"))
            {
                handle_updateWorkHistory(result);
            }
            else if(optype.equals("deleteWork"))
            {
                handle_deleteWorkHistory(result);
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) 
        {
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onDestroy() 
    {
        // A scheduled dialog runnable is removed so it cannot open a dialog on a finished
        // activity.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() 
    {
        // Sends a broadcast with the action com.cymeto.updatework before closing. It is sent
        // only on back.
        Intent i = new Intent("com.cymeto.updatework");
        sendBroadcast(i);
        // Closes the screen right after the broadcast is sent.
        finish();
    }


}
