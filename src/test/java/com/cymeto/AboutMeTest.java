/*
 * Robolectric tests that drive the About me screens, the profile editors as activities and as
 * fragments inside MainActivity, the recent activity lists, the user's posts and replies, and the
 * points page, checking both what is shown and what the service reached through TestSupport.post
 * has stored. State shared between tests lives in CymetoGlobal's static lists and the StoredValue
 * preferences, so reset clears them and signs in a fresh account first. Most tests seed data with
 * post, run loadProfile so the home screen's profile load has finished, then open screens with
 * aboutMe and tab and read them back through texts. Replies arrive asynchronously, so results are
 * awaited with waitFor, idle or drainTasks rather than read straight after a click.
 */
package com.cymeto;

import static com.cymeto.TestSupport.post;
import static com.cymeto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeto.aboutme.AboutMe;
import com.cymeto.aboutme.AboutMeActivity;
import com.cymeto.aboutme.AddUpdateContact;
import com.cymeto.aboutme.AddUpdateEducation;
import com.cymeto.aboutme.AddUpdateSkillExpertise;
import com.cymeto.aboutme.AddUpdateWork;
import com.cymeto.aboutme.MyAnswerFragment;
import com.cymeto.aboutme.MyQuestionFragment;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.home.AddUpdateContactActivity;
import com.cymeto.home.AddUpdateEducationActivity;
import com.cymeto.home.AddUpdateSkillsActivity;
import com.cymeto.home.AddUpdateWorkActivity;
import com.cymeto.home.AskQuestionModal;
import com.cymeto.home.CommentActivity;
import com.cymeto.home.PointFragment;
import com.cymeto.main.MainActivity;
import com.cymeto.main.R;
import com.cymeto.network.SearchProfileDisplay;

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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;


@RunWith(RobolectricTestRunner.class)
public class AboutMeTest {

	Application app;
	/**
	 * A new account per test, so rows left on the service by one test never show in another.
	 */
	TestSupport.Account me;

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so no activity built later can see the previous test's
		// preferences.
		StoredValue.getPrefs(app).edit().clear().commit();
		CymetoGlobal.educationArray.clear();
		CymetoGlobal.workArray.clear();
		CymetoGlobal.skillsArray.clear();
		CymetoGlobal.askQesList.clear();
		// A null skillList and an empty skillListString leave the skill editors without a
		// catalogue, so they must fetch it.
		CymetoGlobal.skillList = null;
		CymetoGlobal.skillListString.clear();
		me = TestSupport.newAccount("Asha Rao");
		TestSupport.signIn(me);
	}

	@Test
	public void aboutMeTabsShowTheStoredProfile() throws Exception {
		// Seeds the service directly with two educations, two jobs, skills by id 1 and 2, and
		// contact details; loadProfile then pulls them into the app.
		post("educationInsert", Map.of("userid", me.userId, "school", "MIT", "specification", "Physics", "startYear", "2005", "endYear", "2009"));
		post("educationInsert", Map.of("userid", me.userId, "school", "IIT", "specification", "Maths", "startYear", "2001", "endYear", "2005"));
		post("jobInsert", Map.of("userId", me.userId, "designation", "Engineer", "company", "Acme", "startDate", "2010", "endDate", ""));
		post("jobInsert", Map.of("userId", me.userId, "designation", "Lead", "company", "Initech", "startDate", "2012", "endDate", "2015"));
		post("skill", Map.of("userId", me.userId, "skills", "1", "extraSkills", ""));
		post("skill", Map.of("userId", me.userId, "skills", "2", "extraSkills", ""));
		post("updateProfile", Map.of("userId", me.userId, "mobno", "5551234", "city", "Nagpur", "country", "India"));
		loadProfile();

		AboutMeActivity about = aboutMe();
		// textView1 shows the name the account was created with.
		assertEquals("Asha Rao", ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		ViewGroup strip = (ViewGroup) ((ViewGroup) about.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(List.of("SKILLSET", "WORK", "EDUCATION", "CONTACT", "ACTIVITIES"), texts(strip));
		// Each tab lists its heading first, then rows in seeding order; skill ids 1 and 2 display
		// as Java and Android, and a job with an empty end date as Present.
		assertEquals(List.of("Skills", "Java", "Android"), texts(tab(about, 0)));
		assertEquals(List.of("Work experience", "Engineer at Acme", "2010 - Present", "Lead at Initech", "2012 - 2015"), texts(tab(about, 1)));
		assertEquals(List.of("Education", "Physics", "MIT (2005 - 2009)", "Maths", "IIT (2001 - 2005)"), texts(tab(about, 2)));
		assertEquals(List.of("Contact", "Mobile", "5551234", "Email", me.email, "City", "Nagpur"), texts(tab(about, 3)));
		View recent = tab(about, 4);
		// The activities tab loads on its own after it opens, so the placeholder is polled for
		// rather than read at once.
		waitFor(() -> texts(recent).contains("No Mentor Feeds Available"));
	}

	@Test
	public void educationIsAddedUpdatedAndDeleted() throws Exception {
		loadProfile();
		AboutMeActivity about = aboutMe();
		View page = tab(about, 2);
		page.findViewById(R.id.edit_education_info).performClick();
		AddUpdateEducationActivity edit = start(AddUpdateEducationActivity.class, about);
		EditText school = edit.findViewById(R.id.collegeNameEdit), stream = edit.findViewById(R.id.streamEdit);
		EditText from = edit.findViewById(R.id.startYear), to = edit.findViewById(R.id.passingYear);
		View add = edit.findViewById(R.id.AddEducation);

		// Validation stops at the first empty field, in order institute name then joining year;
		// filling the name clears its error.
		add.performClick();
		assertEquals("Please Enter Institute Name", String.valueOf(school.getError()));
		school.setText("MIT");
		add.performClick();
		assertEquals("Joining year", String.valueOf(from.getError()));
		assertEquals(null, school.getError());

		stream.setText("Physics");
		pick(from, "2005");
		pick(to, "2009");
		add.performClick();
		// A successful add both grows educationArray and empties the form, so waiting on both
		// makes sure the reply was handled.
		waitFor(() -> CymetoGlobal.educationArray.size() == 1 && school.getText().length() == 0);
		school.setText("IIT");
		stream.setText("Maths");
		pick(from, "2001");
		pick(to, "2005");
		add.performClick();
		waitFor(() -> CymetoGlobal.educationArray.size() == 2 && school.getText().length() == 0);
		LinearLayout rows = edit.findViewById(R.id.EducationLinear);
		// The editor lists the newest addition first: IIT, added second, comes before MIT.
		assertEquals(List.of("Maths", "IIT (2001 - 2005)", "Physics", "MIT (2005 - 2009)"), texts(rows));

		// Tapping a row loads it into the form and turns the button into Update; saving turns it
		// back to Add.
		rows.getChildAt(0).performClick();
		assertEquals("IIT", school.getText().toString());
		assertEquals("Update", ((Button) add).getText().toString());
		stream.setText("Mathematics");
		pick(to, "2004");
		add.performClick();
		waitFor(() -> ((Button) add).getText().equals("Add") && school.getText().length() == 0);
		// After the update the rows are Mathematics/IIT then Physics/MIT, so child 1 is the MIT
		// row deleted here.
		rows.getChildAt(1).findViewById(R.id.trashImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> CymetoGlobal.educationArray.size() == 1);
		List<String> shown = List.of("Mathematics", "IIT (2001 - 2004)");
		assertEquals(shown, texts(rows));

		// Back closes the editor; the page view fetched before the editor opened must now show the
		// same rows.
		edit.onBackPressed();
		idle();
		assertEquals(shown, texts(page.findViewById(R.id.EducationLinear)));
		// The service must hold just the edited row, and a fresh load must display it the same
		// way.
		JSONArray kept = profile().getJSONArray("educations");
		assertEquals(1, kept.length());
		assertEquals("Mathematics", kept.getJSONObject(0).getString("specification"));
		loadProfile();
		assertEquals(shown, texts(tab(aboutMe(), 2).findViewById(R.id.EducationLinear)));
	}

	@Test
	public void jobIsAddedUpdatedAndDeleted() throws Exception {
		loadProfile();
		AboutMeActivity about = aboutMe();
		View page = tab(about, 1);
		page.findViewById(R.id.work_info_edit).performClick();
		AddUpdateWorkActivity edit = start(AddUpdateWorkActivity.class, about);
		EditText company = edit.findViewById(R.id.companyNameEdit), title = edit.findViewById(R.id.TitleEdit);
		EditText fromYear = edit.findViewById(R.id.startYearEdit), toYear = edit.findViewById(R.id.endYearEdit);
		Button add = edit.findViewById(R.id.AddWork);

		// Validation order here is company, designation, join date, one error per press.
		add.performClick();
		assertEquals("Please Enter Comany Name", String.valueOf(company.getError()));
		company.setText("Acme");
		add.performClick();
		assertEquals("Please enter designation", String.valueOf(title.getError()));
		title.setText("Engineer");
		add.performClick();
		assertEquals("Please enter join date", String.valueOf(fromYear.getError()));

		pick(edit.findViewById(R.id.startMonthEdit), "Jan");
		pick(fromYear, "2010");
		CheckBox current = edit.findViewById(R.id.currentWorkcheckBox);
		// Ticking current work hides the end date and saves the job with no end, shown as Present.
		current.performClick();
		assertEquals(View.GONE, edit.findViewById(R.id.endDateLinear).getVisibility());
		add.performClick();
		waitFor(() -> CymetoGlobal.workArray.size() == 1 && company.getText().length() == 0);
		// Unticked again so the second job gets an end year.
		current.performClick();
		company.setText("Initech");
		title.setText("Lead");
		pick(fromYear, "2012");
		pick(toYear, "2015");
		add.performClick();
		waitFor(() -> CymetoGlobal.workArray.size() == 2 && company.getText().length() == 0);
		LinearLayout rows = edit.findViewById(R.id.WorkLinear);
		assertEquals(List.of("Lead at Initech", "2012 - 2015", "Engineer at Acme", "2010 - Present"), texts(rows));

		// Row 1 is Acme, newest first, and opening it restores the Jan start month chosen earlier.
		rows.getChildAt(1).performClick();
		assertEquals("Jan", ((EditText) edit.findViewById(R.id.startMonthEdit)).getText().toString());
		title.setText("Architect");
		add.performClick();
		waitFor(() -> add.getText().equals("Add") && company.getText().length() == 0);
		rows.getChildAt(0).findViewById(R.id.trashImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> CymetoGlobal.workArray.size() == 1);
		assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
		List<String> shown = List.of("Architect at Acme", "2010 - Present");
		assertEquals(shown, texts(rows));

		edit.onBackPressed();
		idle();
		assertEquals(shown, texts(page.findViewById(R.id.WorkLinear)));
		JSONArray kept = profile().getJSONArray("workhistory");
		assertEquals(1, kept.length());
		assertEquals("Architect", kept.getJSONObject(0).getString("designation"));
		loadProfile();
		assertEquals(shown, texts(tab(aboutMe(), 1).findViewById(R.id.WorkLinear)));
	}

	@Test
	public void skillsComeFromTheCatalogueOrANewNameAndAreDeleted() throws Exception {
		loadProfile();
		AboutMeActivity about = aboutMe();
		View page = tab(about, 0);
		page.findViewById(R.id.skill_info_edit).performClick();
		AddUpdateSkillsActivity edit = start(AddUpdateSkillsActivity.class, about);
		// The editor fetches the catalogue when it starts; adding waits until Java is in it.
		waitFor(() -> CymetoGlobal.skillListString.contains("Java"));
		TextView name = edit.findViewById(R.id.autoCompleteTextView1);
		View add = edit.findViewById(R.id.searchSkill);
		// nanoTime makes this name new to the catalogue on every run.
		String own = "Kite Surfing " + System.nanoTime();

		name.setText("Java");
		// A catalogue skill is saved and appears in skillsArray once the reply arrives.
		add.performClick();
		waitFor(() -> CymetoGlobal.skillsArray.size() == 1);
		name.setText(own);
		add.performClick();
		waitFor(() -> CymetoGlobal.skillsArray.size() == 2);
		// A name not in the catalogue is added to skillListString once saved.
		assertTrue(CymetoGlobal.skillListString.contains(own));
		// The duplicate check answers at once, before any wait: a toast and a cleared field.
		name.setText("Java");
		add.performClick();
		assertEquals("Skill Already exist", ShadowToast.getTextOfLatestToast());
		assertEquals("", name.getText().toString());
		// idle lets the list redraw before its rows are read.
		idle();
		ListView list = edit.findViewById(R.id.skillList);
		// Newest first again, so child 1 is the Java row deleted below.
		assertEquals(List.of(own, "Java"), texts(list));

		list.getChildAt(1).findViewById(R.id.skillCancelImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> CymetoGlobal.skillsArray.size() == 1);
		edit.onBackPressed();
		idle();
		// Only the custom skill remains, on the page, on the service and after a reload.
		assertEquals(List.of("Skills", own), texts(page));
		JSONArray kept = profile().getJSONArray("skill");
		assertEquals(1, kept.length());
		assertEquals(own, kept.getJSONObject(0).getString("skillName"));
		loadProfile();
		assertEquals(List.of("Skills", own), texts(tab(aboutMe(), 0)));
	}

	@Test
	public void workEditorsSaveTheOpenRowAsCurrentWorkAfterADeclinedDelete() throws Exception {
		post("jobInsert", Map.of("userId", me.userId, "designation", "Engineer", "company", "Acme", "startDate", "2010", "endDate", "2014"));
		post("jobInsert", Map.of("userId", me.userId, "designation", "Lead", "company", "Initech", "startDate", "2012", "endDate", "2015"));
		MainActivity main = loadProfile();
		// The editor activity lists rows in stored order, Acme then Initech; its content view is
		// used so both editors are driven through the same helpers.
		View home = Robolectric.buildActivity(AddUpdateWorkActivity.class).setup().get().findViewById(android.R.id.content);
		// Editing Initech while declining to delete Acme must leave Initech as the row the save
		// updates.
		declineDelete(home.findViewById(R.id.WorkLinear), 1, 0);
		((EditText) home.findViewById(R.id.TitleEdit)).setText("Architect");
		home.findViewById(R.id.currentWorkcheckBox).performClick();
		save(home.findViewById(R.id.AddWork));
		// Only Initech changed: a new title, and Present because current work was ticked.
		assertEquals(List.of("Engineer at Acme", "2010 - 2014", "Architect at Initech", "2012 - Present"), texts(home.findViewById(R.id.WorkLinear)));

		View page = show(main, new AddUpdateWork());
		// The same check in the fragment editor with roles swapped: edit Acme, decline deleting
		// Initech.
		declineDelete(page.findViewById(R.id.WorkLinear), 0, 1);
		((EditText) page.findViewById(R.id.TitleEdit)).setText("Director");
		pick(page.findViewById(R.id.startMonthEdit), "Jan");
		page.findViewById(R.id.currentWorkcheckBox).performClick();
		save(page.findViewById(R.id.AddWork));
		assertEquals(List.of("Director at Acme", "2010 - Present", "Architect at Initech", "2012 - Present"), texts(page.findViewById(R.id.WorkLinear)));
		JSONArray kept = profile().getJSONArray("workhistory");
		List<String> stored = new ArrayList<>();
		for (int i = 0; i < kept.length(); i++)
			for (String key : List.of("designation", "startDate", "endDate"))
				stored.add(kept.getJSONObject(i).getString(key));
		// Stored start dates join year and month as 2010-Jan when a month was picked and stay 2012
		// when not; current work stores an empty end date.
		assertEquals(List.of("Director", "2010-Jan", "", "Architect", "2012", ""), stored);
	}

	@Test
	public void educationEditorsKeepTheirRowsAndTheRowBeingEdited() throws Exception {
		post("educationInsert", Map.of("userid", me.userId, "school", "MIT", "specification", "Physics", "startYear", "2005", "endYear", "2009"));
		post("educationInsert", Map.of("userid", me.userId, "school", "IIT", "specification", "Maths", "startYear", "2001", "endYear", "2005"));
		post("educationInsert", Map.of("userid", me.userId, "school", "NIT", "specification", "Chemistry", "startYear", "1998", "endYear", "2001"));
		MainActivity main = loadProfile();
		View home = Robolectric.buildActivity(AddUpdateEducationActivity.class).setup().get().findViewById(android.R.id.content);
		ViewGroup rows = home.findViewById(R.id.EducationLinear);
		// Edit IIT, decline deleting MIT, then save the new specification into IIT's row.
		declineDelete(rows, 1, 0);
		((EditText) home.findViewById(R.id.streamEdit)).setText("Mathematics");
		save(home.findViewById(R.id.AddEducation));
		// The service keeps its order, so only the middle entry differs.
		assertEquals(List.of("Physics", "Mathematics", "Chemistry"), specifications());
		// With NIT open for editing, confirming the delete of MIT must still leave the button on
		// Add.
		rows.getChildAt(2).performClick();
		rows.getChildAt(0).findViewById(R.id.trashImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> CymetoGlobal.educationArray.size() == 2);
		assertEquals("Add", ((Button) home.findViewById(R.id.AddEducation)).getText().toString());

		View page = show(main, new AddUpdateEducation());
		ViewGroup shownRows = page.findViewById(R.id.EducationLinear);
		// Rows are now Mathematics and Chemistry; edit Chemistry after declining to delete
		// Mathematics.
		declineDelete(shownRows, 1, 0);
		((EditText) page.findViewById(R.id.streamEdit)).setText("Organic Chemistry");
		save(page.findViewById(R.id.AddEducation));
		assertEquals(List.of("Mathematics", "Organic Chemistry"), specifications());
		List<String> shown = texts(shownRows);
		// Deletes the first stored education on the service directly, so the editor's next update
		// and delete of that row are refused.
		post("educationDelete", Map.of("userid", me.userId, "educationId", CymetoGlobal.educationArray.get(0).getEduId()));
		shownRows.getChildAt(0).performClick();
		page.findViewById(R.id.AddEducation).performClick();
		waitFor(() -> "Unable to update.Please try again".equals(ShadowToast.getTextOfLatestToast()));
		// A refused update or delete must leave the displayed rows as they were.
		assertEquals(shown, texts(shownRows));
		shownRows.getChildAt(0).findViewById(R.id.trashImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Unable to delete.Please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown, texts(shownRows));
	}

	@Test
	public void skillEditorsFetchTheCatalogueAgainAndSendOnlyTheChosenSkill() throws Exception {
		MainActivity main = loadProfile();
		drainTasks();
		// The first skill editor is built and drained inside TestSupport.offline; the one built
		// afterwards must still fetch the catalogue.
		TestSupport.offline(() -> {
			Robolectric.buildActivity(AddUpdateSkillsActivity.class).setup();
			drainTasks();
			return null;
		});
		Robolectric.buildActivity(AddUpdateSkillsActivity.class).setup();
		waitFor(() -> CymetoGlobal.skillListString.contains("Java"));

		// Clearing the catalogue makes the fragment editor repeat the same check.
		CymetoGlobal.skillList = null;
		CymetoGlobal.skillListString.clear();
		TestSupport.offline(() -> {
			show(main, new AddUpdateSkillExpertise());
			drainTasks();
			return null;
		});
		View page = show(main, new AddUpdateSkillExpertise());
		waitFor(() -> CymetoGlobal.skillListString.contains("Java"));
		TextView name = page.findViewById(R.id.autoCompleteTextView1);
		name.setText("Java");
		page.findViewById(R.id.searchSkill).performClick();
		waitFor(() -> CymetoGlobal.skillsArray.size() == 1);
		idle();
		((ListView) page.findViewById(R.id.skillList)).getChildAt(0).findViewById(R.id.skillCancelImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> CymetoGlobal.skillsArray.isEmpty());
		// After Java was added and deleted, adding a new name must leave exactly one skill stored,
		// the new one.
		name.setText("Kite Surfing " + System.nanoTime());
		page.findViewById(R.id.searchSkill).performClick();
		waitFor(() -> CymetoGlobal.skillsArray.size() == 1);
		assertEquals(1, profile().getJSONArray("skill").length());
	}

	@Test
	public void editorsClosedBeforeTheReplyOpenNoDialog() throws Exception {
		MainActivity main = loadProfile();
		drainTasks();
		// pd is nulled so any progress dialog made from here on can be detected.
		CymetoGlobal.pd = null;
		CountDownLatch reply = new CountDownLatch(1);
		// This task holds the serial executor, so AsyncTasks queued on it by the editors below
		// wait behind it and no reply arrives while those editors are open.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				reply.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			// Each editor is closed or removed right after starting its request.
			Robolectric.buildActivity(AddUpdateSkillsActivity.class).setup().pause().stop().destroy();
			ActivityController<AddUpdateEducationActivity> education = Robolectric.buildActivity(AddUpdateEducationActivity.class).setup();
			((EditText) education.get().findViewById(R.id.collegeNameEdit)).setText("MIT");
			((EditText) education.get().findViewById(R.id.startYear)).setText("2005");
			// Starts a save so a request is queued before the editor closes.
			education.get().findViewById(R.id.AddEducation).performClick();
			education.pause().stop().destroy();
			Fragment contact = new AddUpdateContact();
			// The contact fragment's update is pressed, then the fragment is removed at once.
			show(main, contact).findViewById(R.id.update_profile_btn).performClick();
			main.getSupportFragmentManager().beginTransaction().remove(contact).commitNow();
			// Runs main-thread work due within twice pddelay milliseconds; pd must then still be
			// null, so no closed editor opened a progress dialog.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CymetoGlobal.pddelay * 2));
			assertEquals(null, CymetoGlobal.pd);
		} finally {
			// Releases the executor even when an assertion fails, so later tasks can run;
			// drainTasks then lets the held tasks finish.
			reply.countDown();
		}
		drainTasks();
	}

	@Test
	public void contactIsUpdatedFromAboutMeAndFromSettings() throws Exception {
		loadProfile();
		AboutMeActivity about = aboutMe();
		View page = tab(about, 3);
		page.findViewById(R.id.edit_contact_info).performClick();
		AddUpdateContactActivity edit = start(AddUpdateContactActivity.class, about);
		EditText name = edit.findViewById(R.id.update_name);
		// The editor opens filled with the account's name and city.
		assertEquals("Asha Rao", name.getText().toString());
		assertEquals("Pune", ((EditText) edit.findViewById(R.id.update_city)).getText().toString());
		name.setText("");
		edit.findViewById(R.id.update_profile_btn).performClick();
		assertEquals("Please Enter Name", String.valueOf(name.getError()));
		// Quotes in the name must reach the service unchanged, as the profile check below
		// confirms.
		name.setText("Ravi \"S\" Kulkarni");
		((EditText) edit.findViewById(R.id.update_mobile)).setText("5550001");
		((EditText) edit.findViewById(R.id.update_city)).setText("Nashik");
		edit.findViewById(R.id.update_profile_btn).performClick();
		// A successful save finishes the editor, and the About me page shown before updates
		// itself.
		waitFor(() -> edit.isFinishing());
		assertEquals("Successfully update", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(List.of("Contact", "Mobile", "5550001", "Email", me.email, "City", "Nashik"), texts(page));
		assertEquals("5550001", profile().getString("MOBNO"));
		assertEquals("Ravi \"S\" Kulkarni", profile().getString("NAME"));

		MainActivity main = loadProfile();
		assertEquals(List.of("Contact", "Mobile", "5550001", "Email", me.email, "City", "Nashik"), texts(tab(aboutMe(), 3)));
		// Second route: the settings screen's extra list item 4, then general list item 2, shows
		// the same form inside MainActivity, with its own success message.
		main.findViewById(R.id.relative_Settings).performClick();
		idle();
		click((ListView) main.findViewById(R.id.extraListView), 4);
		click((ListView) main.findViewById(R.id.generalListView), 2);
		EditText city = (EditText) main.findViewById(R.id.update_city);
		assertEquals("Nashik", city.getText().toString());
		city.setText("Satara");
		((EditText) main.findViewById(R.id.update_name)).setText("Ravi Kulkarni");
		main.findViewById(R.id.update_profile_btn).performClick();
		waitFor(() -> "Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Satara", StoredValue.getMyStringPref(app, StoredValue.CITY));
		assertEquals("Satara", profile().getString("CITY"));
		assertEquals("Ravi Kulkarni", profile().getString("NAME"));
		// The mobile number is left as it was by the settings form's save.
		assertEquals("5550001", profile().getString("MOBNO"));
	}

	@Test
	public void profilePictureFromCameraOrGalleryIsUploaded() throws Exception {
		loadProfile();
		AboutMeActivity about = aboutMe();
		ImageView picture = about.findViewById(R.id.imageView);
		// Tapping the picture offers camera and gallery in a dialog.
		picture.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_upload).performClick();
		Intent camera = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A PNG is written to the file the camera intent names before the result is delivered.
		TestSupport.png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(about).receiveResult(camera, Activity.RESULT_OK, null);
		// The stored avatar URL changes to the uploaded image, which the profile also names.
		String shot = waitFor(() -> avatarOtherThan(""));
		assertEquals(shot, profile().getString("IMAGE_URL"));
		// Opens the URL directly to check that the service serves the bytes.
		assertTrue(((HttpURLConnection) new URL(shot).openConnection()).getInputStream().readAllBytes().length > 0);
		assertEquals(40, ImageIO.read(new URL(shot)).getWidth());

		picture.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallary_upload).performClick();
		Intent gallery = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(app.getCacheDir(), "picked.png");
		TestSupport.png(picked);
		shadowOf(about).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String chosen = waitFor(() -> avatarOtherThan(shot));
		assertEquals(chosen, profile().getString("IMAGE_URL"));

		File video = new File(app.getCacheDir(), "video.mp4");
		TestSupport.png(video);
		// A PNG under an .mp4 name is refused with a toast.
		shadowOf(about).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
		// With IS_SOCIAL_LOGIN set to Y the picture opens no dialog; the reset keeps earlier
		// dialogs from being returned.
		StoredValue.setMyStringPref(app, StoredValue.IS_SOCIAL_LOGIN, "Y");
		ShadowDialog.reset();
		picture.performClick();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void recentActivitiesListMentorsMenteesAndOthers() throws Exception {
		List<TestSupport.Account> mentors = List.of(TestSupport.newAccount("Mentor One"), TestSupport.newAccount("Mentor Two"));
		List<TestSupport.Account> mentees = List.of(TestSupport.newAccount("Mentee One"), TestSupport.newAccount("Mentee Two"));
		// befriend(me, m) makes m one of my mentors and befriend(m, me) one of my mentees, as the
		// counts below require.
		for (TestSupport.Account m : mentors)
			TestSupport.befriend(me, m);
		for (TestSupport.Account m : mentees)
			TestSupport.befriend(m, me);
		MainActivity main = loadProfile();
		main.findViewById(R.id.relative_recent).performClick();
		// Opening recent activity from the menu loads the counts asynchronously.
		waitFor(() -> ((TextView) main.findViewById(R.id.mentorTextView)).getText().toString().equals("MENTOR ( 2 )"));
		assertEquals("MENTEE ( 2 )", ((TextView) main.findViewById(R.id.menteeTextView)).getText().toString());
		List<String> mentorRows = texts(main.findViewById(R.id.mentore_resent_linear));
		// Each mentor row contributes three texts; the third of each, at indexes 2 and 5, is not
		// checked.
		assertEquals(List.of("You are now being mentored by", "Mentor One", "You are now being mentored by", "Mentor Two"),
				List.of(mentorRows.get(0), mentorRows.get(1), mentorRows.get(3), mentorRows.get(4)));
		assertTrue(texts(main.findViewById(R.id.mentee_resent_linear)).containsAll(List.of("you are mentoring ", "Mentee One", "Mentee Two")));
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.recent_activity_linear)).getChildCount());

		main.findViewById(R.id.menteeMoreTextView).performClick();
		idle();
		Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_frame);
		main.getSupportFragmentManager().beginTransaction().detach(list).commitNow(); // its view built again
		main.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.recent_activity_linear);
		// The mentee list keeps its two rows after its view is rebuilt.
		assertEquals(2, rows.getChildCount());
		assertEquals("Mentee Two", texts(rows.getChildAt(1)).get(0));
		// Tapping a mentee opens their profile with USERID in the intent, and that screen loads
		// their name.
		rows.getChildAt(1).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchProfileDisplay.class.getName(), profile.getComponent().getClassName());
		assertEquals(mentees.get(1).userId, profile.getStringExtra("USERID"));
		SearchProfileDisplay shown = Robolectric.buildActivity(SearchProfileDisplay.class, profile).setup().get();
		waitFor(() -> ((TextView) shown.findViewById(R.id.nameTextView)).getText().toString().equals("Mentee Two"));

		View tab = tab(aboutMe(), 4);
		waitFor(() -> ((TextView) tab.findViewById(R.id.mentorTextView)).getText().toString().equals("MENTOR ( 2 )"));
		assertTrue(texts(tab.findViewById(R.id.recent_activity_linear)).containsAll(List.of("Mentor One", "Mentor Two", "Mentee One", "Mentee Two")));
		tab.findViewById(R.id.mentorMoreTextView).performClick();
		idle();
		// The full mentor list replaces the content frame of the window hosting the tab.
		ViewGroup more = (ViewGroup) ((ViewGroup) tab.getRootView().findViewById(R.id.main_activity_content_frame)).getChildAt(0);
		assertEquals(List.of("Mentor One", "Mentor Two"), List.of(texts(more).get(0), texts(more).get(2)));
	}

	@Test
	public void myPostsAndRepliesAreListedEditedDeletedAndOpened() throws Exception {
		TestSupport.Account other = TestSupport.newAccount("Other Asker");
		TestSupport.ask(me, "Mine first");
		TestSupport.ask(me, "Mine second");
		for (String subject : List.of("Theirs first", "Theirs second"))
			post("comment", Map.of("comment", "Agreed", "userId", me.userId, "questionId", TestSupport.ask(other, subject)));
		MainActivity main = loadProfile();
		drainTasks();
		main.findViewById(R.id.relative_myquestion).performClick();
		// My questions list newest first.
		waitFor(() -> subjects().equals(List.of("Mine second", "Mine first")));
		idle();
		ListView list = (ListView) main.findViewById(R.id.mainQuestionListView);
		// Each row shows author, subject and a text of About plus the subject.
		assertTrue(texts(row(list, 0)).containsAll(List.of("Asha Rao", "Mine second", "About Mine second")));

		row(list, 0).findViewById(R.id.menubutton).performClick();
		// Menu item 0 opens the edit dialog for that post.
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText question = edit.findViewById(R.id.question_edit_text);
		// Empty text and 161 characters are both rejected with the dialog kept open; 160 is the
		// limit the message names.
		for (String[] bad : new String[][] { { "", "Please ask a question" }, { "x".repeat(161), "Question should be 160 charecter" } }) {
			question.setText(bad[0]);
			edit.findViewById(R.id.postRelative).performClick();
			assertEquals(bad[1], String.valueOf(question.getError()));
			assertTrue(edit.isShowing());
		}
		question.setText("Mine second, edited");
		edit.findViewById(R.id.postRelative).performClick();
		waitFor(() -> subjects().equals(List.of("Mine second, edited", "Mine first")));
		row(list, 1).findViewById(R.id.menubutton).performClick();
		// Menu item 1 on the older post deletes it after confirmation.
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> subjects().equals(List.of("Mine second, edited")));
		// The service's own list of my questions must hold only the edited post.
		JSONArray kept = post("getQuestionDetails", Map.of("userId", me.userId, "isUserId", "N", "myQuestion", "Y")).getJSONArray("questionDetails");
		assertEquals(1, kept.length());
		assertEquals("Mine second, edited", kept.getJSONObject(0).getString("subject"));

		idle();
		// The first item's position equals the header count, since headers come before adapter
		// items.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		CommentActivity comments = start(CommentActivity.class, main);
		assertEquals("Mine second, edited", ((TextView) comments.findViewById(R.id.textview_question)).getText().toString());

		main.findViewById(R.id.relative_myanswer).performClick();
		// My replies list the other account's questions newest first.
		waitFor(() -> subjects().equals(List.of("Theirs second", "Theirs first")));
	}

	@Test
	public void myPostsAndRepliesShowAnUnreadableReply() throws Exception {
		post("comment", Map.of("comment", "Agreed", "userId", me.userId, "questionId", TestSupport.ask(me, "Mine")));
		MainActivity main = loadProfile();
		drainTasks();
		// Both list pages must handle the same bad replies.
		for (int item : new int[] { R.id.relative_myquestion, R.id.relative_myanswer }) {
			main.findViewById(item).performClick();
			waitFor(() -> subjects().equals(List.of("Mine")));
			idle();
			Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_frame);
			View spinner = page.getView().findViewById(R.id.progressBar_message);
			ListView list = page.getView().findViewById(R.id.mainQuestionListView);
			// an empty reply (a failed request) while loading, then a reply without the fields
			for (String reply : List.of("", "{\"status\":\"0\",\"questionDetails\":[{\"questionId\":\"1\"}]}")) {
				spinner.setVisibility(View.VISIBLE);
				if (page instanceof MyQuestionFragment)
					((MyQuestionFragment) page).handle_getQuestion(reply);
				else
					((MyAnswerFragment) page).handle_getQuestion(reply);
				assertEquals(View.GONE, spinner.getVisibility());
				assertEquals(View.VISIBLE, page.getView().findViewById(R.id.errorMessage).getVisibility());
				// The ListView's count must match its adapter's, so any change to the adapter's
				// data was reported to the list.
				assertEquals(list.getAdapter().getCount(), list.getCount());
			}
		}
	}

	@Test
	public void aboutMePagesUnregisterTheirReceiversWithTheirViews() throws Exception {
		// Visits each tab twice with the activity recreated between the rounds, so pages gain and
		// lose views.
		ActivityController<AboutMeActivity> about = Robolectric.buildActivity(AboutMeActivity.class).setup();
		for (int step = 0; step < 10; step++) {
			if (step == 5)
				about.recreate();
			tab(about.get(), step % 5);
		}
		List<String> registered = new ArrayList<>();
		// Matches receiver classes nested in or named after the four info page classes.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			if (receiver.broadcastReceiver.getClass().getName().matches("com.cymeto.aboutme.(Skill|Work|Education|Contact)Info.*"))
				registered.add(receiver.broadcastReceiver.getClass().getSimpleName());
		registered.sort(null);
		// one receiver for each of the pages Skill, Work, Education and Contact that has a view now
		String[] names = { "ReceiverUpdateSkill", "ReceiverUpdateWork", "ReceiverUpdateEdu", "ReceiverUpdateContact" };
		List<String> live = new ArrayList<>();
		// Pager fragments are found by the android:switcher:<pager id>:<position> tag
		// FragmentPagerAdapter gives them; positions 0 to 3 are Skill, Work, Education and
		// Contact, matching names.
		for (int position = 0; position < names.length; position++)
			if (about.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView() != null)
				live.add(names[position]);
		live.sort(null);
		assertEquals(live, registered);
	}

	@Test
	public void aboutMeFragmentUploadsAnUprightPhotoFromCameraOrGallery() throws Exception {
		// Cleared so the fragment runs without an image loader left by an earlier test.
		CymetoGlobal.imageLoader = null;
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AboutMe about = new AboutMe();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
		// Request code 100 with no data reads <userId>.png from external storage; code 1 reads the
		// picked file from the intent data.
		TestSupport.png(new File(Environment.getExternalStorageDirectory(), me.userId + ".png"));
		about.onActivityResult(100, Activity.RESULT_OK, null);
		String shot = waitFor(() -> avatarOtherThan(""));
		assertEquals(40, ImageIO.read(new URL(shot)).getWidth());
		File picked = TestSupport.png(new File(app.getCacheDir(), "picked.png"));
		about.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(40, ImageIO.read(new URL(waitFor(() -> avatarOtherThan(shot)))).getWidth());
	}

	@Test
	public void pointsShowTheStoredPointsAndTheMedalOfTheirRange() throws Exception {
		// ask returns the new question's id, used by the cheers requests.
		String post = TestSupport.ask(me, "Cheer me");
		post("cheers", Map.of("userId", me.userId, "questionId", post));
		// Two cheers on one post, from me and another account, give the 2 points shown.
		post("cheers", Map.of("userId", TestSupport.newAccount("Fan").userId, "questionId", post));
		MainActivity main = loadProfile();
		drainTasks();
		main.findViewById(R.id.relative_Points).performClick();
		idle();
		assertEquals("2", ((TextView) main.findViewById(R.id.currentPointText)).getText().toString());
		// At 2 points no medal background is set.
		assertEquals(null, main.findViewById(R.id.redeemImage).getBackground());

		// Each row pairs a POINT preference value with the medal drawable expected, 0 meaning
		// none: 299 and 35000 get none, null and 300 to 2999 bronze, 3000 saphire, 6000 palladium,
		// 10000 platinum, 20000 to 34999 gold.
		Object[][] ranges = { { null, R.drawable.bronze }, { "299", 0 }, { "300", R.drawable.bronze }, { "2999", R.drawable.bronze },
				{ "3000", R.drawable.saphire }, { "6000", R.drawable.palladium }, { "10000", R.drawable.platinum },
				{ "20000", R.drawable.gold }, { "34999", R.drawable.gold }, { "35000", 0 } };
		for (Object[] range : ranges) {
			StoredValue.setMyStringPref(app, StoredValue.POINT, (String) range[0]);
			// A new PointFragment each round reads the preference just written.
			main.getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new PointFragment()).commitNow();
			Drawable medal = main.findViewById(R.id.redeemImage).getBackground();
			// The preference value is the assertion message, so a failure names its row.
			assertEquals(String.valueOf(range[0]), range[1], medal == null ? 0 : shadowOf(medal).getCreatedFromResId());
		}
	}

	@Test
	public void editorsAndRecentPageReportWhatTheServerRefuses() throws Exception {
		// With this USERID each request below is refused; each screen must toast and keep its
		// local state.
		StoredValue.setMyStringPref(app, StoredValue.USERID, "987654321");
		StoredValue.setMyStringPref(app, StoredValue.CITY, "Pune");
		AddUpdateEducationActivity education = Robolectric.buildActivity(AddUpdateEducationActivity.class).setup().get();
		((EditText) education.findViewById(R.id.collegeNameEdit)).setText("MIT");
		((EditText) education.findViewById(R.id.startYear)).setText("2005");
		education.findViewById(R.id.AddEducation).performClick();
		// No row is added to educationArray when the add is refused.
		waitFor(() -> "Unable to process.Please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, CymetoGlobal.educationArray.size());

		// Toasts are reset so the wait cannot match the education toast, which has the same text.
		ShadowToast.reset();
		AddUpdateWorkActivity work = Robolectric.buildActivity(AddUpdateWorkActivity.class).setup().get();
		((EditText) work.findViewById(R.id.companyNameEdit)).setText("Acme");
		((EditText) work.findViewById(R.id.TitleEdit)).setText("Engineer");
		((EditText) work.findViewById(R.id.startYearEdit)).setText("2010");
		work.findViewById(R.id.AddWork).performClick();
		waitFor(() -> "Unable to process.Please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, CymetoGlobal.workArray.size());

		AddUpdateSkillsActivity skills = Robolectric.buildActivity(AddUpdateSkillsActivity.class).setup().get();
		((TextView) skills.findViewById(R.id.autoCompleteTextView1)).setText("Java");
		skills.findViewById(R.id.searchSkill).performClick();
		waitFor(() -> "Fail to process..Please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, CymetoGlobal.skillsArray.size());

		ShadowToast.reset();
		AddUpdateContactActivity contact = Robolectric.buildActivity(AddUpdateContactActivity.class).setup().get();
		((EditText) contact.findViewById(R.id.update_name)).setText("Asha Rao");
		((EditText) contact.findViewById(R.id.update_city)).setText("Nashik");
		contact.findViewById(R.id.update_profile_btn).performClick();
		waitFor(() -> "Unable to process.Please try again".equals(ShadowToast.getTextOfLatestToast()));
		// A refused contact update changes neither the stored city nor the open editor.
		assertEquals("Pune", StoredValue.getMyStringPref(app, StoredValue.CITY));
		assertTrue(!contact.isFinishing());

		View recent = tab(aboutMe(), 4);
		waitFor(() -> "Unable to Retrive feeds Detals".equals(ShadowToast.getTextOfLatestToast()));
		// A refused feed request leaves each of the three sections with its empty placeholder.
		assertEquals(List.of("No Mentor Feeds Available"), texts(recent.findViewById(R.id.mentore_resent_linear)));
		assertEquals(List.of("No Mentee Feeds Available"), texts(recent.findViewById(R.id.mentee_resent_linear)));
		assertEquals(List.of("No Related Info Available"), texts(recent.findViewById(R.id.recent_activity_linear)));
	}

	// ----- helpers -----

	/** Opens the row edit for editing, then taps the trash icon of the row other and answers No. */
	static void declineDelete(ViewGroup rows, int edit, int other) {
		rows.getChildAt(edit).performClick();
		rows.getChildAt(other).findViewById(R.id.trashImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Presses an editor's Update button and waits until it reads Add again. */
	static void save(Button button) throws Exception {
		button.performClick();
		// Add is the label of a form that is editing no row, so this waits for the update reply.
		waitFor(() -> button.getText().toString().equals("Add"));
	}

	/** Shows an About me editor in place of main's content and returns its view. */
	static View show(MainActivity main, Fragment editor) {
		// commitNow makes the fragment's view exist by the time getView is called.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, editor).commitNow();
		return editor.getView();
	}

	/**
	 * Specifications of the stored educations, in the service's order.
	 */
	List<String> specifications() throws Exception {
		JSONArray kept = profile().getJSONArray("educations");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < kept.length(); i++)
			out.add(kept.getJSONObject(i).getString("specification"));
		return out;
	}

	/** The view of the adapter's item at position in a list with a header. */
	static View row(ListView list, int position) {
		// Example: one header, first visible position 0 and position 1 give child index 2.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static List<String> subjects() {
		List<String> out = new ArrayList<>();
		// Subjects of CymetoGlobal.askQesList in list order, the list the post pages fill.
		for (AskQuestionModal q : CymetoGlobal.askQesList)
			out.add(q.getSubject());
		return out;
	}

	/** Waits until the AsyncTasks queued so far (e.g. the Home feed load) have run and posted their results. */
	static void drainTasks() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after
		// everything queued before it; idle then runs their posted results.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		idle();
	}

	String avatarOtherThan(String old) {
		String now = StoredValue.getMyStringPref(app, StoredValue.AVTAR);
		// null while the avatar is unset or unchanged, so waitFor keeps polling and finally
		// returns the new URL.
		return now == null || now.equals(old) ? null : now;
	}

	static void click(ListView list, int position) {
		// A fresh row view is built from the adapter, and the position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Picks a value in the form's year or month dialog. */
	static void pick(EditText field, String year) {
		field.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter years = dialog.getListView().getAdapter();
		// Works for year and month lists alike; the value is matched by equals against each item.
		for (int i = 0; i < years.getCount(); i++)
			if (years.getItem(i).equals(year))
				shadowOf(dialog).clickOnItem(i);
		assertEquals(year, field.getText().toString());
	}

	JSONObject profile() throws Exception {
		// The stored profile as the service returns it for this account.
		return post("getProfileDetails", Map.of("userId", me.userId));
	}

	/** Runs the Home screen's profile load (HomeFragment1 in MainActivity) and waits for it. */
	MainActivity loadProfile() throws Exception {
		// POINT is cleared first so the wait only ends once this load has stored points.
		StoredValue.setMyStringPref(app, StoredValue.POINT, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> StoredValue.getMyStringPref(app, StoredValue.POINT));
		return main;
	}

	/** Opens About me with the intent the drawer uses. */
	AboutMeActivity aboutMe() {
		// Builds About me through create, start and resume with that intent.
		return Robolectric.buildActivity(AboutMeActivity.class, new Intent(app, AboutMeActivity.class)).setup().get();
	}

	/** Taps the tab strip's tab and returns that page's view. */
	View tab(AboutMeActivity about, int position) throws Exception {
		ViewGroup strip = (ViewGroup) ((ViewGroup) about.findViewById(R.id.indicator)).getChildAt(0);
		strip.getChildAt(position).performClick();
		idle();
		// The pager's fragment for that tab, found by FragmentPagerAdapter's tag.
		Fragment page = about.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return page.getView();
	}

	static void idle() {
		// Runs main-looper work due within 100 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The texts of the visible text views under view, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// An invisible or gone view hides its whole subtree; empty texts are left out, e.g. a row
		// with a name and an empty label gives just the name.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	static <T extends Activity> T start(Class<T> type, Activity from) {
		// Takes the next activity start recorded for from and builds the target with that intent
		// so its extras arrive.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
