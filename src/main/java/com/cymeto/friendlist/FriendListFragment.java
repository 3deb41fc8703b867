/*
 * Shows the signed-in user's friends in a searchable list, together with banner and interstitial
 * ads. If the local database already holds friends, they become the shared global list; otherwise
 * NetworkHandler posts to the server, and handle_FriendList stores the parsed friends and reloads
 * them from the database. About a second after the list is shown, getPresence reads the XMPP
 * roster and registers a listener. That listener sets each matching friend's mode and re-sets the
 * adapter through the handler so the icons redraw. A tap opens the chat screen, a long press opens
 * a popup menu, and onDestroyView cancels pending posts and removes the roster listener.
 */
package com.cymeto.friendlist;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cymeto.background.XMPPService;
import com.cymeto.chat.ChatScreenActivity;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;
import com.cymeto.network.SearchProfileDisplay;
import com.cymeto.utils.ChatModuleUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListFragment extends Fragment implements TextWatcher,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	CymetoDatabase mDB;
	private InterstitialAd interstitial;
	FriendListAdapter adapter;
	ListView list_friends;
	ProgressBar progress;
	/**
	 * Runs the delayed presence fetches and adapter resets; onDestroyView removes everything
	 * queued on it.
	 */
	Handler handler = new Handler();
	TextView errorMessage;
	FriendModal obj_budyy;
	/**
	 * Kept in fields so onDestroyView can unregister the listener from the roster it was added to.
	 */
	Roster roster;
	RosterListener rosterListener;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.friendlist_fragment,
				container, false);
		setHasOptionsMenu(true);

		advertisement(view);
		mDB = new CymetoDatabase(getActivity());
		list_friends = (ListView) view.findViewById(R.id.mainChatListView);
		progress = (ProgressBar) view.findViewById(R.id.progressBar_message);
		errorMessage = (TextView) view.findViewById(R.id.tv);
		// An empty local table triggers a network fetch, and the list is filled when the result
		// arrives; otherwise the cached friends are shown at once.
		if (mDB.getFrindList().isEmpty() == true) {
			System.out.println("---friend_list------" + mDB.getFrindList());
			progress.setVisibility(View.VISIBLE);
			NetworkHandler nhr = new NetworkHandler();
			String Url = CymetoGlobal.URL + "getFriendList.jsp";
			nhr.SetOptype("getFriend");
			nhr.execute(new String[] { Url });
		} else {
			CymetoGlobal.friendList = new ArrayList<>();
			CymetoGlobal.friendList = mDB.getFrindList();
			// The adapter wraps the global list itself, so presence updates and search filtering
			// change the same objects the adapter draws.
			adapter = new FriendListAdapter(getActivity(),
					CymetoGlobal.friendList);
			list_friends.setAdapter(adapter);
			// used to get presence for first time
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						// The check runs when the 1000 ms delay elapses; with no connection at
						// that moment, presence is not fetched and no retry is scheduled from
						// here.
						if (XMPPService.connection != null) {
							getPresence();
						}
					} catch (XMPPException e) {
						e.printStackTrace();
					}

				}
			}, 1000);
		}
		list_friends.setOnItemClickListener(this);
		list_friends.setOnItemLongClickListener(this);
		return view;
	}

	/**
	 * A single request loads both the banner in the layout and the interstitial, and the listener
	 * shows the interstitial as soon as it has loaded.
	 */
	private void advertisement(View view) {

		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdView adView = (AdView) view.findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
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
		// show is only called once loading has finished, so a call made earlier does nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_friend, menu);
		super.onCreateOptionsMenu(menu, inflater);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Until the adapter exists, for example while the first network fetch is still
				// running, typed text filters nothing.
				if (adapter != null) {
					adapter.filter(newText.toLowerCase(Locale.getDefault()));
					System.out.println("on text chnge text: " + newText);
				}
				// Returning false leaves the SearchView's own handling of the event in place.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				if (adapter != null) {
					adapter.filter(query);
				}
				System.out.println("on query submit: " + query);
				return false;
			}
		};
		searchView.setOnQueryTextListener(textChangeListener);

	}

	/**
	 * Callers check that the XMPP connection exists before calling this. The method first applies
	 * the current presence of every roster entry once, then relies on the listener for later
	 * changes. Each call registers a new listener and overwrites the rosterListener field with it.
	 */
	private void getPresence() throws XMPPException {
		roster = null;
		if (XMPPService.connection != null)
			roster = XMPPService.connection.getRoster();
		Collection<RosterEntry> entries = roster.getEntries();

		// Display the list of entries
		System.out.println("*** friend List***" + roster.getEntries());
		for (RosterEntry entry : entries) {
			System.out.println("" + entry.getName());
			System.out.println("--name--" + entry.getName());
			Presence presence = roster.getPresence(entry.getUser());
			System.out.println("---availability---" + presence);
			updatePresence(presence);
		}
		// The listener is removed again when the view is destroyed.
		roster.addRosterListener(rosterListener = new RosterListener() {

			@Override
			public void presenceChanged(Presence presence) {
				updatePresence(presence);
			}

			@Override
			public void entriesUpdated(Collection<String> addresses) {
			}

			@Override
			public void entriesDeleted(Collection<String> addresses) {
			}

			@Override
			public void entriesAdded(Collection<String> addresses) {
			}
		});
	}

	protected void updatePresence(Presence presence) {
		String str_name_F = "" + presence.getFrom();

		String[] str_name = str_name_F.split("@", 0);
		String str_change_id = "" + str_name[0].trim();

		for (int j = 0; j < CymetoGlobal.friendList.size(); j++) {
			FriendModal obj_buddy = CymetoGlobal.friendList.get(j);
			// compared in JID form, as the chat id is the email with "@" replaced by "_"
			String str_userid = obj_buddy.getEmail().replace("@", "_");
			if (str_change_id.equals(str_userid)) {
				// The presence's string form picks the mode: "available" gives "1", "unavailable"
				// gives "0", "busy" gives "3", and both "available: away" and "available: dnd"
				// give "2". Any other string leaves the mode unchanged.
				if (presence.toString().trim().equals("available".trim()))
					obj_buddy.setMode("1");
				if (presence.toString().trim().equals("unavailable".trim()))
					obj_buddy.setMode("0");
				if (presence.toString().trim().equals("busy".trim()))
					obj_buddy.setMode("3");
				if (presence.toString().trim().equals("available: away".trim()))
					obj_buddy.setMode("2");
				if (presence.toString().trim().equals("available: dnd".trim()))
					obj_buddy.setMode("2");
				// Setting the same adapter again redraws the rows with the new mode; posting
				// through the handler means the ListView is only touched on the handler's thread.
				// Each matching friend queues its own post.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						list_friends.setAdapter(adapter);

					}
				}, 1000);
			}
		}
	}

	/**
	 * Do-not-disturb gives 3, away and extended away give 2, and any other mode gives 1 if
	 * isOnline is true, otherwise 0. For example, (chat, true) gives 1 and (null, false) gives 0.
	 */
	public int retrieveState_mode(Presence.Mode userMode, boolean isOnline) {
		int userState = 0;

		if (userMode == Presence.Mode.dnd) {
			userState = 3;
		} else if (userMode == Presence.Mode.away || userMode == Presence.Mode.xa) {
			userState = 2; // away or extended away
		} else if (isOnline) {
			userState = 1; // online buddy is available
		}
		return userState;
	}

	class IDMSGReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The sender extra is compared with friend ids in the same underscore form used when a
			// chat is opened.
			String str_from = intent.getStringExtra("sender");
			for (int i = 0; i < CymetoGlobal.friendList.size(); i++) {
				FriendModal obj_budyy = CymetoGlobal.friendList.get(i);
				String jbID = obj_budyy.getEmail().replace("@", "_");
				if (str_from.equals(jbID)) {

				}
			}
		}
	}

	/**
	 * SetOptype must be called before execute, because doInBackground reads optype to decide which
	 * headers to send and onPostExecute reads it to decide how to handle the result. Only
	 * "getFriend" has any effect.
	 */
	public class NetworkHandler extends AsyncTask<String, Integer, String> {

		String optype = "";

		public void SetOptype(String ot) {
			optype = ot;
		}

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			String sResponse = "";
			// Any failure, whether in connecting or reading, is printed, and the empty string is
			// returned in place of a response.
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				if (optype.equals("getFriend")) {
					httpPost.addHeader(
							"userId",
							StoredValue.getMyStringPref(getActivity(),
									StoredValue.USERID));
					// The request is identified by the stored user id, and carries a token built
					// by encryptService from the operation name.
					httpPost.addHeader("authToken",
							CymetoGlobal.encryptService("getFriendList"));
				}

				HttpResponse response = httpClient.execute(httpPost);
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				// The whole response body is buffered in memory, then decoded with the platform's
				// default charset.
				response.getEntity().writeTo(outstream);
				byte[] responseBody = outstream.toByteArray();
				sResponse = new String(responseBody);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (optype.equals("getFriend")) {
				handle_FriendList(result);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Runs on the main thread from onPostExecute. It hides the spinner first, so the spinner is
	 * gone on every outcome, and it starts a fresh global list.
	 */
	public void handle_FriendList(String response) {

		progress.setVisibility(View.GONE);
		CymetoGlobal.friendList = new ArrayList<>();
		try {
			// A response ending in "IOEXP" is treated as a failure, and the empty-list message is
			// shown.
			if (response.endsWith("IOEXP")) {
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText("No Friend Available");
			} else {
				// Each occurrence of the marker "aaaaaaaaaa" is turned into a double quote before
				// the text is parsed as JSON.
				String s = response.replace("aaaaaaaaaa", "\"");
				JSONObject jres = new JSONObject(s);
				// Only a status of "0" is read as success; any other status shows the empty-list
				// message.
				if (jres.getString("status").equals("0")) {

					JSONArray friendList = jres.getJSONArray("friendList");

					if (friendList.length() != 0) {
						for (int i = 0; i < friendList.length(); i++) {
							// Every friend is added to memory with mode "0" and to the database
							// with mode "unavailable".
							CymetoGlobal.friendList
									.add(new FriendModal(friendList
											.getJSONObject(i).getString("NAME"),
											friendList.getJSONObject(i)
													.getString("IMAGE_URL"),
											friendList.getJSONObject(i)
													.getString("EMAIL"),
											friendList.getJSONObject(i)
													.getString("USER_ID"), "0"));

							mDB.insertFriendList(new FriendModal(friendList
									.getJSONObject(i).getString("NAME"),
									friendList.getJSONObject(i).getString(
											"IMAGE_URL"), friendList
											.getJSONObject(i).getString("EMAIL"),
									friendList.getJSONObject(i).getString(
											"USER_ID"), "unavailable"));

						}
					} else {
						errorMessage.setVisibility(View.VISIBLE);
						errorMessage.setText("No Friend Available");
					}

					// The global list is then replaced by a reload from the database, so the rows
					// displayed are the stored ones, not the objects built in the loop.
					CymetoGlobal.friendList = mDB.getFrindList();
					adapter = new FriendListAdapter(getActivity(),
							CymetoGlobal.friendList);
					list_friends.setAdapter(adapter);
					// used to get presence for first time
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								if (XMPPService.connection != null) {
									getPresence();
								}
							} catch (XMPPException e) {
								e.printStackTrace();
							}

						}
					}, 1000);

				} else {
					errorMessage.setVisibility(View.VISIBLE);
					errorMessage.setText("No Friend Available");
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A null token removes every queued runnable, so no delayed presence fetch or adapter
		// reset touches a destroyed view.
		handler.removeCallbacksAndMessages(null);
		if (roster != null)
			roster.removeRosterListener(rosterListener);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Rebuilds the list from the global friends whenever the watched text changes.
		populateSearchPerson(list_friends, s);
	}

	@SuppressLint("DefaultLocale")
	private void populateSearchPerson(ListView list, Editable ed) {
		try {
			ArrayList<FriendModal> selectedChatPerson = new ArrayList<>();
			for (int i = 0; i < CymetoGlobal.friendList.size(); i++) {
				FriendModal item = CymetoGlobal.friendList.get(i);
				if (item.getName().toLowerCase()
						.startsWith(ed.toString().toLowerCase()))
					selectedChatPerson.add(item);
			}
			FriendListAdapter adapter = new FriendListAdapter(getActivity(),
					selectedChatPerson);
			list.setAdapter(adapter);
			list.setTextFilterEnabled(true);
			list.setFooterDividersEnabled(true);
			list.setHeaderDividersEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// the shown list may be filtered, so take the item from the adapter
		obj_budyy = (FriendModal) parent.getItemAtPosition(position);

		// The chat screen gets the friend's id in underscore form, the same form used to match
		// presence updates.
		String jbID = obj_budyy.getEmail().replace("@", "_");
		Intent intsend = new Intent(getActivity(), ChatScreenActivity.class);
		intsend.putExtra("buddy_id", jbID);
		intsend.putExtra("buddy_name", obj_budyy.getName());
		intsend.putExtra("buddy_pic", obj_budyy.getAvtar());
		startActivity(intsend);

	}

	@SuppressWarnings("static-access")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final FriendModal obj_friend = (FriendModal) parent
				.getItemAtPosition(position);
		final String jbID = obj_friend.getEmail().replace("@", "_");
		Intent intsend = new Intent(getActivity(), ChatScreenActivity.class);
		intsend.putExtra("buddy_id", jbID);
		intsend.putExtra("buddy_name", obj_friend.getName());
		intsend.putExtra("buddy_pic", obj_friend.getAvtar());
		final PopupMenu popup = new PopupMenu(getActivity(), view);
		popup.getMenuInflater().inflate(R.menu.conversation_menu,
				popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.contact:
					Intent intent = new Intent();
					intent.setClass(getActivity(), SearchProfileDisplay.class);
					intent.putExtra("addButton", "No");
					intent.putExtra("USERID", obj_friend.getUserId());
					startActivity(intent);
					break;

				case R.id.delete_chat:
					Toast.makeText(getActivity(),
							"You Clicked : " + item.getTitle(),
							Toast.LENGTH_SHORT).show();
					// Deletes the stored conversation between the current user and this friend.
					mDB.deleteConversation(ChatModuleUtil.userID, jbID);
					break;
				case R.id.cancel:
					popup.dismiss();
					break;

				}

				return true;
			}
		});

		popup.show();
		return true;

	}
}
