/*
 * Robolectric tests that drive MainActivity on the JVM against accounts made and signed in through
 * TestSupport: the drawer header, drawer navigation and Back, logout, a new header picture from
 * camera or gallery, the Settings pages, a password change, and the ads and notification
 * broadcast. Each test starts the activity with start(), which records the drawer in a static
 * field and waits for Home's profile load. After that, the helpers click views and run the main
 * looper through idle(), which also steps that drawer. reset() clears the static globals that
 * tests share, because they would otherwise carry over from one test to the next.
 */
package com.cymeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeto.aboutme.AboutMeActivity;
import com.cymeto.aboutme.AddUpdateContact;
import com.cymeto.aboutme.MyAnswerFragment;
import com.cymeto.aboutme.MyQuestionFragment;
import com.cymeto.aboutme.RecentInfo;
import com.cymeto.aboutme.WorkModal;
import com.cymeto.authentication.LoginActivity;
import com.cymeto.background.XMPPService;
import com.cymeto.extra.AboutUsFragment;
import com.cymeto.extra.ChangePasswordFragment;
import com.cymeto.extra.ExtraFragment;
import com.cymeto.extra.GeneralSettingFragment;
import com.cymeto.extra.HelpActivity;
import com.cymeto.extra.PrivacyFragment;
import com.cymeto.extra.TermsCondFragment;
import com.cymeto.friendlist.FriendListFragment;
import com.cymeto.friendlist.FriendModal;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.home.HomeFragment1;
import com.cymeto.home.PointFragment;
import com.cymeto.main.MainActivity;
import com.cymeto.main.R;
import com.cymeto.notification.NotificationFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner supplies the Android framework, so the activities, dialogs and shared
 * preferences run inside the JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Set by each start() to the newest activity's drawer. idle() calls computeScroll on it, so
	 * idle() needs start() to have run at least once; before that the field is null and the call
	 * throws.
	 */
	static DrawerLayout drawer;

	/**
	 * Runs before every test, because these statics keep their values between tests in the same
	 * JVM.
	 */
	@Before
	public void reset() {
		// Without this, connectChat's wait for XMPPService.connection would return an earlier
		// test's connection at once instead of a new one.
		XMPPService.connection = null;
		CymetoGlobal.imageLoader = null; // its file cache lives in an earlier test's directory
		CymetoGlobal.isForgot = false;
		// Emptied so the one-friend count after a refused logout and the emptiness check in
		// assertLoggedOut start from a known state.
		CymetoGlobal.friendList.clear();
		CymetoGlobal.workArray.clear();
	}

	@Test
	public void headerShowsStoredNamePlacePictureAndMedal() throws Exception {
		// A second account cheers a question posted by the first before sign-in; the header is
		// expected to show Bronze (1) for it.
		TestSupport.Account me = TestSupport.newAccount("Header User"), fan = TestSupport.newAccount("Fan");
		String question = TestSupport.post("askQuestion", Map.of("userId", me.userId, "subject", "S", "description", "D")).getString("questionId");
		TestSupport.post("cheers", Map.of("userId", fan.userId, "questionId", question));
		// The uploaded 7x5 picture gives an avatar address whose image can be told apart from the
		// default icon by its width of 7.
		String avatar = TestSupport.upload(me, null, TestSupport.png(7, 5));
		TestSupport.signIn(me);
		// Pairs of key and value. The header joins city and country with a comma and no space,
		// giving "Pune,India".
		store(StoredValue.CITY, "Pune", StoredValue.COUNTRY, "India", StoredValue.AVTAR, avatar, StoredValue.POINT, "1");

		MainActivity main = start();
		assertEquals("Header User", text(main, R.id.textView_Name));
		assertEquals("Pune,India", text(main, R.id.textView_Location));
		assertEquals("Bronze (1)", text(main, R.id.textView_medal));
		// The picture loads asynchronously, so the check below polls until the drawable is a
		// bitmap 7 pixels wide.
		ImageView picture = (ImageView) main.findViewById(R.id.imageView_pic);
		// the served 7x5 picture, in place of the default icon
		TestSupport.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 7);
	}

	@Test
	public void drawerRowsOpenTheirPagesAndBackReturnsHome() throws Exception {
		TestSupport.signIn(TestSupport.newAccount("Drawer User"));
		MainActivity main = start();
		assertTrue(page(main) instanceof HomeFragment1);
		// Each row holds the drawer row id, the expected action bar title and the expected
		// fragment class. Home comes last, so the loop ends on Home, which the About check below
		// relies on.
		Object[][] rows = { { R.id.relative_Chat, "Chat", FriendListFragment.class },
				{ R.id.relative_myquestion, "My Post", MyQuestionFragment.class },
				{ R.id.relative_myanswer, "My Replies", MyAnswerFragment.class },
				{ R.id.relative_recent, "Recent Activities", RecentInfo.class },
				{ R.id.relative_Notification, "Notification", NotificationFragment.class },
				{ R.id.relative_Points, "Points", PointFragment.class },
				{ R.id.relative_Settings, "Settings", ExtraFragment.class },
				{ R.id.relative_Home, "Home", HomeFragment1.class } };
		View badge = main.findViewById(R.id.notification_badge);
		for (Object[] row : rows) {
			// Made visible again before each click, so only the Notification row is seen to hide
			// it.
			badge.setVisibility(View.VISIBLE);
			click(main, (Integer) row[0]);
			assertEquals(row[1], main.getSupportActionBar().getTitle().toString());
			assertTrue(row[1] + " page", ((Class<?>) row[2]).isInstance(page(main)));
			assertTrue(page(main).getView().isShown());
			assertEquals(row[1].equals("Notification") ? View.GONE : View.VISIBLE, badge.getVisibility());
		}
		// About starts a separate activity instead of replacing the page, so the title stays
		// "Home".
		click(main, R.id.relative_About);
		assertEquals(AboutMeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Home", main.getSupportActionBar().getTitle().toString());

		// the row already shown (Home right after the start) only closes the drawer
		main = start();
		// A fresh activity shows Home just as after launch; its fragment instance is kept to prove
		// that clicking Home does not replace it.
		Fragment home = page(main);
		// false opens the drawer without animation, so it is open at once.
		drawer.openDrawer(Gravity.START, false);
		click(main, R.id.relative_Home);
		assertSame(home, page(main));
		assertFalse(drawer.isDrawerOpen(Gravity.START));

		// Back from another page returns to Home, whose row is then the one shown
		click(main, R.id.relative_Chat);
		// Back from Chat; idle() then lets the back stack pop and the drawer settle.
		main.onBackPressed();
		idle();
		assertTrue(page(main) instanceof HomeFragment1);
		assertEquals("Home", main.getSupportActionBar().getTitle().toString());
		// Since Home is now the current row, Chat is not treated as already shown and must open
		// again.
		click(main, R.id.relative_Chat);
		assertTrue(page(main) instanceof FriendListFragment);
		main.onBackPressed();
		idle();

		// on Home Back closes an open drawer, else it leaves
		drawer.openDrawer(Gravity.START, false);
		// The first Back only closes the open drawer; the second, with the drawer closed, finishes
		// the activity.
		main.onBackPressed();
		idle();
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutFromDrawerAndSettingsThenLogInAgain() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Leaving User");
		TestSupport.signIn(me);
		// Connected after sign-in, so the service runs for this account and logout can be seen to
		// disconnect it.
		XMPPConnection chat = connectChat();
		// One friend and one work entry let the test show that "No" keeps them and "Yes" clears
		// both lists.
		CymetoGlobal.friendList.add(new FriendModal("Friend", "", "friend@test.example", "1"));
		CymetoGlobal.workArray.add(new WorkModal("Dev", "Acme", "Jan", "2020", "Dec", "2021", 0, "1"));
		MainActivity main = start();

		click(main, R.id.relative_logout);
		// Refusing the dialog leaves the stored user id, the friend list and the chat connection
		// as they were.
		answerLogout("No");
		assertEquals(me.userId, stored(StoredValue.USERID));
		assertEquals(1, CymetoGlobal.friendList.size());
		assertTrue(chat.isConnected());
		assertFalse(main.isFinishing());
		click(main, R.id.relative_logout);
		answerLogout("Yes");
		assertLoggedOut(main, chat);

		// logging in again by email works, and the account header then opens the picture dialog
		assertEquals(MainActivity.class.getName(), logIn(me.email, me.password));
		// A successful email login stores the user id again, so start() can show Home for this
		// account.
		assertEquals(me.userId, stored(StoredValue.USERID));
		main = start();
		// With no social login stored, the account section opens the picture dialog, whose camera
		// option must be shown.
		click(main, R.id.navigation_drawer_account_section);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.camera_upload).isShown());

		// Settings has its own Logout row
		chat = connectChat();
		// Refilled because the previous logout emptied the list and closed the connection.
		CymetoGlobal.friendList.add(new FriendModal("Friend", "", "friend@test.example", "1"));
		click(main, R.id.relative_Settings);
		// Row 5 of the Settings list is Logout; rows 0 to 4 are checked in
		// settingsOpensItsPagesAndGeneralItsEditors.
		clickRow(main, R.id.extraListView, 5);
		answerLogout("No");
		assertEquals(me.userId, stored(StoredValue.USERID));
		assertTrue(chat.isConnected());
		clickRow(main, R.id.extraListView, 5);
		answerLogout("Yes");
		assertLoggedOut(main, chat);
	}

	@Test
	public void headerPictureFromCameraAndGalleryIsShownAndUploaded() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Picture User");
		TestSupport.signIn(me);
		// Registers Media under the authority "media", so the gallery URIs below resolve to files
		// in external storage.
		Robolectric.setupContentProvider(Media.class, "media");
		MainActivity main = start();
		ImageView picture = (ImageView) main.findViewById(R.id.imageView_pic);

		// camera: the result is the file the camera was told to write
		click(main, R.id.navigation_drawer_account_section);
		click(ShadowDialog.getLatestDialog(), R.id.camera_upload);
		// The camera intent is captured, not run. The test writes a 40x30 PNG to the EXTRA_OUTPUT
		// path itself and returns RESULT_OK with no data intent, the way a camera that wrote to
		// that file would.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), TestSupport.png(40, 30));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// 40 * 30 = 1200 pixels, so the served image must hold exactly as many pixels as the one
		// written.
		String cameraUrl = assertUploaded(me, picture, 40 * 30);
		Bitmap upright = ((BitmapDrawable) picture.getDrawable()).getBitmap(); // no EXIF rotation: kept as taken
		// Taken 40 wide and 30 high, the picture must still be wider than tall once shown.
		assertTrue(upright.getWidth() > upright.getHeight());

		// gallery: a picked image
		click(main, R.id.navigation_drawer_account_section);
		click(ShadowDialog.getLatestDialog(), R.id.gallary_upload);
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The file name "12" is the last segment of the URI below; Media.query maps
		// .../images/media/12 to <external storage>/12.
		Files.write(new File(Environment.getExternalStorageDirectory(), "12").toPath(), TestSupport.png(20, 10));
		// Cleared so the bitmap that assertUploaded reads is the one set by this result and not
		// the camera picture.
		picture.setImageDrawable(null);
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/12")));
		String galleryUrl = assertUploaded(me, picture, 20 * 10);
		// Each upload gets its own address, so the stored avatar really changed.
		assertNotEquals(cameraUrl, galleryUrl);

		// a picked video is refused
		Files.write(new File(Environment.getExternalStorageDirectory(), "13").toPath(), new byte[] { 0, 0, 0, 24 });
		// Cleared again, so a null drawable afterwards proves the video set no picture.
		picture.setImageDrawable(null);
		// A URI under video, not images, is refused with a toast; the stored avatar stays the
		// gallery upload.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/13")));
		idle();
		assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
		assertNull(picture.getDrawable());
		assertEquals(galleryUrl, stored(StoredValue.AVTAR));

		// a Facebook or Google+ account gets no picture dialog
		store(StoredValue.IS_SOCIAL_LOGIN, "Y");
		// The latest dialog before the click; if it is the same afterwards, the click opened no
		// new dialog.
		Dialog last = ShadowDialog.getLatestDialog();
		click(main, R.id.navigation_drawer_account_section);
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void settingsOpensItsPagesAndGeneralItsEditors() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Settings User");
		TestSupport.signIn(me);
		MainActivity main = start();
		click(main, R.id.relative_Settings);
		// Row 0 starts HelpActivity as a separate activity; rows 1 to 3 replace the page inside
		// MainActivity.
		clickRow(main, R.id.extraListView, 0);
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Class<?>[] pages = { AboutUsFragment.class, TermsCondFragment.class, PrivacyFragment.class };
		for (int row = 1; row <= 3; row++) {
			clickRow(main, R.id.extraListView, row);
			assertTrue(pages[row - 1].isInstance(page(main)));
			assertTrue(page(main).getView().isShown());
			// Popping brings the Settings list back, so the next clickRow finds extraListView in
			// page(main).
			main.getSupportFragmentManager().popBackStackImmediate();
		}
		clickRow(main, R.id.extraListView, 4);
		assertTrue(page(main) instanceof GeneralSettingFragment);
		ListView general = (ListView) page(main).getView().findViewById(R.id.generalListView);
		// Header and content text for each of rows 0 to 3 of the General list: row n uses
		// shown[2n] and shown[2n+1], and the Password row shows an empty value.
		String[] shown = { "Name", "Settings User", "Email", me.email, "City", "Pune", "Password", "" };
		for (int row = 0; row < 4; row++) {
			// The row views are built straight from the adapter, so the check does not depend on
			// which rows are laid out.
			View item = general.getAdapter().getView(row, null, general);
			assertEquals(shown[2 * row], ((TextView) item.findViewById(R.id.contact_header)).getText().toString());
			assertEquals(shown[2 * row + 1], ((TextView) item.findViewById(R.id.contact_contain)).getText().toString());
		}
		// Row 2, City, opens the contact editor; after popping back, row 3, Password, opens the
		// password form.
		clickRow(main, R.id.generalListView, 2);
		assertTrue(page(main) instanceof AddUpdateContact);
		main.getSupportFragmentManager().popBackStackImmediate();
		clickRow(main, R.id.generalListView, 3);
		assertTrue(page(main) instanceof ChangePasswordFragment);
	}

	@Test
	public void changedPasswordIsCheckedAndKeptByTheServer() throws Exception {
		TestSupport.Account me = TestSupport.newAccount("Password User");
		TestSupport.signIn(me);
		MainActivity main = start();
		click(main, R.id.relative_Settings);
		clickRow(main, R.id.extraListView, 4);
		clickRow(main, R.id.generalListView, 3);
		// All cases type into the same form, so values left over from one case stay unless the
		// next overwrites them.
		View form = page(main).getView();
		// current, new, confirmation typed; the message each field then shows
		String[][] cases = { { "", "", "", "Please enter current password", null, null },
				{ me.password, "", "", null, "Please enter new password", null },
				{ me.password, "secret2", "", null, null, "Please enter new password" },
				{ me.password, "secret2", "secret3", null, null, "Password didn't match" } };
		// Indexes 0 to 2 of each case are typed into these fields in order, and indexes 3 to 5 are
		// the errors expected on the same fields. In the third case, for example, an empty
		// confirmation puts "Please enter new password" on confirmPwd only.
		int[] fields = { R.id.currentPwd, R.id.newPwd, R.id.confirmPwd };
		for (String[] c : cases) {
			for (int i = 0; i < 3; i++) {
				((EditText) form.findViewById(fields[i])).setText(c[i]);
			}
			click(form, R.id.changePwdButton);
			for (int i = 0; i < 3; i++) {
				CharSequence error = ((EditText) form.findViewById(fields[i])).getError();
				// A field with no error must show null, so a message left on the wrong field fails
				// the test.
				assertEquals(c[3 + i], error == null ? null : error.toString());
			}
		}
		((EditText) form.findViewById(R.id.confirmPwd)).setText("secret2");
		// The current and new password stay from the last case; with a matching confirmation, all
		// three are now valid.
		click(form, R.id.changePwdButton);
		TestSupport.waitFor(() -> "Password Change Successfully".equals(ShadowToast.getTextOfLatestToast()));

		// Stored as "N" so LoginActivity asks for the account again instead of using the saved
		// one.
		store(StoredValue.IS_REMEMBER, "N"); // as SplashActivity leaves it before the login screen
		// The old password now fails and the new one opens MainActivity, which shows the server
		// kept the change.
		assertEquals("Login fail", logIn(me.email, me.password));
		assertEquals(MainActivity.class.getName(), logIn(me.email, "secret2"));
	}

	@Test
	public void adsLoadOnTheirScreensAndAPushShowsTheNotice() throws Exception {
		TestSupport.signIn(TestSupport.newAccount("Ads User"));
		MainActivity main = start();
		assertTrue(main.findViewById(R.id.adView).isShown());
		// Each of these four pages holds its own ad view inside its fragment's view.
		for (int row : new int[] { R.id.relative_Chat, R.id.relative_Notification, R.id.relative_Points, R.id.relative_Settings }) {
			click(main, row);
			assertTrue(page(main).getView().findViewById(R.id.adView).isShown());
		}
		// AboutMeActivity is built directly; neither it nor MainActivity may finish because of its
		// ads.
		AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		idle();
		assertTrue(about.findViewById(R.id.adView).isShown());
		assertFalse(about.isFinishing() || main.isFinishing());

		// MainActivity answers a broadcast with this action by showing the notice as a toast.
		main.sendBroadcast(new Intent(MainActivity.UPDATE_NOTIFICATION));
		idle();
		assertTrue(ShadowToast.showedToast("New Notification Available"));
	}

	/** A media store answering the file path of content://media/.../ID as the file ID in external storage. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column with one row, whatever projection or selection is asked for, giving
			// the path <external storage>/<last URI segment>.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment()).getPath() });
			return cursor;
		}

		// @formatter:off
		@Override public boolean onCreate() { return true; }
		/**
		 * Only query is used by the tests; the remaining operations do nothing and report nothing
		 * changed.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		// @formatter:on
	}

	/** The header shows the new picture, uploaded as it is shown, and the stored avatar becomes its address. */
	static String assertUploaded(TestSupport.Account me, ImageView picture, int pixels) throws Exception {
		// Read before the wait: the lambda yields null while AVTAR still equals this value, so the
		// wait ends only with the new address.
		String before = stored(StoredValue.AVTAR);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		String avatar = TestSupport.waitFor(() -> Objects.equals(before, stored(StoredValue.AVTAR)) ? null : stored(StoredValue.AVTAR));
		// The address stored on the device must match the one the server returns for the profile.
		assertEquals(avatar, TestSupport.post("getProfileDetails", Map.of("userId", me.userId)).getString("IMAGE_URL"));
		// Downloads the uploaded image so its size can be compared with the bitmap shown in the
		// header.
		BufferedImage served = ImageIO.read(new URL(avatar));
		assertEquals(shown.getWidth() + "x" + shown.getHeight(), served.getWidth() + "x" + served.getHeight());
		// The pixel count catches an upload that kept the aspect ratio but was scaled.
		assertEquals(pixels, served.getWidth() * served.getHeight());
		return avatar;
	}

	static void assertLoggedOut(MainActivity main, XMPPConnection chat) {
		// The account's keys are cleared, while IS_LOG_OUT and IS_SOCIAL_LOGIN are set to "Y" and
		// "N".
		for (String key : new String[] { StoredValue.USERID, StoredValue.EMAIL, StoredValue.NAME, StoredValue.AVTAR }) {
			assertNull(key, stored(key));
		}
		assertEquals("Y", stored(StoredValue.IS_LOG_OUT));
		assertEquals("N", stored(StoredValue.IS_SOCIAL_LOGIN));
		assertTrue(CymetoGlobal.friendList.isEmpty() && CymetoGlobal.workArray.isEmpty());
		// Logout clears the static connection and disconnects the one the test kept.
		assertNull(XMPPService.connection);
		assertFalse(chat.isConnected());
		// Logout opens LoginActivity and finishes MainActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	static void answerLogout(String button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message identifies this alert as the logout confirmation and not some other dialog.
		assertEquals("Do you want to LogOut!!!", shadowOf(dialog).getMessage().toString());
		// "Yes" presses the positive button; any other text presses the negative one.
		dialog.getButton("Yes".equals(button) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	static XMPPConnection connectChat() throws Exception {
		// Creates the service and sends it one start command (flags 0, startId 1); the connection
		// is made asynchronously, so the return below waits for it.
		Robolectric.buildService(XMPPService.class).create().startCommand(0, 1);
		return TestSupport.waitFor(() -> XMPPService.connection);
	}

	/** Types the account into a fresh LoginActivity and presses Login: the next screen, or the message shown. */
	static String logIn(String email, String password) throws Exception {
		// Reset so a toast from earlier in the test is not taken as this login's answer.
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edUId)).setText(email);
		((EditText) login.findViewById(R.id.edPwd)).setText(password);
		login.findViewById(R.id.btnSubmit).performClick();
		// Each poll runs the looper for 100 ms, then returns the class name of a started activity,
		// else the latest toast text; null from both keeps the wait going.
		return TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(login).getNextStartedActivity();
			return next != null ? next.getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
		});
	}

	static MainActivity start() throws Exception {
		// setup() takes the activity through create, start and resume, so its views and first page
		// exist.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drawer = (DrawerLayout) main.findViewById(R.id.main_activity_DrawerLayout);
		// Home's profile load stores the user's values again: let it land first
		TestSupport.waitFor(() -> stored(StoredValue.POINT));
		return main;
	}

	static Fragment page(MainActivity main) {
		// The current page is the fragment in the content frame, whichever row or list click put
		// it there.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_frame);
	}

	static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	static void click(Dialog dialog, int id) {
		click(dialog.getWindow().getDecorView(), id);
	}

	static void click(View root, int id) {
		// Runs the looper after the click so page changes, dialogs and the drawer's slide have
		// finished before the caller checks them.
		root.findViewById(id).performClick();
		idle();
	}

	static void clickRow(MainActivity main, int list, int row) {
		ListView view = (ListView) page(main).getView().findViewById(list);
		// The clicked view is null and the position is used as the id; the list's click listener
		// is called as if the row at that position had been tapped.
		view.performItemClick(null, row, row);
		idle();
	}

	/** Runs the main looper for a second, and the drawer's slide with it (the drawer moves as it draws). */
	static void idle() {
		// 40 steps of 25 ms make one second, with the drawer advanced after each step.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			drawer.computeScroll();
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String stored(String key) {
		// Reads the app's stored string for the key through StoredValue, the same way the app
		// reads it.
		return StoredValue.getMyStringPref(RuntimeEnvironment.getApplication(), key);
	}

	static void store(String... keysAndValues) {
		Context context = RuntimeEnvironment.getApplication();
		// Keys are at even indexes and values at odd ones; an odd count makes the last key's value
		// lookup throw.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			StoredValue.setMyStringPref(context, keysAndValues[i], keysAndValues[i + 1]);
		}
	}

}
