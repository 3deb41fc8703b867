/*
 * Shows a menu of six fixed entries together with a banner ad and an interstitial ad, and routes
 * each tap by its position. The entries open the help activity, three information fragments,
 * general settings, or a logout confirmation. Logout clears the stored profile preferences,
 * empties the shared lists in CymetoGlobal, and closes the chat connection. It then starts the
 * login screen and finishes the current activity. The positions in onItemClick depend on the order
 * in which onCreateView adds the items, so reordering the list means changing the switch as well.
 */
package com.cymeto.extra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cymeto.authentication.LoginActivity;
import com.cymeto.background.XMPPService;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;

import java.util.ArrayList;

public class ExtraFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "ExtraFragment";
	/**
	 * Passed to the adapter; each index here equals the position that onItemClick receives.
	 */
	private ArrayList<ExtraItem> extraItem;
	ListView extraItemList;
	Context context;
	FragmentManager fm;
	private ExtraListAdapter mAdapter;
	/**
	 * Opened here so the logout handler can delete the friend-list table.
	 */
	CymetoDatabase db;
	private InterstitialAd interstitial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extra_fragment, container, false);
		view.setClickable(true);
		context = getActivity();
		// Needs the inflated view because the banner is looked up inside it.
		advertisement(view);

		db = new CymetoDatabase(getActivity());
		extraItemList = (ListView) view.findViewById(R.id.extraListView);
		extraItemList.setOnItemClickListener(this);

		extraItem = new ArrayList<ExtraItem>();
		extraItem.add(new ExtraItem("Help",
				R.drawable.help_icon));
		extraItem.add(new ExtraItem("About Us",
				R.drawable.aboutus_icon));
		extraItem.add(new ExtraItem("Terms & Conditions",
				R.drawable.tandc_icon));
		extraItem.add(new ExtraItem("Privacy policy",
				R.drawable.privacy_icon));
		extraItem.add(new ExtraItem("General",
				R.drawable.general_icon));
		extraItem.add(new ExtraItem("Logout",
				R.drawable.setting_icon));

		mAdapter = new ExtraListAdapter(getActivity(), extraItem);
		extraItemList.setAdapter(mAdapter);

		return view;
	}

	/**
	 * The banner and the interstitial use the same request. The listener shows the interstitial as
	 * soon as it loads, so it appears each time this view is created, with no user action.
	 */
	private void advertisement(View view) {
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdView adView = (AdView) view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}

	protected void displayInterstitial() {
		// show is only called once an ad is ready; otherwise nothing happens.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Cases follow the list order. For example, the sixth row ("Logout") is position 5 and
		// opens the confirmation dialog.
		switch (position) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(context, HelpActivity.class);
			startActivity(intent);

			break;

		case 1:
			doFragmentTransaction(new AboutUsFragment());
			break;

		case 2:
			doFragmentTransaction(new TermsCondFragment());
			break;

		case 3:
			doFragmentTransaction(new PrivacyFragment());
			break;

		case 4:
			doFragmentTransaction(new GeneralSettingFragment());
			break;

		case 5:
			callLogoutDialog();
			break;

		}

	}

	/**
	 * Swaps the main content frame and adds to the back stack, so Back returns to this menu. The
	 * local fm shadows the field.
	 */
	public void doFragmentTransaction(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_activity_content_frame, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick Yes or No.
	 */
	public void callLogoutDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// set title
		alertDialogBuilder.setTitle("Logout");

		// set dialog message
		alertDialogBuilder
				.setMessage("Do you want to LogOut!!!")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Intent intent = new Intent();
								intent.setClass(getActivity(),
										LoginActivity.class);
								// If the login activity is already in the task, the activities
								// above it are removed.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								StoredValue.setMyStringPref(context,
										StoredValue.AVTAR, null);
								StoredValue.setMyStringPref(context,
										StoredValue.CHAT_PASSWORD, null);
								StoredValue.setMyStringPref(context,
										StoredValue.CHAT_USER, null);
								StoredValue.setMyStringPref(context,
										StoredValue.CITY, null);

								StoredValue.setMyStringPref(context,
										StoredValue.COUNTRY, null);
								StoredValue.setMyStringPref(context,
										StoredValue.EMAIL, null);
								// Besides nulling the profile values, logout leaves IS_LOG_OUT
								// "Y", IS_REMEMBER "Y" and IS_SOCIAL_LOGIN "N".
								StoredValue.setMyStringPref(context,
										StoredValue.IS_LOG_OUT, "Y");
								StoredValue.setMyStringPref(context,
										StoredValue.IS_REMEMBER, "Y");
								StoredValue.setMyStringPref(context,
										StoredValue.IS_SOCIAL_LOGIN, "N");
								StoredValue.setMyStringPref(context,
										StoredValue.LATITUDE, null);
								StoredValue.setMyStringPref(context,
										StoredValue.LONGITUDE, null);
								StoredValue.setMyStringPref(context,
										StoredValue.MSISDN, null);
								StoredValue.setMyStringPref(context,
										StoredValue.NAME, null);

								StoredValue.setMyStringPref(context,
										StoredValue.PASSWORD, null);
								StoredValue.setMyStringPref(context,
										StoredValue.POINT, null);
								StoredValue.setMyStringPref(context,
										StoredValue.SIGNINSOURCE, null);
								StoredValue.setMyStringPref(context,
										StoredValue.USERID, null);

								// Each shared list is emptied in place rather than replaced, so
								// every holder of the same list object sees it empty.
								if (CymetoGlobal.friendList != null) {
									CymetoGlobal.friendList.clear();
								}
								if (CymetoGlobal.menteeList != null) {
									CymetoGlobal.menteeList.clear();
								}
								if (CymetoGlobal.mentoreList != null) {
									CymetoGlobal.mentoreList.clear();
								}
								if (CymetoGlobal.contactArray != null) {
									CymetoGlobal.contactArray.clear();
								}
								if (CymetoGlobal.workArray != null) {
									CymetoGlobal.workArray.clear();
								}

								// The friend-list table is deleted only when a chat connection
								// exists; otherwise the table stays.
								if (XMPPService.connection != null) {

									XMPPService.connection.disconnect();
									XMPPService.connection = null;
									db.deleteFriendListTable();

								}
								startActivity(intent);
								// Finishing this activity keeps Back on the login screen from
								// returning here.
								getActivity().finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

}
