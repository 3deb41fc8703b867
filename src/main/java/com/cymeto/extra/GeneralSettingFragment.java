/*
 * Lists the stored name, email and city, plus a Password entry. The first three open the contact
 * edit screen and the fourth opens the change-password screen. The values are read from
 * preferences each time the view is created, so the list reflects the latest saved data.
 */
package com.cymeto.extra;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymeto.aboutme.AddUpdateContact;
import com.cymeto.aboutme.ContactModal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.util.ArrayList;

public class GeneralSettingFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private GeneralListAdapter mAdapter;
	ListView generlList;
	Context context;
	private ArrayList<ContactModal> generalItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.general_setting, container, false);
		view.setClickable(true);
		context = getActivity();
		generlList = (ListView) view.findViewById(R.id.generalListView);
		generlList.setOnItemClickListener(this);
		generalItem = new ArrayList<ContactModal>();
		// A missing preference is shown as an empty string instead of null.
		if (StoredValue.getMyStringPref(context, StoredValue.NAME) != null) {
			generalItem.add(new ContactModal("Name", StoredValue
					.getMyStringPref(context, StoredValue.NAME), 0));
		} else {
			generalItem.add(new ContactModal("Name", "", 0));
		}
		if (StoredValue.getMyStringPref(context, StoredValue.EMAIL) != null) {
			generalItem.add(new ContactModal("Email", StoredValue
					.getMyStringPref(context, StoredValue.EMAIL),
					R.drawable.mail_icon));
		} else {
			generalItem.add(new ContactModal("Email", "", R.drawable.mail_icon));
		}
		if (StoredValue.getMyStringPref(context, StoredValue.CITY) != null) {
			generalItem.add(new ContactModal("City", StoredValue
					.getMyStringPref(context, StoredValue.CITY),
					R.drawable.location_icon));
		} else {
			generalItem.add(new ContactModal("City", "",
					R.drawable.location_icon));
		}
		// Always added fourth, which is why onItemClick treats position 3 as Password.
		generalItem.add(new ContactModal("Password", "", R.drawable.setting_icon));
		mAdapter = new GeneralListAdapter(context, generalItem);
		generlList.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position=3on password click,change password page opens
		if (position != 3) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.main_activity_content_frame, new AddUpdateContact());
			ft.addToBackStack(null);
			ft.commit();

		}
		if (position == 3) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.main_activity_content_frame, new ChangePasswordFragment());
			ft.addToBackStack(null);
			ft.commit();

		}
	}

}
