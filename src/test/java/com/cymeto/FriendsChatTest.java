/*
 * Drives the app's search, friend-request, friend-list and chat screens under Robolectric against
 * the running server and chat server, with each test signing up fresh accounts through
 * TestSupport. The static helpers sign a user in, build the screen, and then poll with
 * TestSupport.waitFor until an adapter count, a toast or a drawable shows that the asynchronous
 * work has landed. Rows are read by binding them through the adapter rather than by laying out the
 * list. App-wide static state in XMPPService, ChatModuleUtil and CymetoGlobal is shared by every
 * test, so reset clears it before each test and leaveChat disconnects the service's chat
 * connection afterwards. The friend's side of a chat is a separate Smack client from chatClient,
 * and each test disconnects it in a finally block.
 */
package com.cymeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cymeto.TestSupport.Account;
import com.cymeto.background.XMPPService;
import com.cymeto.chat.ChatMessages;
import com.cymeto.chat.ChatScreenActivity;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.friendlist.FriendModal;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.main.MainActivity;
import com.cymeto.main.R;
import com.cymeto.network.SearchNetworkActivity;
import com.cymeto.network.SearchProfileDisplay;
import com.cymeto.utils.ChatModuleUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/** Search, friend requests, the friend list and chat, between users signed up on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FriendsChatTest {

	/**
	 * The screens read and write these static fields, so each test starts without a chat
	 * connection, progress dialog, image loader, pending notifications or friend list that an
	 * earlier test left behind.
	 */
	@Before
	public void reset() {
		XMPPService.connection = null;
		ChatModuleUtil.notifyMode = false;
		CymetoGlobal.pd = null;
		CymetoGlobal.imageLoader = null;
		CymetoGlobal.notification.clear();
		CymetoGlobal.friendList = new ArrayList<>();
	}

	@After
	public void leaveChat() {
		// Only chatPage starts the chat service, so most tests leave the connection null here.
		if (XMPPService.connection != null)
			XMPPService.connection.disconnect();
	}

	static String uniqueWord() {
		// Base-36 nanoTime gives a fragment no other account's name holds, so a search for it
		// matches only this test's users. For example, 1000 ns would give "rs" and the word
		// "zqrs". The fixed "zq" start is also what the search test types as its two-letter query.
		return "zq" + Long.toString(System.nanoTime(), 36);
	}

	/** The friend's side of a chat: a plain chat client logged in as that user. */
	static XMPPConnection chatClient(Account account) throws Exception {
		// Connects to the chat server on local port 5222 under the same service name that the
		// reply address in twoUsersChatThroughTheChatServer ends with.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "203.0.113.10");
		// The test server is reached over a plain connection, with no TLS negotiation.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(account.email.replace("@", "_"), account.email + "cymeto", "Smack");
		return connection;
	}

	/**
	 * Returns null when the current page's layout has no view with that id.
	 */
	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	static int count(Activity activity, int listId) {
		ListView list = list(activity, listId);
		// Returns -1 rather than 0 when there is no list or no adapter yet, so a wait for an empty
		// list passes only once the page has actually loaded.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static View row(ListView list, int position) {
		// Passing a null convertView inflates a fresh row on each call, so the row reflects the
		// adapter's data at that moment. Tests therefore fetch a row again after any change.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		// Assumes the view holds a TextView with that id; any other view fails with an exception.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static SearchNetworkActivity search(Account me, String query, int results) throws Exception {
		// The user must be signed in before the activity is built so that the activity reads that
		// user. Typing into the box starts the search, and the wait ends once the list holds
		// exactly the given number of results.
		TestSupport.signIn(me);
		SearchNetworkActivity search = Robolectric.buildActivity(SearchNetworkActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchNetworkEdit)).setText(query);
		TestSupport.waitFor(() -> count(search, R.id.networkSearchList) == results);
		return search;
	}

	/** Opens the "How Do You Know" dialog of a search row, picks a relation (and message) and sends. */
	static void sendRequest(ListView results, int position, int relation, String message, String expectedToast) throws Exception {
		// Tapping the row's add icon opens the relation dialog, which getLatestDialog then
		// returns.
		row(results, position).findViewById(R.id.add_search_profile_image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(relation)).setChecked(true);
		((EditText) dialog.findViewById(R.id.otherEditText)).setText(message);
		dialog.findViewById(R.id.sendRequestButton).performClick();
		TestSupport.waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the toast record so the next call's wait cannot match this call's toast. Two
		// identical success toasts in a row would otherwise pass unseen.
		ShadowToast.reset();
	}

	/** MainActivity of a signed-in user, on the drawer page of that row. */
	static MainActivity mainOn(Account me, int drawerRow) {
		TestSupport.signIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No wait happens here; callers wait on the page's own list count.
		main.findViewById(drawerRow).performClick();
		return main;
	}

	/** The drawer's Chat page of a user logged in to chat, once it lists that many friends. */
	static MainActivity chatPage(Account me, int friends) throws Exception {
		TestSupport.signIn(me);
		// Starts the service with flags 0 and start id 1. The service connects in the background
		// and sets the static connection, which is what the next line waits for.
		Robolectric.buildService(XMPPService.class).create().startCommand(0, 1);
		TestSupport.waitFor(() -> XMPPService.connection != null);
		MainActivity main = mainOn(me, R.id.relative_Chat);
		// The chat page's list of friends fills in asynchronously after the page opens.
		TestSupport.waitFor(() -> count(main, R.id.mainChatListView) == friends);
		return main;
	}

	/** Long-presses a row of the friend list and picks an entry of the menu that opens. */
	static void longPress(ListView list, int position, int entry) throws Exception {
		// Without a measure and layout the list has no child views, and getChildAt would return
		// null for the row handed to the listener.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Calls the long-click listener directly, using the position as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		// The menu opens as a popup window whose content is a list. In
		// friendListShowsPresenceFiltersAndActsOnLongPress, entry 0 opens the profile and entry 1
		// clears the stored chat with that friend.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView()).performItemClick(null, entry, entry);
	}

	@Test
	public void searchListsMatchingUsersAndOpensTheirProfile() throws Exception {
		String word = uniqueWord();
		Account me = TestSupport.newAccount("Searcher");
		Account other = TestSupport.newAccount("Nadia " + word);
		// Gives the other user education, job and skill records, plus a 40 by 30 photo, so that
		// both the search row and the profile have data to show.
		TestSupport.post("educationInsert", Map.of("userid", other.userId, "school", "Pune University", "specification", "Physics", "startYear", "2001", "endYear", "2005"));
		TestSupport.post("jobInsert", Map.of("userId", other.userId, "designation", "Engineer", "company", "Acme", "startDate", "2006", "endDate", "2010"));
		TestSupport.post("skill", Map.of("userId", other.userId, "skills", "", "extraSkills", "Juggling"));
		TestSupport.upload(other, null, TestSupport.png(40, 30));

		// two letters start no search
		SearchNetworkActivity search = search(me, word.substring(0, 2), 0);
		// The one-second pause gives any search that had started time to fill the list before the
		// count is checked.
		Thread.sleep(1000);
		TestSupport.waitFor(() -> true);
		assertEquals(0, count(search, R.id.networkSearchList));

		((EditText) search.findViewById(R.id.searchNetworkEdit)).setText(word);
		// The full word matches only the other user, because the searcher's own name does not
		// contain it.
		TestSupport.waitFor(() -> count(search, R.id.networkSearchList) == 1);
		ListView results = list(search, R.id.networkSearchList);
		View row = row(results, 0);
		assertEquals(other.name, text(row, R.id.search_person_text));
		// The search row shows the location as "India,Pune", while the profile screen further down
		// orders the same parts as "Pune,India".
		assertEquals("India,Pune", text(row, R.id.search_person_location_text));
		assertEquals("Juggling", text(row, R.id.profileUser));
		assertEquals(View.GONE, search.findViewById(R.id.errorMessage).getVisibility());

		// The item click only records the intent, so the profile is built from that intent as
		// Android would build it.
		results.performItemClick(row, 0, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchProfileDisplay.class.getName(), next.getComponent().getClassName());
		CymetoGlobal.imageLoader = null; // the profile screen opened first makes its own
		SearchProfileDisplay profile = Robolectric.buildActivity(SearchProfileDisplay.class, next).setup().get();
		// A loaded header image is taken as the sign that the profile's own requests have
		// finished.
		TestSupport.waitFor(() -> ((ImageView) profile.findViewById(R.id.header_logo)).getDrawable() != null);
		assertEquals(other.name, text(profile.getWindow().getDecorView(), R.id.nameTextView));
		assertEquals("Pune,India", text(profile.getWindow().getDecorView(), R.id.locationTextView));
		ViewGroup work = (ViewGroup) profile.findViewById(R.id.workLiniar);
		ViewGroup education = (ViewGroup) profile.findViewById(R.id.educationLinear);
		ViewGroup skills = (ViewGroup) profile.findViewById(R.id.skillLinear);
		// Job rows read "designation at company", as in "Engineer at Acme". Education rows put the
		// specification on top and "school (endYear)" below, as in "Pune University (2005)".
		assertEquals("Engineer at Acme", text(work.getChildAt(0), R.id.instName));
		assertEquals("Physics", text(education.getChildAt(0), R.id.instName));
		assertEquals("Pune University (2005)", text(education.getChildAt(0), R.id.instText));
		assertEquals("Juggling", text(skills.getChildAt(0), R.id.skillText1));
		assertEquals(View.GONE, profile.findViewById(R.id.search_disp_confirm).getVisibility());

		// a word nobody matches empties the list and says so
		((EditText) search.findViewById(R.id.searchNetworkEdit)).setText(uniqueWord());
		// A fresh unique word matches nobody, so the list empties and the error message appears.
		TestSupport.waitFor(() -> count(search, R.id.networkSearchList) == 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.errorMessage).getVisibility());
	}

	@Test
	public void searchLeftBeforeTheReplyShowsNoDialog() throws Exception {
		TestSupport.signIn(TestSupport.newAccount("Leaver"));
		String url = CymetoGlobal.URL;
		// The activity is set up first, so it is built while the real server address is still in
		// place.
		ActivityController<SearchNetworkActivity> search = Robolectric.buildActivity(SearchNetworkActivity.class).setup();
		// The local socket accepts connections but never answers, so the search request stays
		// waiting for a reply.
		try (ServerSocket silent = new ServerSocket(0)) {
			CymetoGlobal.URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			((EditText) search.get().findViewById(R.id.searchNetworkEdit)).setText("abc");
			// The screen is destroyed while its request is still open.
			search.pause().stop().destroy();
			// Idles the main looper for twice CymetoGlobal.pddelay so that any task posted with
			// that delay runs before the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CymetoGlobal.pddelay * 2));
			assertEquals(null, CymetoGlobal.pd);
		} finally {
			// Restored in finally so that later tests reach the real server even if the assertion
			// fails.
			CymetoGlobal.URL = url;
		}
		// Once the socket is closed the request ends without a reply, and the left screen's error
		// message must stay hidden.
		TestSupport.waitFor(() -> search.get().findViewById(R.id.errorMessage).getVisibility() == View.GONE);
	}

	@Test
	public void friendRequestFromASearchRow() throws Exception {
		String word = uniqueWord();
		Account me = TestSupport.newAccount("Asker");
		Account colleague = TestSupport.newAccount("Omar " + word);
		Account stranger = TestSupport.newAccount("Olga " + word);
		// Both matching users appear, in the order the server returns them; the test takes row 0
		// as the colleague and row 1 as the stranger.
		ListView results = list(search(me, word, 2), R.id.networkSearchList);

		sendRequest(results, 0, R.id.radioColleague, "", "Successfully send friend request");
		// Repeating the request to the same row is refused with a different toast.
		sendRequest(results, 0, R.id.radioColleague, "", "Request Already Sent");
		// With "Other" chosen, the typed message is what gets stored as the request's status.
		sendRequest(results, 1, R.id.radioOther, "We met at the fair", "Successfully send friend request");

		JSONArray asked = TestSupport.post("getRequest", Map.of("userId", colleague.userId)).getJSONArray("requests");
		assertEquals(me.userId, asked.getJSONObject(0).getString("userId"));
		assertEquals("Colleague", asked.getJSONObject(0).getString("status"));
		asked = TestSupport.post("getRequest", Map.of("userId", stranger.userId)).getJSONArray("requests");
		// The stored status is the free text, not the word "Other".
		assertEquals("We met at the fair", asked.getJSONObject(0).getString("status"));
	}

	@Test
	public void friendRequestsAreConfirmedOrLeftPending() throws Exception {
		Account me = TestSupport.newAccount("Receiver");
		Account first = TestSupport.newAccount("First Asker");
		Account second = TestSupport.newAccount("Second Asker");
		// addUser with the asker as userId1 and the receiver as userId2 creates a pending request
		// that the receiver sees on the notification page.
		TestSupport.post("addUser", Map.of("userId1", first.userId, "userId2", me.userId, "status", "Friend"));
		TestSupport.post("addUser", Map.of("userId1", second.userId, "userId2", me.userId, "status", "Classmate"));

		MainActivity main = mainOn(me, R.id.relative_Notification);
		TestSupport.waitFor(() -> count(main, R.id.notificationList) == 2);
		ListView requests = list(main, R.id.notificationList);
		// The empty-page text stays hidden while the page has requests.
		assertEquals(View.GONE, main.findViewById(R.id.notificationText).getVisibility());
		View firstRow = row(requests, 0), secondRow = row(requests, 1);
		assertEquals("First Asker wants to be friend with you .", text(firstRow, R.id.notifyMessage));

		// "Not Now" relabels the row's confirm button as "Pending" but keeps the request in the
		// list.
		secondRow.findViewById(R.id.notiNotNow).performClick();
		assertEquals("Pending", text(secondRow, R.id.notiConfirm));
		firstRow.findViewById(R.id.notiConfirm).performClick();
		// Binding another row between the click and the server's reply checks that the reply
		// removes the clicked row, not the one bound last.
		row(requests, 1); // a scroll binds another row before the reply
		TestSupport.waitFor(() -> requests.getAdapter().getCount() == 1);
		assertEquals("Second Asker wants to be friend with you .", text(row(requests, 0), R.id.notifyMessage));

		JSONArray friends = TestSupport.post("getFriendList", Map.of("userId", me.userId)).getJSONArray("friendList");
		assertEquals(1, friends.length());
		assertEquals(first.email, friends.getJSONObject(0).getString("EMAIL"));
		// The request left on "Not Now" is still pending on the server.
		assertEquals(1, TestSupport.post("getRequest", Map.of("userId", me.userId)).getJSONArray("requests").length());

		// two rows confirmed in quick succession: each request and each removal keeps to its own row
		for (String asker : new String[] { "Third Asker", "Fourth Asker" })
			TestSupport.post("addUser", Map.of("userId1", TestSupport.newAccount(asker).userId, "userId2", me.userId, "status", "Friend"));
		MainActivity reopened = mainOn(me, R.id.relative_Notification);
		// Lists Second, Third and Fourth Asker, since Second's request is still pending.
		TestSupport.waitFor(() -> count(reopened, R.id.notificationList) == 3);
		ListView again = list(reopened, R.id.notificationList);
		row(again, 0).findViewById(R.id.notiConfirm).performClick();
		row(again, 1).findViewById(R.id.notiConfirm).performClick();
		// Confirming rows 0 and 1 accepts Second and Third Asker. Only Fourth Asker should remain,
		// and the friend list then grows from 1 to 3.
		TestSupport.waitFor(() -> again.getAdapter().getCount() == 1);
		assertEquals("Fourth Asker wants to be friend with you .", text(row(again, 0), R.id.notifyMessage));
		assertEquals(3, TestSupport.post("getFriendList", Map.of("userId", me.userId)).getJSONArray("friendList").length());
	}

	@Test
	public void requestsPageSaysWhenItsRequestFails() throws Exception {
		// Opens the Chat page first so that the Notification page's request is made inside the
		// offline block.
		MainActivity main = mainOn(TestSupport.newAccount("Cut Off"), R.id.relative_Chat);
		TestSupport.offline(() -> {
			main.findViewById(R.id.relative_Notification).performClick();
			return TestSupport.waitFor(() -> ShadowToast.showedToast("Unable to Retrive Request Details"));
		});
		// The progress bar must be hidden again after the failure.
		assertEquals(View.GONE, main.findViewById(R.id.progressBar_notification).getVisibility());
	}

	@Test
	public void friendListShowsPresenceFiltersAndActsOnLongPress() throws Exception {
		Account me = TestSupport.newAccount("Lister");
		Account online = TestSupport.newAccount("Bella_Online"); // an underscore in the email, as in chat ids
		Account offline = TestSupport.newAccount("Carl Offline");
		// befriend is called with the lister first once and second once, so friendships made from
		// either side appear in the list.
		TestSupport.befriend(me, online);
		TestSupport.befriend(offline, me);
		// Logging this friend in to chat gives the app a presence to show; the other friend stays
		// logged out.
		XMPPConnection onlineClient = chatClient(online);
		try {
			MainActivity main = chatPage(me, 2);
			ListView friends = list(main, R.id.mainChatListView);
			// Presence comes through the roster in the background. Each try idles the main looper
			// for a second until the first row's mode becomes "1".
			TestSupport.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return "1".equals(((FriendModal) friends.getAdapter().getItem(0)).getMode());
			});
			assertEquals("Bella_Online", ((FriendModal) friends.getAdapter().getItem(0)).getName());
			assertEquals("0", ((FriendModal) friends.getAdapter().getItem(1)).getMode());
			assertEquals(R.drawable.available, shadowOf(((ImageView) row(friends, 0).findViewById(R.id.imageView_mode)).getDrawable()).getCreatedFromResId());
			CymetoDatabase db = new CymetoDatabase(main);
			// The friend list is also stored in the local database.
			assertEquals(2, db.getFrindList().size());

			Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
			SearchView searchBox = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
			// The lowercase query "carl" matches "Carl Offline", so the filter ignores letter
			// case. Clearing the query brings back both rows.
			searchBox.setQuery("carl", false);
			assertEquals(1, friends.getAdapter().getCount());
			assertEquals("Carl Offline", ((FriendModal) friends.getAdapter().getItem(0)).getName());
			searchBox.setQuery("", false);
			assertEquals(2, friends.getAdapter().getCount());

			String onlineId = online.email.replace("@", "_");
			db.insertChat(new ChatMessages(ChatModuleUtil.userID, onlineId, "user", "hello", "2026-Jan-01 10:00 AM", "test", "1", "text"));
			// Entry 1 clears the stored chat history with the first friend, so the message
			// inserted just before is gone.
			longPress(friends, 0, 1);
			assertEquals(0, db.getMessageHistory(ChatModuleUtil.userID, onlineId).size());
			longPress(friends, 0, 0);
			Intent profile = shadowOf(main).getNextStartedActivity();
			assertEquals(SearchProfileDisplay.class.getName(), profile.getComponent().getClassName());
			// The profile intent carries the friend's server user id under "USERID".
			assertEquals(online.userId, profile.getStringExtra("USERID"));

			// the page built again listens to the roster once, not once per build
			Roster roster = XMPPService.connection.getRoster();
			// Reads Smack's private list of roster listeners by reflection, so its size can be
			// compared before and after the page is rebuilt.
			int listeners = ReflectionHelpers.<List<?>>getField(roster, "rosterListeners").size();
			main.findViewById(R.id.relative_Notification).performClick();
			main.findViewById(R.id.relative_Chat).performClick();
			TestSupport.waitFor(() -> count(main, R.id.mainChatListView) == 2);
			// Extra idling lets any delayed registration run before the count is compared.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(listeners, ReflectionHelpers.<List<?>>getField(roster, "rosterListeners").size());
		} finally {
			onlineClient.disconnect();
		}
	}

	@Test
	public void twoUsersChatThroughTheChatServer() throws Exception {
		Account me = TestSupport.newAccount("Chatter");
		Account friend = TestSupport.newAccount("Dora Friend");
		TestSupport.befriend(me, friend);
		XMPPConnection friendClient = chatClient(friend);
		// Collects every chat-type message that reaches the friend's client, for polling later.
		PacketCollector friendGets = friendClient.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		try {
			MainActivity main = chatPage(me, 1);
			list(main, R.id.mainChatListView).performItemClick(null, 0, 0);
			Intent open = shadowOf(main).getNextStartedActivity();
			// Tapping the friend row opens the chat with the friend's chat id as buddy_id.
			assertEquals(friend.email.replace("@", "_"), open.getStringExtra("buddy_id"));
			ActivityController<ChatScreenActivity> controller = Robolectric.buildActivity(ChatScreenActivity.class, open).setup();
			ChatScreenActivity chat = controller.get();
			ListView messages = list(chat, R.id.listView_chat);
			EditText box = (EditText) chat.findViewById(R.id.editText_message);

			// text, both ways; a blank message is not sent
			box.setText("  ");
			// This blank message must not be sent; otherwise it would be the first message the
			// friend polls below.
			chat.findViewById(R.id.imageView_sendNow).performClick();
			box.setText("Hello Dora");
			chat.findViewById(R.id.imageView_sendNow).performClick();
			// waitFor returns the collector's first non-null result. The body on the wire carries
			// the "mentype2-text:" prefix, and the list shows the text without it.
			assertEquals("mentype2-text:Hello Dora", ((Message) TestSupport.waitFor(friendGets::pollResult)).getBody());
			TestSupport.waitFor(() -> messages.getAdapter().getCount() == 1);
			assertEquals("Hello Dora", text(row(messages, 0), R.id.textView_user));
			assertEquals("", box.getText().toString());
			// The reply is addressed to the user's chat id on the same service, with the "Smack"
			// resource.
			Message reply = new Message(me.email.replace("@", "_") + "@203.0.113.10/Smack", Message.Type.chat);
			reply.setBody("mentype2-text:Hi there");
			friendClient.sendPacket(reply);
			TestSupport.waitFor(() -> messages.getAdapter().getCount() == 2);
			assertEquals("Hi there", text(row(messages, 1), R.id.textView_sender));

			// an emoji from the popup, which opens with the soft keyboard (here: the window grows past the visible frame)
			chat.findViewById(R.id.imageView_smilie).performClick();
			View decor = chat.getWindow().getDecorView();
			// Making the window twice as tall as its frame looks to the screen like a shown soft
			// keyboard, which is what lets the emoji popup open.
			decor.layout(0, 0, decor.getWidth(), decor.getHeight() * 2);
			decor.getViewTreeObserver().dispatchOnGlobalLayout();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			((AdapterView<?>) ((ViewGroup) popup.getContentView()).getChildAt(0)).performItemClick(null, 0, 0);
			assertEquals("\uD83D\uDE00", box.getText().toString());
			chat.findViewById(R.id.imageView_sendNow).performClick();
			assertEquals("mentype2-text:\uD83D\uDE00", ((Message) TestSupport.waitFor(friendGets::pollResult)).getBody());

			// a gallery picture, uploaded, shown on my side and on the friend's (who sends the same message)
			chat.findViewById(R.id.imageView_attachNow).performClick();
			Intent pick = shadowOf(chat).getNextStartedActivity();
			// Attaching asks for a gallery pick, and the result is then delivered with a real PNG
			// file's uri.
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			File picture = File.createTempFile("gallery", ".png");
			TestSupport.png(picture);
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			Message image = (Message) TestSupport.waitFor(friendGets::pollResult);
			// The image message's body is the prefix followed by the uploaded file's name, which
			// the friend sends straight back.
			assertTrue(image.getBody(), image.getBody().startsWith("mentype2-image:"));
			Message imageBack = new Message(reply.getTo(), Message.Type.chat);
			imageBack.setBody(image.getBody());
			friendClient.sendPacket(imageBack);
			// There are five rows: two texts, the emoji, my image (row 3) and the friend's echo of
			// it (row 4).
			TestSupport.waitFor(() -> messages.getAdapter().getCount() == 5);
			ImageView mine = (ImageView) row(messages, 3).findViewById(R.id.imageView_u);
			ImageView theirs = (ImageView) row(messages, 4).findViewById(R.id.imageView_s);
			TestSupport.waitFor(() -> mine.getDrawable() != null && theirs.getDrawable() != null);
			assertEquals(View.VISIBLE, mine.getVisibility());
			for (ImageView bubble : new ImageView[] { mine, theirs }) {
				bubble.performClick();
				// Tapping either bubble opens a viewer whose imageUrl is IMAGE_URL plus the name
				// after the prefix. A 200 response shows that the upload reached the server.
				String address = shadowOf(chat).getNextStartedActivity().getStringExtra("imageUrl");
				assertEquals(CymetoGlobal.IMAGE_URL + image.getBody().substring("mentype2-image:".length()), address);
				assertEquals(200, ((HttpURLConnection) new URL(address).openConnection()).getResponseCode());
			}

			// delete the two text messages of this session, selected
			messages.setItemChecked(0, true);
			messages.setItemChecked(1, true);
			// The list's checked-item action mode is kept in a private AbsListView field, read
			// here by reflection to reach its delete entry.
			ActionMode selection = ReflectionHelpers.getField(messages, "mChoiceActionMode");
			selection.getMenu().performIdentifierAction(R.id.delete, 0);
			// Deleting the two checked rows leaves 3 of the 5.
			assertEquals(3, messages.getAdapter().getCount());
			// Closing the chat means the next message arrives while no chat screen is open.
			controller.pause().stop().destroy();

			// a message while the chat is closed raises a notification that opens it
			reply.setBody("mentype2-text:Still there?");
			friendClient.sendPacket(reply);
			NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			TestSupport.waitFor(() -> shadowOf(notifications).size() == 1);
			Notification notification = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("Dora Friend", shadowOf(notification).getContentTitle().toString());
			// The notification shows the friend's name and the text without its prefix.
			assertEquals("Still there?", shadowOf(notification).getContentText().toString());
			Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(ChatScreenActivity.class.getName(), fromNotification.getComponent().getClassName());

			// reopened: what is stored, without the deleted messages
			ChatScreenActivity again = Robolectric.buildActivity(ChatScreenActivity.class, fromNotification).setup().get();
			ListView stored = list(again, R.id.listView_chat);
			// The reopened chat loads from storage: the 3 rows left after the deletion plus the
			// new message, giving 4 rows. The deleted texts are gone.
			TestSupport.waitFor(() -> stored.getAdapter().getCount() == 4);
			assertEquals("\uD83D\uDE00", text(row(stored, 0), R.id.textView_user));
			assertEquals(View.VISIBLE, row(stored, 1).findViewById(R.id.imageView_u).getVisibility());
			assertEquals("Still there?", text(row(stored, 3), R.id.textView_sender));
		} finally {
			friendClient.disconnect();
		}
	}

	@Test
	public void withoutAChatConnectionNothingIsShownAsSent() throws Exception {
		Account me = TestSupport.newAccount("Offline Chatter");
		Account friend = TestSupport.newAccount("Olive Friend");
		// Signed in, but without the chat service, so XMPPService.connection stays null from
		// reset.
		TestSupport.signIn(me);
		String friendId = friend.email.replace("@", "_");
		ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class,
				new Intent().putExtra("buddy_id", friendId).putExtra("buddy_name", friend.name)).setup().get();
		EditText box = (EditText) chat.findViewById(R.id.editText_message);
		box.setText("Hello Olive");
		chat.findViewById(R.id.imageView_sendNow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A count of 0 rather than -1 shows the list has an adapter that stayed empty. The typed
		// text stays in the box, and nothing is stored.
		assertEquals(0, count(chat, R.id.listView_chat));
		assertEquals("Hello Olive", box.getText().toString());
		assertEquals(0, new CymetoDatabase(chat).getMessageHistory(ChatModuleUtil.userID, friendId).size());

		// a chosen file that is no picture, which a device's decoder gives no bitmap for
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		chat.findViewById(R.id.imageView_attachNow).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		File notAPicture = File.createTempFile("gallery", ".png");
		java.nio.file.Files.write(notAPicture.toPath(), "not a picture".getBytes());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
		// The non-image file is refused with a toast and adds no row.
		assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(chat, R.id.listView_chat));
	}

	@Test
	public void emptyPagesAndARefusedRequest() throws Exception {
		String word = uniqueWord();
		Account me = TestSupport.newAccount("Loner");
		Account friend = TestSupport.newAccount("Fred " + word);
		MainActivity main = mainOn(me, R.id.relative_Chat);
		// With no friends, the Chat page shows its empty-page text once the list request returns.
		TestSupport.waitFor(() -> main.findViewById(R.id.tv).getVisibility() == View.VISIBLE);
		assertEquals("No Friend Available", text(main.getWindow().getDecorView(), R.id.tv));
		assertEquals(0, count(main, R.id.mainChatListView));
		main.findViewById(R.id.relative_Notification).performClick();
		TestSupport.waitFor(() -> count(main, R.id.notificationList) == 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.notificationText).getVisibility());

		TestSupport.befriend(me, friend);
		// Once the two are already friends, a request to that user from search gets the failure
		// toast.
		sendRequest(list(search(me, word, 1), R.id.networkSearchList), 0, R.id.radioFriend, "", "Unable to sent friend request");
	}
}
