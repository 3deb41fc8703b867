/*
 * Lists recent activity as tappable rows. The "FragmentName" argument chooses between the shared
 * mentor and mentee lists in CymetoGlobal. Each row shows a user name and a date, and tapping it
 * opens SearchProfileDisplay for that user.
 */
package com.cymeto.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.main.R;
import com.cymeto.network.SearchProfileDisplay;

import java.util.ArrayList;

public class RecentActivityFragment extends Fragment implements View.OnClickListener {

	LinearLayout linear;
	 
	 Context context;
	 
	 TextView header;
	 
	 String name;
	 
	 ArrayList<ActivityModal> arrayItem=new ArrayList<ActivityModal>();
	 
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		 
			// Base context of the host activity; the row click handler uses it to build the intent
			// for the profile screen.
			context=getActivity().getBaseContext();
			
			Bundle bundle=new Bundle();
			bundle=getArguments();
			if(bundle!=null){
				name=bundle.getString("FragmentName");
			}
		 
			View view=inflater.inflate(R.layout.recent_activity_fragment, container, false);
			
			view.setClickable(true);
			
			linear=(LinearLayout) view.findViewById(R.id.recent_activity_linear);
			arrayItem=new ArrayList<ActivityModal>();
			
			// Matching ignores case and also works when name is null, because equalsIgnoreCase is
			// called on the constant. Any other name leaves the empty list, so no rows are added.
			if("Mentor".equalsIgnoreCase(name)){
				  // The fragment shares the global list object, so the rows show its contents as
				  // they are when addFeeds runs.
				  arrayItem=CymetoGlobal.mentoreList; 
			}
			if("Mentee".equalsIgnoreCase(name)){
				   arrayItem=CymetoGlobal.menteeList; 
			}
			addFeeds();
			
			return view;
	 }
	@Override
	public void onClick(View v) {
	
	}
	
	/**
	 * Appends one row per item to linear; onCreateView calls it once the list is chosen. A second
	 * call adds the rows again.
	 */
	public void addFeeds(){
		
		for(int i=0;i<arrayItem.size();i++){
			
		View mentoreLayout=LayoutInflater.from(getActivity()).inflate(R.layout.list_item, linear,false);
		
		TextView feed_mentee_main=(TextView)mentoreLayout.findViewById(R.id.feed_mentee_main);
		
		TextView feed_mentee_date=(TextView)mentoreLayout.findViewById(R.id.feed_mentee_date);
		
		feed_mentee_main.setText(arrayItem.get(i).getUserName());
		feed_mentee_date.setText(arrayItem.get(i).getActivityDate());
		
		// Each listener keeps its own index and reads arrayItem at that index when tapped. For
		// example, the third row opens the user of item 2.
		final int position=i;
		
		mentoreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				
				Intent intent = new Intent();
				intent.setClass(context, SearchProfileDisplay.class);
				// SearchProfileDisplay receives the tapped item's id under the key "USERID".
				intent.putExtra("USERID", arrayItem.get(position).getUserId());
				startActivity(intent);
				
			}
		});
	
		linear.addView(mentoreLayout);
		
		}
		
	}

}
