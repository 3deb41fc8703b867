/*
 * Exercises the home feed and the screens it opens under Robolectric. Each test creates accounts
 * and posts through TestSupport's HTTP calls and signs in, and most then build MainActivity. The
 * tests click views, menu items and dialogs, then check both the shared CymetoGlobal lists and
 * what the server returns. CymetoGlobal's static lists and URL outlive a single test, so reset
 * clears the lists, and tests that point URL elsewhere restore it in a finally block. Asynchronous
 * work is awaited through TestSupport.waitFor. The helpers at the end find posts by subject, bind
 * rows through the app's adapter, pick dialog menu entries and read the server's copy of posts and
 * comments.
 */
package com.cymeto;

import static com.cymeto.TestSupport.offline;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.home.AskQuestionModal;
import com.cymeto.home.CommentActivity;
import com.cymeto.home.CommentModal;
import com.cymeto.home.FeedsListAdapter;
import com.cymeto.home.HomeFragment;
import com.cymeto.home.HomeFragment1;
import com.cymeto.home.ImageDisplay;
import com.cymeto.main.MainActivity;
import com.cymeto.main.R;
import com.cymeto.post.AskQuestionActivity;
import com.cymeto.post.CheersListActivity;
import com.cymeto.post.UpdateQuestionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;


/** Home feed, posts, comments and full-screen images, through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	/**
	 * The application Robolectric supplies; StoredValue preferences are read and written through
	 * it.
	 */
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by startMain, so askQuestionWithGalleryImage can pause, stop and later restart the same
	 * MainActivity around another screen; it stays null in tests that never call startMain.
	 */
	ActivityController<MainActivity> home;

	/**
	 * The CymetoGlobal lists are static and would otherwise carry rows from an earlier test into
	 * index() lookups and size checks.
	 */
	@Before
	public void reset() {
		CymetoGlobal.askQesList.clear();
		CymetoGlobal.educationArray.clear();
		CymetoGlobal.workArray.clear();
		CymetoGlobal.skillsArray.clear();
		CymetoGlobal.contactArray.clear();
		CymetoGlobal.pd = null;
		CymetoGlobal.imageLoader = null; // its cache folder belonged to the previous test's application
		// Gallery and camera pictures and downloaded images are written under the external storage
		// directory, so it is created before any test runs.
		Environment.getExternalStorageDirectory().mkdirs();
	}

	/**
	 * Seeds education, job, skill and phone data so the profile load fills all four global lists,
	 * then checks the first page, pull-to-refresh and loading the next page.
	 */
	@Test
	public void homeLoadsProfileAndFeedRefreshesAndLoadsMore() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Home Owner");
		TestSupport.post("educationInsert", Map.of("userid", me.userId, "school", "Pune University", "specification", "Physics",
				"startYear", "2005", "endYear", "2009"));
		TestSupport.post("jobInsert", Map.of("userId", me.userId, "designation", "Engineer", "company", "Acme",
				"startDate", "2010-05", "endDate", "2014-07"));
		TestSupport.post("skill", Map.of("userId", me.userId, "skills", "1", "extraSkills", ""));
		TestSupport.post("updateProfile", Map.of("userId", me.userId, "mobno", "9876543210"));
		// Eleven posts, one more than a page of ten, so the first load leaves post 0 out and only
		// the next page can bring it.
		String[] ids = new String[11];
		for (int i = 0; i < 11; i++)
			ids[i] = TestSupport.ask(me, "Home post " + me.userId + "-" + i);
		// A second account cheers the newest post; the owner's POINT preference is later expected
		// to read "1".
		TestSupport.post("cheers", Map.of("userId", TestSupport.newAccount("Home Fan").userId, "questionId", ids[10]));

		// Posts 1 to 10 form the first page, so waiting for post 1 waits for that page.
		MainActivity main = startMain(me, "Home post " + me.userId + "-1");
		// The profile arrives asynchronously; the lists are read only once the contact list has
		// rows.
		TestSupport.waitFor(() -> !CymetoGlobal.contactArray.isEmpty());
		assertEquals("1", StoredValue.getMyStringPref(context, StoredValue.POINT));
		assertEquals("9876543210", StoredValue.getMyStringPref(context, StoredValue.MSISDN));
		assertEquals("Pune University", CymetoGlobal.educationArray.get(0).getInstituteName());
		assertEquals("Acme", CymetoGlobal.workArray.get(0).getComapnyName());
		// The job was inserted with start date "2010-05", and the month part "05" is what the work
		// entry reports.
		assertEquals("05", CymetoGlobal.workArray.get(0).getStartMonth());
		// The skill was inserted by id "1" and comes back by name.
		assertEquals("Java", CymetoGlobal.skillsArray.get(0).getSkillName());
		// Contact rows are expected in the order mobile number, email, then city and country
		// joined by a comma.
		assertEquals("9876543210", CymetoGlobal.contactArray.get(0).getMainContain());
		assertEquals(me.email, CymetoGlobal.contactArray.get(1).getMainContain());
		assertEquals("Pune,India", CymetoGlobal.contactArray.get(2).getMainContain());
		assertEquals(-1, index("Home post " + me.userId + "-0")); // one page of ten
		ListView list = (ListView) main.findViewById(R.id.mainQuestionListView);
		// shown() returns the on-screen child for position 0, skipping header views, so this
		// compares the first row's subject with the first list entry.
		assertEquals(CymetoGlobal.askQesList.get(0).getSubject(), text(shown(list, 0), R.id.subject_text));

		// pull down at the top: the feed is fetched again
		String fresh = "Home post " + me.userId + "-new";
		// Created on the server after the feed loaded, so only a refetch can put it at the top.
		TestSupport.ask(me, fresh);
		// One downward drag with the same x in every event: down at y 10, move to y 400 after 50
		// ms, lift at y 400 after 100 ms, while the list is still at its top.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		// The new post is the newest, so after a refetch it must be at index 0.
		TestSupport.waitFor(() -> index(fresh) == 0);

		// scrolling to the end loads the older posts (and back up a little while they load)
		for (int i = 0; i < 10; i++)
			list.scrollListBy(300);
		// Ten scrolls of 300 px move 3000 px down, and 900 px back up.
		list.scrollListBy(-900);
		// Post 0 only exists on the second page, so any positive index means that page was
		// appended.
		TestSupport.waitFor(() -> index("Home post " + me.userId + "-0") > 0);
		// the next page starts after the last post loaded, repeating none
		assertEquals(CymetoGlobal.askQesList.size(), CymetoGlobal.askQesList.stream().map(q -> q.getQid()).distinct().count());
	}

	/**
	 * Asks a question with a gallery picture, checks what the server stored and the feed's new
	 * first row, then checks the two refusal messages.
	 */
	@Test
	public void askQuestionWithGalleryImage() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Asker");
		String older = TestSupport.ask(me, "Asker first " + me.userId);
		MainActivity main = startMain(me, "Asker first " + me.userId);

		// Robolectric records the started intent instead of launching it, so the ask screen is
		// built from that intent by hand.
		main.findViewById(R.id.ask_ques_textview).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// Home is paused and stopped as if the ask screen covered it; it is resumed again once the
		// question is posted.
		home.pause().stop();
		AskQuestionActivity asking = Robolectric.buildActivity(AskQuestionActivity.class, open).setup().get();
		// The attach menu opens a chooser dialog; its gallery entry starts an ACTION_PICK for a
		// result.
		shadowOf(asking).clickMenuItem(R.id.action_attach);
		ShadowDialog.getLatestDialog().findViewById(R.id.gallary_upload).performClick();
		Intent pick = shadowOf(asking).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = TestSupport.png(new File(Environment.getExternalStorageDirectory(), "gallery.png"));
		// Hands back a file URI to a freshly written PNG, as a gallery app would.
		shadowOf(asking).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// One picked picture gives one thumbnail in the images row.
		assertEquals(1, ((android.view.ViewGroup) asking.findViewById(R.id.lnrImages)).getChildCount());

		String subject = "Asker second " + me.userId;
		((EditText) asking.findViewById(R.id.question_edit_text)).setText(subject);
		((EditText) asking.findViewById(R.id.description_edit_text)).setText("With a picture");
		// The OK menu item posts the form; the screen finishes only after the server answers, so
		// the test waits on isFinishing.
		shadowOf(asking).clickMenuItem(R.id.action_ok);
		TestSupport.waitFor(asking::isFinishing);

		// mine() lists the user's posts newest first, so entry 0 is the question just posted.
		JSONObject posted = mine(me).getJSONObject(0);
		assertEquals(subject, posted.getString("subject"));
		assertEquals("With a picture", posted.getString("description"));
		String url = posted.getJSONArray("questionImageList").getJSONObject(0).getString("questionImgUrl");
		assertTrue(url.startsWith(CymetoGlobal.IMAGE_URL));
		assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "ISO-8859-1").startsWith("\u0089PNG"));
		assertEquals(url, CymetoGlobal.askQesList.get(0).getPostImg());
		// The new post is inserted at the head of the local list and the older one moves to index
		// 1.
		assertEquals(older, CymetoGlobal.askQesList.get(1).getQid());
		home.restart().start().resume(); // back on Home
		ListView list = (ListView) main.findViewById(R.id.mainQuestionListView);
		// The first visible row must show the new subject once Home has resumed and reloaded.
		TestSupport.waitFor(() -> subject.equals(text(shown(list, 0), R.id.subject_text)));

		// a blank question and one over 160 characters are refused with their messages
		AskQuestionActivity refused = Robolectric.buildActivity(AskQuestionActivity.class, open).setup().get();
		// A second ask screen built from the same intent, used only for the refusals.
		EditText question = (EditText) refused.findViewById(R.id.question_edit_text);
		// Whitespace alone counts as blank.
		question.setText("   ");
		shadowOf(refused).clickMenuItem(R.id.action_ok);
		assertEquals("What is your question ?", question.getError().toString());
		// new char[161] holds 161 '\0' chars; replacing them gives 161 x's, one over the 160
		// limit.
		question.setText(new String(new char[161]).replace('\0', 'x'));
		shadowOf(refused).clickMenuItem(R.id.action_ok);
		assertEquals("Question should be 160 charecter", question.getError().toString());
		// Still two posts on the server, so neither refused question was sent.
		assertEquals(2, mine(me).length());
	}

	/**
	 * Both the ask and update screens take a camera photo, and the update sends it to the server.
	 */
	@Test
	public void cameraPhotosStayUprightAndAnUpdateSendsItsPicture() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Photographer");
		// Signed in without MainActivity, so no feed is loaded and the list holds only the entry
		// added by hand.
		TestSupport.signIn(me);
		String subject = "Photo post " + me.userId, id = TestSupport.ask(me, subject);
		// A hand-built entry at index 0, matching the "position" extra "0" given to
		// UpdateQuestionActivity.
		AskQuestionModal post = new AskQuestionModal();
		post.setQid(id);
		post.setSubject(subject);
		CymetoGlobal.askQesList.add(post);
		Activity asking = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
		Activity update = Robolectric.buildActivity(UpdateQuestionActivity.class, new Intent().putExtra("position", "0")).setup().get();
		// The same camera flow runs on both screens.
		for (Activity screen : new Activity[] { asking, update }) {
			shadowOf(screen).clickMenuItem(R.id.action_attach);
			ShadowDialog.getLatestDialog().findViewById(R.id.camera_upload).performClick();
			// The camera intent carries the EXTRA_OUTPUT file URI chosen by the screen; the test
			// writes the photo there as a camera would.
			Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
			TestSupport.png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())); // 40x30, upright
			// No result data, so the screen must read the photo from the file it chose.
			shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
			ImageView preview = (ImageView) ((ViewGroup) screen.findViewById(R.id.lnrImages)).getChildAt(0);
			// Width 40 means the 40x30 picture was not rotated to 30 wide.
			assertEquals(40, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		}
		shadowOf(update).clickMenuItem(R.id.action_ok);
		TestSupport.waitFor(update::isFinishing);
		// The updated post on the server has exactly one image.
		assertEquals(1, onServer(me, id).getJSONArray("questionImageList").length());
	}

	/**
	 * Sends requests to a closed port and checks each screen's error toast and that its progress
	 * bar is gone.
	 */
	@Test
	public void failedRequestsSaySoAndStopTheProgress() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Unlucky");
		TestSupport.signIn(me);
		// Port 1 on the loopback address is expected to refuse connections; the real URL is kept
		// so it can be restored.
		String subject = "Unlucky post " + me.userId, id = TestSupport.ask(me, subject), url = CymetoGlobal.URL, closed = "http://127.0.0.1:1/";
		AskQuestionModal post = new AskQuestionModal();
		post.setQid(id);
		post.setSubject(subject);
		CymetoGlobal.askQesList.add(post);
		// A question text is set so validation passes and the request actually goes out.
		Activity asking = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
		((EditText) asking.findViewById(R.id.question_edit_text)).setText("Lost " + me.userId);
		Activity update = Robolectric.buildActivity(UpdateQuestionActivity.class, new Intent().putExtra("position", "0")).setup().get();
		// CymetoGlobal.URL is static, so the finally block restores it even when an assertion
		// fails, keeping later tests on the real server.
		try {
			// a post (an update) that fails, then one that goes through while its picture's upload fails
			for (Activity screen : new Activity[] { asking, update }) {
				// The first request of each screen is the form itself, sent to the closed port.
				CymetoGlobal.URL = closed;
				shadowOf(screen).clickMenuItem(R.id.action_ok);
				// The ask and update screens use different messages for a failed form request.
				failed(screen, R.id.ques_progressBar, screen == asking ? "Unable to post try again" : "Unable to update");
				// The real URL again, so the form with a picture goes through.
				CymetoGlobal.URL = url;
				shadowOf(attach(screen)).clickMenuItem(R.id.action_ok);
				CymetoGlobal.URL = closed; // the upload starts on the form's reply
				// The form succeeded but its picture upload reached the closed port.
				failed(screen, R.id.ques_progressBar, "Try again");
			}
			// The loop ends with URL still pointing at the closed port, so the cheers list fails
			// to load.
			CheersListActivity cheers = Robolectric.buildActivity(CheersListActivity.class, new Intent().putExtra("questionId", id)).setup().get();
			failed(cheers, R.id.progressBar_list, "No Data Available");
		} finally {
			// Restores the real URL.
			CymetoGlobal.URL = url;
		}
	}

	/** Picks a gallery picture on an ask or update screen. */
	static Activity attach(Activity screen) throws Exception {
		// Opens the attach chooser, takes its gallery entry and answers the pick with a new PNG.
		shadowOf(screen).clickMenuItem(R.id.action_attach);
		ShadowDialog.getLatestDialog().findViewById(R.id.gallary_upload).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The same gallery.png is rewritten on each call.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.png(new File(Environment.getExternalStorageDirectory(), "gallery.png")))));
		// Returned so callers can chain the next menu click on the same screen.
		return screen;
	}

	/** A failed request's message shows and its progress bar is gone. */
	static void failed(Activity screen, int progress, String message) throws Exception {
		// Waits because the toast appears only after the background request fails.
		TestSupport.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, screen.findViewById(progress).getVisibility());
		// Clears toasts so the next call in the same test cannot match a stale one with the same
		// text, such as "Try again" on both loop passes.
		ShadowToast.reset();
	}

	/**
	 * Cheers, shares, reports, updates and deletes posts from the feed's row buttons and menus,
	 * checking the local list and the server.
	 */
	@Test
	public void postActionsCheerShareReportUpdateDelete() throws Exception {
		// Three accounts: the signed-in poster, another author, and a fan who cheers beforehand.
		TestSupport.Account me = TestSupport.newAccount("Poster"), other = TestSupport.newAccount("Other"),
				fan = TestSupport.newAccount("Fan");
		String theirs = "Other post " + me.userId, first = "Mine one " + me.userId, second = "Mine two " + me.userId;
		// The second own post is asked last, so it is newest; the first own post is expected at
		// index 1.
		String theirId = TestSupport.ask(other, theirs), firstId = TestSupport.ask(me, first), secondId = TestSupport.ask(me, second);
		// The fan's cheer makes the other author's post start at 1.
		TestSupport.post("cheers", Map.of("userId", fan.userId, "questionId", theirId));
		MainActivity main = startMain(me, theirs);

		// cheer: the count goes up here and on the server; the cheers list names both; uncheer
		row(main, index(theirs)).findViewById(R.id.cheersRelative).performClick();
		// The local count rises at once, from 1 to 2, before the server confirms it.
		assertEquals("2", CymetoGlobal.askQesList.get(index(theirs)).getCheerCount());
		// The server catches up asynchronously.
		TestSupport.waitFor(() -> "2".equals(onServer(other, theirId).getString("cheers")));
		// a long press opens the cheers list and cheers nothing
		longPress(shown((ListView) main.findViewById(R.id.mainQuestionListView), index(second)).findViewById(R.id.cheersRelative));
		// The long press started the cheers list for the pressed post.
		assertEquals(secondId, shadowOf(main).getNextStartedActivity().getStringExtra("questionId"));
		// The long press did not also cheer that post.
		assertEquals("0", CymetoGlobal.askQesList.get(index(second)).getCheerCount());
		// A long click on a freshly bound row also opens the cheers list.
		row(main, index(theirs)).findViewById(R.id.cheersRelative).performLongClick();
		CheersListActivity cheers = Robolectric.buildActivity(CheersListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView names = (ListView) cheers.findViewById(R.id.listView);
		// The adapter is set only once the cheer names have loaded.
		TestSupport.waitFor(() -> names.getAdapter() != null);
		assertEquals(2, names.getAdapter().getCount());
		// Names are checked in cheer order: the fan cheered before the poster.
		assertEquals("Fan", text(names.getAdapter().getView(0, null, names), R.id.persaonName));
		assertEquals("Poster", text(names.getAdapter().getView(1, null, names), R.id.persaonName));
		// A second tap uncheers, taking the count from 2 back to 1.
		row(main, index(theirs)).findViewById(R.id.cheersRelative).performClick();
		assertEquals("1", CymetoGlobal.askQesList.get(index(theirs)).getCheerCount());
		TestSupport.waitFor(() -> "1".equals(onServer(other, theirId).getString("cheers")));

		// share
		row(main, index(theirs)).findViewById(R.id.shareRelative).performClick();
		// The share button starts an ACTION_SEND carrying the post's subject at the start of its
		// text.
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(theirs));
		// The stream is an android.resource URI; its last path segment is parsed back to a
		// resource id whose entry name must be "logo".
		Uri logo = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("android.resource://com.cymeto.main/2130838548", logo.toString());
		assertEquals("logo", context.getResources().getResourceEntryName(Integer.parseInt(logo.getLastPathSegment())));

		// someone else's post offers only "Report spam"
		row(main, index(theirs)).findViewById(R.id.menubutton).performClick();
		// The menu for another user's post has one entry, report.
		assertEquals(1, pick(0).getAdapter().getCount());
		// Confirms the report.
		yes();
		assertEquals("This post has been reported as spam.", ShadowToast.getTextOfLatestToast());

		// update the post that was tapped (not the first one)
		assertEquals(1, index(first));
		row(main, 1).findViewById(R.id.menubutton).performClick();
		// An own post's menu has two entries; entry 0 starts the update screen.
		assertEquals(2, pick(0).getAdapter().getCount());
		UpdateQuestionActivity update = Robolectric.buildActivity(UpdateQuestionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		EditText subject = (EditText) update.findViewById(R.id.question_edit_text);
		// The update form is filled from the tapped post.
		assertEquals(first, subject.getText().toString());
		subject.setText("");
		// An empty subject is refused with the same message as on the ask screen.
		shadowOf(update).clickMenuItem(R.id.action_ok);
		assertEquals("What is your question ?", subject.getError().toString());
		subject.setText(first + " edited");
		// A valid subject is sent and the screen closes once the server replies.
		shadowOf(update).clickMenuItem(R.id.action_ok);
		TestSupport.waitFor(update::isFinishing);
		assertEquals(first + " edited", onServer(me, firstId).getString("subject"));
		// The other own post is unchanged, so only the tapped post was updated.
		assertEquals(second, onServer(me, secondId).getString("subject"));
		// the update broadcast refetches the feed
		TestSupport.waitFor(() -> index(first + " edited") == 0
				&& onServer(me, firstId).getString("updationTime").equals(CymetoGlobal.askQesList.get(0).getUpdateTime()));

		// a report or a delete that cannot reach the server says so
		row(main, index(theirs)).findViewById(R.id.menubutton).performClick();
		// Entry 0 of another user's post is report.
		pick(0);
		// offline makes the confirmed request fail.
		offline(() -> { yes(); return null; });
		TestSupport.waitFor(() -> "Try again".equals(ShadowToast.getTextOfLatestToast()));
		row(main, index(second)).findViewById(R.id.menubutton).performClick();
		// Entry 1 of an own post is delete.
		pick(1);
		offline(() -> { yes(); return null; });
		TestSupport.waitFor(() -> "Unable to delet Try Again".equals(ShadowToast.getTextOfLatestToast()));

		// delete
		row(main, index(second)).findViewById(R.id.menubutton).performClick();
		// Deletes the newest own post for real.
		pick(1);
		yes();
		TestSupport.waitFor(() -> index(second) < 0);
		// One own post is left on the server.
		assertEquals(1, mine(me).length());
		// deleting a post the server no longer has
		TestSupport.post("deleteQuestion", Map.of("userId", me.userId, "questionId", firstId));
		row(main, index(first + " edited")).findViewById(R.id.menubutton).performClick();
		pick(1);
		yes();
		TestSupport.waitFor(() -> "Unable to delet Try Again".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Lists comments, adds text and image comments, edits, cheers, reports and deletes them,
	 * checking rows, counts and the server.
	 */
	@Test
	public void commentsListAddEditDeleteCheerAndReport() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Commenter"), other = TestSupport.newAccount("Replier");
		String topic = "Topic " + me.userId, topicId = TestSupport.ask(me, topic);
		for (String reply : new String[] { "Reply one", "Reply two" })
			TestSupport.post("comment", Map.of("userId", other.userId, "questionId", topicId, "comment", reply));
		// Two replies from another account exist before the feed loads.
		MainActivity main = startMain(me, topic);

		// The comment button starts CommentActivity, which is built from the recorded intent.
		row(main, index(topic)).findViewById(R.id.commentRelative).performClick();
		CymetoGlobal.imageLoader = null; // the comment screen makes the shared loader when none exists yet
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.listView_comment);
		TextView count = (TextView) comments.findViewById(R.id.textview_commentcount);
		// The comment screen shows the question as its header.
		assertEquals(topic, ((TextView) comments.findViewById(R.id.textview_question)).getText().toString());
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Both replies are listed, oldest first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Reply two", text(list.getAdapter().getView(1, null, list), R.id.comment_text));

		// a text comment (an empty one is refused)
		EditText edit = (EditText) comments.findViewById(R.id.editText_comment);
		// Sending with an empty box sets an error instead of posting.
		comments.findViewById(R.id.imageView_sendNow).performClick();
		assertEquals("Please Write something", edit.getError().toString());
		// Quotes are included to check the text reaches the server unchanged.
		edit.setText("I say \"hi\"");
		comments.findViewById(R.id.imageView_sendNow).performClick();
		TestSupport.waitFor(() -> list.getCount() == 3); // the list was told of the new row
		// The count label follows the new row.
		assertEquals("3", count.getText().toString());
		assertEquals("I say \"hi\"", commentOnServer(me, topicId, 2).getString("comment"));

		// an image comment from the gallery
		comments.findViewById(R.id.imageView_attachment).performClick();
		// The attach chooser's gallery entry starts a pick for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.gallary_upload).performClick();
		Intent pick = shadowOf(comments).getNextStartedActivityForResult().intent;
		shadowOf(comments).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.png(new File(Environment.getExternalStorageDirectory(), "reply.png")))));
		// Picking opens a preview dialog with its own comment box and send button.
		android.app.Dialog preview = ShadowDialog.getLatestDialog();
		((EditText) preview.findViewById(R.id.commentText)).setText("A picture");
		preview.findViewById(R.id.sendButton).performClick();
		// The row can appear before its image URL is filled, so both the count and a non-empty
		// image are awaited.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4 && ((CommentModal) list.getAdapter().getItem(3)).getCommentImage().length() > 0);
		assertEquals("4", count.getText().toString());
		assertEquals("A picture", commentOnServer(me, topicId, 3).getString("comment"));
		// The local row's image URL equals the one the server stored.
		assertEquals(((CommentModal) list.getAdapter().getItem(3)).getCommentImage(), commentOnServer(me, topicId, 3).getString("commentImgUrl"));

		// edit my comment, cheered first: the edited row keeps its cheer
		list.getAdapter().getView(2, null, list).findViewById(R.id.commentCheersIcon).performClick();
		// Own comment cheered on the server before it is edited.
		TestSupport.waitFor(() -> commentOnServer(me, topicId, 2).getInt("cheers") == 1);
		list.getAdapter().getView(2, null, list).findViewById(R.id.edit_comment_image).performClick();
		// Own comments have two menu entries; entry 0 opens the editor dialog.
		assertEquals(2, pick(0).getAdapter().getCount());
		android.app.Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.description_edit_text)).setText("I say bye");
		// Sends the edited text.
		editor.findViewById(R.id.postRelative).performClick();
		TestSupport.waitFor(() -> "I say bye".equals(commentOnServer(me, topicId, 2).getString("comment")));
		assertEquals("I say bye", text(list.getAdapter().getView(2, null, list), R.id.comment_text));
		// The cheer count label still reads "(1)" on the edited row.
		assertEquals("(1)", text(list.getAdapter().getView(2, null, list), R.id.cheers_count));
		// the edited image comment keeps its picture
		String picture = ((CommentModal) list.getAdapter().getItem(3)).getCommentImage();
		// Edits the image comment's text only.
		list.getAdapter().getView(3, null, list).findViewById(R.id.edit_comment_image).performClick();
		pick(0);
		editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.description_edit_text)).setText("A picture, edited");
		editor.findViewById(R.id.postRelative).performClick();
		TestSupport.waitFor(() -> "A picture, edited".equals(text(list.getAdapter().getView(3, null, list), R.id.comment_text)));
		// The picture stays visible and its URL is unchanged after the edit.
		assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.commentImage).getVisibility());
		assertEquals(picture, ((CommentModal) list.getAdapter().getItem(3)).getCommentImage());

		// cheer and uncheer someone else's comment
		list.getAdapter().getView(0, null, list).findViewById(R.id.commentCheersIcon).performClick();
		// The cheer count label changes at once; the server is awaited afterwards.
		assertEquals("(1)", text(list.getAdapter().getView(0, null, list), R.id.cheers_count));
		TestSupport.waitFor(() -> commentOnServer(me, topicId, 0).getInt("cheers") == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.commentCheersIcon).performClick();
		assertEquals("(0)", text(list.getAdapter().getView(0, null, list), R.id.cheers_count));
		TestSupport.waitFor(() -> commentOnServer(me, topicId, 0).getInt("cheers") == 0);

		// report someone else's comment: their menu has only "Report spam"
		list.getAdapter().getView(1, null, list).findViewById(R.id.edit_comment_image).performClick();
		// Another user's comment has one menu entry, report.
		assertEquals(1, pick(0).getAdapter().getCount());
		yes();
		assertEquals("This post has been reported as spam.", ShadowToast.getTextOfLatestToast());
		// a report that cannot reach the server says so
		list.getAdapter().getView(1, null, list).findViewById(R.id.edit_comment_image).performClick();
		// Report again, this time with the request failing.
		pick(0);
		offline(() -> { yes(); return null; });
		TestSupport.waitFor(() -> "Try again".equals(ShadowToast.getTextOfLatestToast()));

		// delete my text comment
		list.getAdapter().getView(2, null, list).findViewById(R.id.edit_comment_image).performClick();
		// Entry 1 of an own comment is delete.
		pick(1);
		yes();
		// Four rows become three.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		// The post's comment count in the feed list drops to 3 as well.
		assertEquals("3", CymetoGlobal.askQesList.get(index(topic)).getCommentCount());
		TestSupport.waitFor(() -> "3".equals(count.getText().toString()));
		// The server also keeps three comments.
		assertEquals(3, TestSupport.post("getCommentDetails", Map.of("userId", me.userId, "questionId", topicId))
				.getJSONArray("commentDetails").length());
	}

	/**
	 * Edits a post with a picture through the feed's own editor, then opens the picture full
	 * screen, downloads it twice, and downloads a missing picture.
	 */
	@Test
	public void fullScreenImageShowsAndDownloads() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Viewer");
		String subject = "Picture post " + me.userId, id = TestSupport.ask(me, subject);
		// A generated 60x40 PNG, uploaded as the post's picture; its bytes are compared with the
		// downloaded file.
		byte[] picture = TestSupport.png(60, 40);
		String url = TestSupport.upload(me, id, picture);
		MainActivity main = startMain(me, subject);

		// the post edited in the feed's own editor keeps its picture
		row(main, index(subject)).findViewById(R.id.menubutton).performClick();
		// The row menu only prepares the adapter; its dialog is closed and the editor opened
		// directly.
		ShadowDialog.getLatestDialog().dismiss();
		((FeedsListAdapter) ((HeaderViewListAdapter) ((ListView) main.findViewById(R.id.mainQuestionListView)).getAdapter()).getWrappedAdapter()).askQuestionDialog();
		android.app.Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.description_edit_text)).setText("Now described");
		editor.findViewById(R.id.postRelative).performClick();
		TestSupport.waitFor(() -> "Now described".equals(CymetoGlobal.askQesList.get(index(subject)).getDescription()));
		// Editing the description keeps the post's picture URL.
		assertEquals(url, CymetoGlobal.askQesList.get(index(subject)).getPostImg());

		// Tapping the picture starts ImageDisplay with the image URL as an extra.
		row(main, index(subject)).findViewById(R.id.postImage).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(url, open.getStringExtra("imageUrl"));
		ImageDisplay display = Robolectric.buildActivity(ImageDisplay.class, open).setup().get();
		ImageView image = (ImageView) display.findViewById(R.id.imageView1);
		// The picture loads asynchronously.
		TestSupport.waitFor(() -> image.getDrawable() != null);

		// The download menu item saves the file and then starts a view of it.
		shadowOf(display).clickMenuItem(R.id.action_download);
		// waitFor returns the first non-null value, here the started view intent.
		Intent view = TestSupport.waitFor(() -> shadowOf(display).getNextStartedActivity());
		// Saved under DCIM/Cymeto with the URL's part after IMAGE_URL as its file name.
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Cymeto/" + url.substring(CymetoGlobal.IMAGE_URL.length()));
		assertEquals(Uri.fromFile(saved), view.getData());
		// The saved file has the uploaded bytes.
		assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
		// a second download finds the file there
		shadowOf(display).clickMenuItem(R.id.action_download);
		// A second download finds the file already there.
		TestSupport.waitFor(() -> "Already Exist".equals(ShadowToast.getTextOfLatestToast()));
		// a download that fails leaves no file behind, so a later one tries again
		String missing = "missing" + me.userId + ".png";
		// Points at a file name never uploaded.
		ImageDisplay broken = Robolectric.buildActivity(ImageDisplay.class, new Intent().putExtra("imageUrl", CymetoGlobal.IMAGE_URL + missing)).setup().get();
		shadowOf(broken).clickMenuItem(R.id.action_download);
		// A view intent for the missing name is still started, so its arrival marks the end of the
		// attempt.
		TestSupport.waitFor(() -> { Intent shown = shadowOf(broken).getNextStartedActivity(); return shown != null && shown.getData().toString().endsWith(missing); });
		// No partial file is left for the missing image.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Cymeto/" + missing).exists());
	}

	/**
	 * Checks that a failed comment load shows the error, that an edited comment keeps its date,
	 * and what follows a failed camera comment.
	 */
	@Test
	public void commentEditKeepsDateAndFailedRequestsSaySo() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Retrier");
		String topic = "Retry topic " + me.userId, topicId = TestSupport.ask(me, topic);
		// One own comment, so it is row 0 on the comment screen.
		TestSupport.post("comment", Map.of("userId", me.userId, "questionId", topicId, "comment", "Dated"));
		MainActivity main = startMain(me, topic);
		row(main, index(topic)).findViewById(R.id.commentRelative).performClick();
		// The same intent builds two comment screens, one while offline.
		Intent open = shadowOf(main).getNextStartedActivity();

		// the comments fail to load: the spinner goes and the message shows
		CommentActivity failed = offline(() -> Robolectric.buildActivity(CommentActivity.class, open).setup().get());
		// Loading fails while offline; the spinner is hidden and the error message shown.
		TestSupport.waitFor(() -> failed.findViewById(R.id.progressBar_message).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.errorMessage).getVisibility());

		// my comment, edited, keeps its date
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.listView_comment);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The date before editing is compared with the date after.
		String date = text(list.getAdapter().getView(0, null, list), R.id.post_date);
		list.getAdapter().getView(0, null, list).findViewById(R.id.edit_comment_image).performClick();
		pick(0);
		android.app.Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.description_edit_text)).setText("Dated, edited");
		editor.findViewById(R.id.postRelative).performClick();
		TestSupport.waitFor(() -> "Dated, edited".equals(text(list.getAdapter().getView(0, null, list), R.id.comment_text)));
		// Editing keeps the original date.
		assertEquals(date, text(list.getAdapter().getView(0, null, list), R.id.post_date));

		// an upright camera photo stays upright; its comment fails to go out, and the next text
		// comment goes out without the picture
		comments.findViewById(R.id.imageView_attachment).performClick();
		// The camera entry of the attach chooser starts a capture for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_upload).performClick();
		Intent camera = shadowOf(comments).getNextStartedActivityForResult().intent;
		// The photo is written at a file in external storage named after the user id, where the
		// comment screen is expected to read it.
		TestSupport.png(new File(Environment.getExternalStorageDirectory(), me.userId + ".png")); // 40 x 30
		// No result data; the screen reads the file itself.
		shadowOf(comments).receiveResult(camera, Activity.RESULT_OK, null);
		android.app.Dialog preview = ShadowDialog.getLatestDialog();
		android.graphics.Bitmap photo = ((android.graphics.drawable.BitmapDrawable) ((ImageView) preview.findViewById(R.id.commentUploadImage)).getDrawable()).getBitmap();
		// 40 wide and 30 high stays wider than high, so the photo was not rotated.
		assertTrue(photo.getWidth() > photo.getHeight());
		// The picture comment is sent while offline and fails.
		offline(() -> preview.findViewById(R.id.sendButton).performClick());
		TestSupport.waitFor(() -> comments.findViewById(R.id.progressBar_message).getVisibility() == View.GONE);
		// The failure shows the error message and hides the spinner.
		assertEquals(View.VISIBLE, comments.findViewById(R.id.errorMessage).getVisibility());
		EditText edit = (EditText) comments.findViewById(R.id.editText_comment);
		for (String plain : new String[] { "Plain one", "Plain two" }) { // the second waits out any upload the first started
			edit.setText(plain);
			comments.findViewById(R.id.imageView_sendNow).performClick();
			// Each plain comment is done once it is the last row.
			TestSupport.waitFor(() -> plain.equals(((CommentModal) list.getAdapter().getItem(list.getCount() - 1)).getComment()));
		}
		// Comment 1 is "Plain one", stored with an empty image URL, so the failed picture was not
		// attached to it.
		assertEquals("", commentOnServer(me, topicId, 1).getString("commentImgUrl"));
	}

	/**
	 * Rebuilds the view of each home page type and checks that there is one receiver, no duplicate
	 * posts, a handled refused reload, and a profile without skills.
	 */
	@Test
	public void homePagesRebuiltOrRefusedKeepOneFeedOneReceiverAndTheProfile() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Rebuilt Home");
		String subject = "Rebuilt " + me.userId;
		TestSupport.ask(me, subject);
		MainActivity main = startMain(me, subject);
		// Fragments of MainActivity, used to swap and rebuild pages.
		FragmentManager pages = main.getSupportFragmentManager();
		// A profile reply with no skills key: its mobile number should become the first contact
		// and its one job the first work entry.
		String reply = "{status:'0',NAME:'Rebuilt Home',MOBNO:'5551234',LONGITUDE:'',LATITUDE:'',CITY:'Pune',COUNTRY:'India',"
				+ "SIGNUP_SOURCE:'1',POINT:'0',IMAGE_URL:'',workhistory:[{company:'Acme',jobId:'1',startDate:'2010',endDate:'',designation:'Welding skills coach'}]}";
		// The page MainActivity put in the content frame first, then a new HomeFragment.
		for (Fragment page : new Fragment[] { pages.findFragmentById(R.id.main_activity_content_frame), new HomeFragment() }) {
			// Only the new fragment needs to replace the frame; the first page is already added.
			if (!page.isAdded())
				pages.beginTransaction().replace(R.id.main_activity_content_frame, page).commitNow();
			// the view is built again (as on return from the back stack)
			pages.beginTransaction().detach(page).commitNow();
			// Attaching again builds the view anew.
			pages.beginTransaction().attach(page).commitNow();
			// Runs queued background work so the feed reload completes.
			AboutMeTest.drainTasks();
			// Rebuilding the view must leave exactly one receiver for the update broadcast.
			assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(HomeFragment1.UPDATE_QUESTION)).size());
			assertTrue(CymetoGlobal.askQesList.size() > 0);
			// A rebuilt view must not append a second copy of the feed.
			assertEquals(CymetoGlobal.askQesList.size(), CymetoGlobal.askQesList.stream().map(q -> q.getQid()).distinct().count());

			// a reload the server refuses empties the list, and the list is told
			StoredValue.setMyStringPref(context, StoredValue.USERID, "987654321");
			// The update broadcast makes the page reload the feed.
			main.sendBroadcast(new Intent(HomeFragment1.UPDATE_QUESTION));
			AboutMeTest.idle();
			AboutMeTest.drainTasks();
			// The real user id is restored before the profile check.
			StoredValue.setMyStringPref(context, StoredValue.USERID, me.userId);
			ListView list = (ListView) page.getView().findViewById(R.id.mainQuestionListView);
			// The refusal shows the error message.
			assertEquals(View.VISIBLE, page.getView().findViewById(R.id.errorMessage).getVisibility());
			// The list holds only header and footer views, so the posts were cleared and the list
			// was told.
			assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());

			// a profile without skills whose job title holds the word
			if (page instanceof HomeFragment)
				((HomeFragment) page).handle_getProfile(reply);
			else
				((HomeFragment1) page).handle_getProfile(reply);
			// The job is kept although the reply has no skills.
			assertEquals("Acme", CymetoGlobal.workArray.get(0).getComapnyName());
			// The reply's mobile number is the first contact.
			assertEquals("5551234", CymetoGlobal.contactArray.get(0).getMainContain());
		}
	}

	/**
	 * Checks that a plain HomeFragment loads its next page at the end of the list and keeps its
	 * ask dialog open on a blank question.
	 */
	@Test
	public void plainHomePageLoadsMoreAtTheEndAndKeepsARefusedQuestionOpen() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Plain Home");
		for (int i = 0; i < 11; i++)
			TestSupport.ask(me, "Plain post " + me.userId + "-" + i);
		// Post 10 is the newest, so it is on the first page.
		MainActivity main = startMain(me, "Plain post " + me.userId + "-10");
		HomeFragment page = new HomeFragment();
		// commitNow attaches the page before its view is read.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, page).commitNow();
		AboutMeTest.drainTasks();
		ListView list = (ListView) page.getView().findViewById(R.id.mainQuestionListView);
		// Ten scrolls of 300 px reach the end of the first page.
		for (int i = 0; i < 10; i++)
			list.scrollListBy(300);
		TestSupport.waitFor(() -> CymetoGlobal.askQesList.size() > 10); // the next page
		// The second page repeats no post.
		assertEquals(CymetoGlobal.askQesList.size(), CymetoGlobal.askQesList.stream().map(q -> q.getQid()).distinct().count());

		// Opens the page's ask dialog directly.
		page.askQuestionDialog();
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		// Posting with an empty question is refused.
		ask.findViewById(R.id.postRelative).performClick();
		// The dialog stays open with the error on the question field.
		assertTrue(ask.isShowing());
		assertEquals("What is your question ?", ((EditText) ask.findViewById(R.id.question_edit_text)).getError().toString());
	}

	// ----- helpers -----

	/** Holds a finger on the view past the long-press time, then lifts it. */
	static void longPress(View view) {
		// Uses one down time for both events so they form one gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advances the main looper past the long-press and tap timeouts plus 100 ms, so the
		// long-press callback runs before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the handlers the release posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signs in, builds MainActivity through every lifecycle step, and returns once the given
	 * subject is in the feed list.
	 */
	MainActivity startMain(TestSupport.Account me, String shown) throws Exception {
		// Signing in first means MainActivity starts with the stored user.
		TestSupport.signIn(me);
		// Kept in the home field so a test can pause and restart the activity.
		home = Robolectric.buildActivity(MainActivity.class).setup();
		// The subject appearing in the global list means the first page has loaded.
		TestSupport.waitFor(() -> index(shown) >= 0);
		return home.get();
	}

	/** A feed row bound by the app's adapter for the post at this position. */
	static View row(MainActivity main, int position) {
		// The list's adapter is a HeaderViewListAdapter that wraps the app's adapter.
		ListView list = (ListView) main.findViewById(R.id.mainQuestionListView);
		// With no view to reuse, the wrapped adapter binds a new row for any position, even off
		// screen, so clicks on it run the adapter's own listeners.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** Picks an entry of the menu dialog a row opened; returns its list. */
	static ListView pick(int entry) {
		// The menu list inside the most recent dialog.
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Position and id are both the entry index; no row view is passed.
		menu.performItemClick(null, entry, entry);
		return menu;
	}

	/** Answers Yes to the confirmation a menu entry asked. */
	static void yes() {
		// Clicks the positive button of the most recent alert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches the owner's posts on the server for the question id and returns null when none
	 * matches.
	 */
	static JSONObject onServer(TestSupport.Account owner, String questionId) throws Exception {
		JSONArray posts = mine(owner);
		for (int i = 0; i < posts.length(); i++)
			if (posts.getJSONObject(i).getString("questionId").equals(questionId))
				return posts.getJSONObject(i);
		return null;
	}

	/**
	 * The index counts comments in the order the server returns them, which the tests pair with
	 * the comment list's rows.
	 */
	static JSONObject commentOnServer(TestSupport.Account a, String questionId, int index) throws Exception {
		return TestSupport.post("getCommentDetails", Map.of("userId", a.userId, "questionId", questionId))
				.getJSONArray("commentDetails").getJSONObject(index);
	}

	/** The user's own posts as the server keeps them, newest first. */
	static JSONArray mine(TestSupport.Account a) throws Exception {
		// Asks the server for the user's own posts with myQuestion "Y" and isUserId "N".
		return TestSupport.post("getQuestionDetails", Map.of("userId", a.userId, "isUserId", "N", "myQuestion", "Y"))
				.getJSONArray("questionDetails");
	}

	/**
	 * Returns the first post in the shared list with this subject, or -1; subjects carry the user
	 * id, so they differ between tests.
	 */
	static int index(String subject) {
		for (int i = 0; i < CymetoGlobal.askQesList.size(); i++)
			if (subject.equals(CymetoGlobal.askQesList.get(i).getSubject()))
				return i;
		return -1;
	}

	/** The row the list shows for the post at this position, if on screen. */
	static View shown(ListView list, int position) {
		// Turns a data position into a child index: headers are added and the first visible
		// position is subtracted; e.g. with one header and the top in view, position 0 is child 1.
		// Out of range gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		// Null when the row is not on screen, so waitFor can keep polling.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

}
