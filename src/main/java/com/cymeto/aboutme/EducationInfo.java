/*
 * Inflates the education layout, registers a receiver in onCreateView and removes it in
 * onDestroyView, so those two calls must stay paired. addEducationHistory only appends rows to
 * eduLinear, so every caller must start from an empty container. onCreateView uses a freshly
 * inflated layout, and the receiver clears the container first. The edit icon opens
 * AddUpdateEducationActivity without requesting a result.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.home.AddUpdateEducationActivity;
import com.cymeto.main.R;

import java.util.ArrayList;

/**
 * Lists the entries of the shared CymetoGlobal.educationArray, one inflated edu_view per entry.
 * The list is redrawn when an UPDATE_EDUCATION broadcast arrives.
 */
public class EducationInfo extends Fragment implements View.OnClickListener {

	Context context;
	LinearLayout eduLinear;
	TextView errorMessage;
	ImageView editEduInfo;
	private ReceiverUpdateEdu recEdu = null;
	/**
	 * Action string the receiver listens for; a broadcast with it rebuilds every row.
	 */
	public static final String UPDATE_EDUCATION ="com.cymeto.updateeducation";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.education_info, container, false);
		context = getActivity();
		recEdu = new ReceiverUpdateEdu();
		context.registerReceiver(recEdu, new IntentFilter(UPDATE_EDUCATION));
		eduLinear = (LinearLayout)view.findViewById(R.id.EducationLinear);
		errorMessage = (TextView)view.findViewById(R.id.errorMessage);
		editEduInfo=(ImageView)view.findViewById(R.id.edit_education_info);
		editEduInfo.setOnClickListener(this);
	// Creating an empty list here lets addEducationHistory call size() on first display, before
	// any data is loaded.
	if(CymetoGlobal.educationArray==null){
			
			CymetoGlobal.educationArray = new ArrayList<>();
		}
		
		addEducationHistory();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(recEdu);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.edit_education_info:
			Intent intent = new Intent();
			intent.setClass(context, AddUpdateEducationActivity.class);
			startActivity(intent);
			break;
		}
	}

	public void addEducationHistory(){

		
		// An empty list shows errorMessage instead of rows; any entry hides it again after a
		// refresh.
		if (CymetoGlobal.educationArray.size() == 0) {
			errorMessage.setVisibility(View.VISIBLE);
		} else {
			errorMessage.setVisibility(View.GONE);
		}

		for (int i = 0; i < CymetoGlobal.educationArray.size(); i++) {
			View eduLayout = LayoutInflater.from(context).inflate(
					R.layout.edu_view, eduLinear, false);
			
			TextView instName=(TextView)eduLayout.findViewById(R.id.instName);
			TextView eduDate = (TextView)eduLayout.findViewById(R.id.instText);
			ImageView image = (ImageView)eduLayout.findViewById(R.id.instImage);
			ImageView trashImage = (ImageView)eduLayout.findViewById(R.id.trashImage);
			// The delete icon is hidden, leaving each row read only in this screen.
			trashImage.setVisibility(View.GONE);

			instName.setText(CymetoGlobal.educationArray.get(i).getBranch());
			// The second line depends on which years are present. Institute "X" with 2010 and 2014
			// gives "X (2010 - 2014)". Only an end year gives "X (2014)". A missing end year gives
			// just "X", even when a start year is set.
			if(CymetoGlobal.educationArray.get(i).getStartYear()!=null && CymetoGlobal.educationArray.get(i).getEndYear()!=null){
				eduDate.setText(CymetoGlobal.educationArray.get(i).getInstituteName()+" ("+CymetoGlobal.educationArray.get(i).getStartYear()+" - "+CymetoGlobal.educationArray.get(i).getEndYear()+")");	
			}else if(CymetoGlobal.educationArray.get(i).getEndYear()!=null){
				eduDate.setText(CymetoGlobal.educationArray.get(i).getInstituteName()+" ("+CymetoGlobal.educationArray.get(i).getEndYear()+")");
			}else{
				eduDate.setText(CymetoGlobal.educationArray.get(i).getInstituteName());
			}

			// getInstImage supplies a drawable resource id, which is passed straight to
			// setImageResource.
			image.setImageResource(CymetoGlobal.educationArray.get(i).getInstImage());

			eduLinear.addView(eduLayout);
		}
	}
	
	class ReceiverUpdateEdu extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Clearing first keeps addEducationHistory from appending a second copy of every row.
			eduLinear.removeAllViews();
			addEducationHistory();
		}
		
	}


}
