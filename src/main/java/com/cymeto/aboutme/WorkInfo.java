/*
 * Shows the entries in the shared CymetoGlobal.workArray as rows inflated one at a time into a
 * LinearLayout. onCreateView builds the rows once. An UPDATE_WORK broadcast clears the layout and
 * rebuilds it from the same list. The receiver is registered in onCreateView and unregistered in
 * onDestroyView. The edit icon opens AddUpdateWorkActivity. CustomListAdapter1 is a separate list
 * adapter that shows strings next to radio buttons.
 */
package com.cymeto.aboutme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.home.AddUpdateWorkActivity;
import com.cymeto.main.R;

import java.util.ArrayList;

/**
 * Fragment that shows CymetoGlobal.workArray as rows added by hand to a LinearLayout, and
 * refreshes on the UPDATE_WORK broadcast.
 */
public class WorkInfo extends Fragment implements View.OnClickListener{
	ImageView editWorkInfo;
	Context context;
	LinearLayout workLiear;
	TextView errorMessage;
	TextView endDateText;
	String startDate="";
	String endDate="";
	/**
	 * Broadcast action that triggers ReceiverUpdateWork to rebuild the rows.
	 */
	public static final String UPDATE_WORK = "com.cymeto.updatework";
	private ReceiverUpdateWork recWork = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.work_info, container, false);
		context = getActivity();
		recWork = new ReceiverUpdateWork();
		context.registerReceiver(recWork,
		  new IntentFilter(UPDATE_WORK));
		workLiear = (LinearLayout)v.findViewById(R.id.WorkLinear);
		errorMessage = (TextView)v.findViewById(R.id.errorMessage);
		endDateText = (TextView)v.findViewById(R.id.endDateText);
		editWorkInfo = (ImageView)v.findViewById(R.id.work_info_edit);
		editWorkInfo.setOnClickListener(this);
		

		// Ensures addWorkHistory has a list to read the first time the fragment is shown.
		if (CymetoGlobal.workArray == null) {
			CymetoGlobal.workArray = new ArrayList<>();
		}
		addWorkHistory();
		return v;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(recWork);
	}

	public void addWorkHistory(){

		// The message shows only when there are no work entries. Otherwise it is hidden.
		if(CymetoGlobal.workArray.size()==0){errorMessage.setVisibility(View.VISIBLE);}else{errorMessage.setVisibility(View.GONE);}
		for(int i=0; i<CymetoGlobal.workArray.size(); i++){
			// Inflated with attachToRoot false, so the explicit addView below is the only place
			// the row is attached.
			View v=LayoutInflater.from(context).inflate(R.layout.edu_view, workLiear, false); 
			TextView instName=(TextView)v.findViewById(R.id.instName);
			TextView instText=(TextView)v.findViewById(R.id.instText);
			ImageView instImage=(ImageView)v.findViewById(R.id.instImage);
			ImageView trashImage=(ImageView)v.findViewById(R.id.trashImage);
			trashImage.setVisibility(View.GONE);
			// Joins the title and company, for example "Developer at Acme".
			instName.setText(CymetoGlobal.workArray.get(i).getTitle()+" at "+CymetoGlobal.workArray.get(i).getComapnyName());
			// An empty end year marks a current job, for example "2015 - Present".
			if(CymetoGlobal.workArray.get(i).getEndYear().equals("")){
				instText.setText(CymetoGlobal.workArray.get(i).getStartYear() +" - Present");
			}else{
				instText.setText(CymetoGlobal.workArray.get(i).getStartYear() +" - "+CymetoGlobal.workArray.get(i).getEndYear());
			}
			instImage.setImageResource(CymetoGlobal.workArray.get(i).getWorkImage());
			// Each call appends rows, so callers must clear workLiear first to avoid duplicates.
			workLiear.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.work_info_edit:
			Intent in=new Intent();
			in.setClass(context, AddUpdateWorkActivity.class);
			startActivity(in);
			break;

		}
	}

	/**
	 * Shows one string per row, with each row's position as both its item and its id.
	 */
	public class CustomListAdapter1 extends BaseAdapter{
		Context ctx;
		ArrayList<String> Datastring;
		LayoutInflater lInflater;

		public CustomListAdapter1(Context context,ArrayList<String> Items){
			ctx=context;
			Datastring=Items;
			lInflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return Datastring.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reuses recycled rows and inflates a new one only when none is given.
			if(convertView==null){
				convertView=lInflater.inflate(R.layout.custome_list_item, parent, false);
			}
			TextView content=(TextView)convertView.findViewById(R.id.customeListText);
			RadioButton icon=(RadioButton)convertView.findViewById(R.id.customeListRadio);
			// A new listener is set on every bind and replaces the one from the recycled row. It
			// takes no action.
			icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});

			content.setText(Datastring.get(position));
			return convertView;
		}
	}
	class ReceiverUpdateWork extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Clearing before rebuilding stops every broadcast from adding a second copy of each
			// row.
			workLiear.removeAllViews();
			addWorkHistory();
		}
	}
}
