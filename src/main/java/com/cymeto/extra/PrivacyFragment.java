/*
 * Fragment that inflates the privacy layout without attaching it. The container only supplies
 * layout parameters, and the fragment manager adds the view.
 */
package com.cymeto.extra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymeto.main.R;

public class PrivacyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.privacy, container, false);
		view.setClickable(true); // to block the onclick of the background
		return view;
	}
}
