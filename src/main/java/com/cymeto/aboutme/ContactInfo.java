/*
 * Shows the user's mobile number, email and city as three rows in a ListView, read from
 * StoredValue preferences, and rebuilds those rows whenever an UPDATE_CONTACT broadcast arrives.
 * onCreateView registers the broadcast receiver and onDestroyView unregisters it, so the two calls
 * must stay paired. The edit icon opens AddUpdateContactActivity without asking for a result, so
 * the rows here change only through the broadcast.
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
import android.widget.ListView;

import com.cymeto.extra.GeneralListAdapter;
import com.cymeto.helper.StoredValue;
import com.cymeto.home.AddUpdateContactActivity;
import com.cymeto.main.R;

import java.util.ArrayList;

public class ContactInfo extends Fragment implements View.OnClickListener {

	Context context;
	/**
	 * Backing rows for mAdapter. The adapter is handed this same list object, so the list is
	 * cleared and refilled in place rather than replaced.
	 */
	private ArrayList<ContactModal> generalItem;
	private GeneralListAdapter mAdapter;
	private ImageView editContact;
	ListView generlList;
	private ReceiverUpdateContact recContact = null;
	/**
	 * Broadcast action that triggers the row rebuild in ReceiverUpdateContact.
	 */
	public static final String UPDATE_CONTACT ="com.cymeto.updatecontact";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.contact_info, container, false);
		// A clickable root consumes touches, so taps on empty space do not reach views behind this
		// fragment.
		view.setClickable(true);
		
		
		context = getActivity();
		recContact = new ReceiverUpdateContact();
		// Registered on the activity context; the matching unregisterReceiver in onDestroyView
		// uses the same context field.
		context.registerReceiver(recContact, new IntentFilter(UPDATE_CONTACT));
		
		generlList = (ListView) view.findViewById(R.id.generalListView);
		editContact = (ImageView)view.findViewById(R.id.edit_contact_info);
		editContact.setOnClickListener(this);
		
		generalItem=new ArrayList<ContactModal>();
		// Rows always appear in the order Mobile, Email, City. A null preference shows "NA", so an
		// unset MSISDN gives the row ("Mobile", "NA", phone_icon).
		if(StoredValue.getMyStringPref(context, StoredValue.MSISDN) != null){
			generalItem.add(new ContactModal("Mobile",StoredValue.getMyStringPref(context, StoredValue.MSISDN),R.drawable.phone_icon));	
		}else{
			generalItem.add(new ContactModal("Mobile","NA",R.drawable.phone_icon));
		}
		
		if(StoredValue.getMyStringPref(context, StoredValue.EMAIL) != null){
			generalItem.add(new ContactModal("Email",StoredValue.getMyStringPref(context, StoredValue.EMAIL),R.drawable.mail_icon));	
		}else{
			generalItem.add(new ContactModal("Email","NA",R.drawable.mail_icon));
		}
		
		if(StoredValue.getMyStringPref(context, StoredValue.CITY) != null){
			generalItem.add(new ContactModal("City",StoredValue.getMyStringPref(context, StoredValue.CITY),R.drawable.location_icon));
		}else{
			generalItem.add(new ContactModal("City","NA",R.drawable.location_icon));
		}
		
		mAdapter = new GeneralListAdapter(context, generalItem);
		generlList.setAdapter(mAdapter);
					
		return view;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each onCreateView registers a fresh receiver, so skipping this would leave the earlier
		// one registered alongside the new one.
		context.unregisterReceiver(recContact);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.edit_contact_info:
			Intent intent = new Intent();
			intent.setClass(context, AddUpdateContactActivity.class);
			startActivity(intent);

			break;
		}
	}

	/**
	 * Repeats the row building of onCreateView, but reads preferences through the broadcast's own
	 * context, which shadows the field.
	 */
	class ReceiverUpdateContact extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			generalItem.clear();
			if(StoredValue.getMyStringPref(context, StoredValue.MSISDN) != null){
				generalItem.add(new ContactModal("Mobile",StoredValue.getMyStringPref(context, StoredValue.MSISDN),R.drawable.phone_icon));	
			}else{
				generalItem.add(new ContactModal("Mobile","NA",R.drawable.phone_icon));
			}

			if(StoredValue.getMyStringPref(context, StoredValue.EMAIL) != null){
				generalItem.add(new ContactModal("Email",StoredValue.getMyStringPref(context, StoredValue.EMAIL),R.drawable.mail_icon));	
			}else{
				generalItem.add(new ContactModal("Email","NA",R.drawable.mail_icon));
			}

			if(StoredValue.getMyStringPref(context, StoredValue.CITY) != null){
				generalItem.add(new ContactModal("City",StoredValue.getMyStringPref(context, StoredValue.CITY),R.drawable.location_icon));
			}else{
				generalItem.add(new ContactModal("City","NA",R.drawable.location_icon));
			}
			// Needed for the ListView to redraw, because the list was changed in place.
			mAdapter.notifyDataSetChanged();
		}
	}
}
