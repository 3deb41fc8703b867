/*
 * Runs the app's main screen: a toolbar, a navigation drawer whose rows either swap a fragment
 * into the content frame or open another screen, banner and interstitial ads, and a drawer header
 * that shows stored user details. onCreate registers three broadcast receivers and builds the
 * shared image loader if it is missing, then initialise wires the drawer and shows the home
 * fragment; onDestroy unregisters the same receivers. When an email login taps the header, a
 * camera/gallery dialog starts an activity for a result. onActivityResult downsamples that
 * picture, may rotate it, compresses it into bos and starts an AsyncTask whose reply stores the
 * new avatar URL. The page field records the current screen, so back returns to home before
 * leaving, and logout clears preferences, shared lists and the chat connection before opening the
 * login screen.
 */
package com.cymeto.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cymeto.aboutme.AboutMeActivity;
import com.cymeto.aboutme.MyAnswerFragment;
import com.cymeto.aboutme.MyQuestionFragment;
import com.cymeto.aboutme.RecentInfo;
import com.cymeto.authentication.LoginActivity;
import com.cymeto.background.XMPPService;
import com.cymeto.customViews.ScrimInsetsFrameLayout;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.extra.ExtraFragment;
import com.cymeto.friendlist.FriendListFragment;
import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.home.HomeFragment1;
import com.cymeto.home.PointFragment;
import com.cymeto.managers.ManagerTypeface;
import com.cymeto.notification.NotificationFragment;
import com.cymeto.utils.ChatModuleUtil;
import com.cymeto.utils.UtilsDevice;
import com.cymeto.utils.UtilsMiscellaneous;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/*
 * This Class is the main activity whose general functionality is to provide 
 * different navigation links to different functionalities of application.
 */

public class MainActivity extends ActionBarActivity implements View.OnClickListener {
	
	/** Constant string to update number of new messages */
	public static final String RECEIVER_NUM    = "com.message.tab.num";
	/**
	 * Action of the broadcast that makes ProfileReceiver reload the drawer header from stored
	 * preferences.
	 */
	public static final String RECEIVER_PROFILE    = "com.message.profile.details";
	/**
	 * Height-to-width ratio for the drawer's account header: the header height is the drawer width
	 * times this, so a 640 px drawer gives a 360 px header.
	 */
	private static final double sNAVIGATION_DRAWER_ACCOUNT_SECTION_ASPECT_RATIO = 0.5625;
	
	/** Broadcast receiver declared in the class */
	private NumReceiver   numRec =null;
	/**
	 * The fields keep the instances registered in onCreate, so onDestroy can unregister the very
	 * same objects.
	 */
	private ProfileReceiver   proRec =null;
	/** Widgets declared in the layout of Main Activity */
	private FrameLayout mFrameLayout_AccountView;
	private ScrimInsetsFrameLayout mScrimInsetsFrameLayout;
	/**
	 * Parent of the drawer rows; onRowPressed walks its children to move the selected state.
	 */
	private LinearLayout mNavDrawerEntriesRootView;
	/**
	 * Drawer rows, each a click target handled by onClick; a row's selected state marks the screen
	 * now shown.
	 */
	private RelativeLayout relativeLayout_Points,relativeLayout_Notification,relativeLayout_About,relativeLayout_Settings,relativeLayout_Home,relativeLayout_Chat,navigation_drawer_account_section,relative_logout,relative_recent,relative_myanswer,relative_myquestion; 
	private TextView mTextView_Home,mTextView_recent,mTextView_Chat,mTextView_Notification,mTextView_About,mTextView_Location,mTextView_medal,mTextView_Settings,mTextView_logout,mTextView_Points,mTextView_myquestion,mTextView_myans,mTextViewNotificationBadge;
	private TextView mTextView_AccountName;
	/**
	 * Avatar in the drawer header, filled from the AVTAR preference and replaced by a newly picked
	 * picture before it is uploaded.
	 */
	private ImageView img_pic;
	
	/**
	 * Closed by almost every onClick path and checked by onBackPressed, always on the START edge.
	 */
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mActionBarDrawerToggle;
		
	/**
	 * Set to this activity in onCreate before anything else uses it; the dialogs, preference calls
	 * and inner classes read it.
	 */
	private Context context;
	
	/* Declaring object of CymetoDatabase class */
	CymetoDatabase db;
	
	/**
	 * Cleared to 0, with the badge hidden, when the notification screen is opened.
	 */
	int notificationBadgeCount;
	
 //=============================================================================================
	
	/** The follows code is for implementing add in the application */
	private InterstitialAd interstitial;
	
//=============================================================================================
    /** Lifecycle method is called during creation of the activity */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		numRec = new NumReceiver();
		// onDestroy unregisters all three receivers, so each must be registered here first.
		registerReceiver(numRec, new IntentFilter(RECEIVER_NUM));
	
		proRec = new ProfileReceiver();
		registerReceiver(proRec, new IntentFilter(RECEIVER_PROFILE));
		
		rcvNot = new ReceiverUpdateNotification();
		// rcvNot is declared further down with a null initializer; field initializers run at
		// construction, before onCreate, so this assignment is not overwritten.
		registerReceiver(rcvNot, new IntentFilter(UPDATE_NOTIFICATION));
		
		// context must be set before the database, the image loader and initialise() use it.
		context = this;
		
		/* Creating object of CymetoDatabase class */
		db      = new CymetoDatabase(context);
		
		// The image loader is created once and shared through CymetoGlobal across screens.
		if(CymetoGlobal.imageLoader == null){
			CymetoGlobal.imageLoader = new ImageLoader(context);
		}
		
		// initialise needs the content view set above, because it finds every widget by id.
		initialise();
	}

//=============================================================================================
	@SuppressLint("InlinedApi") private void initialise() { //With-Drawer
		
	    // Toolbar.
	    final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
	    // The toolbar has to become the support action bar before getSupportActionBar() is used
	    // later in initialise and in onClick.
	    setSupportActionBar(mToolbar);
	    
	    /** FOR ADVERTISEMENT*/
	    advertisement();
		
		// Account view.
		mFrameLayout_AccountView = (FrameLayout) findViewById(R.id.navigation_drawer_account_view);
		
		// Main entries root view.
		mNavDrawerEntriesRootView = (LinearLayout) findViewById(R.id.navigation_drawer_linearLayout_entries_root_view);
		
		// sub nav menu's 
		relativeLayout_Home  		= (RelativeLayout)findViewById(R.id.relative_Home);
		relativeLayout_Chat  		= (RelativeLayout)findViewById(R.id.relative_Chat);
		relativeLayout_About 		= (RelativeLayout)findViewById(R.id.relative_About);
		relativeLayout_Notification = (RelativeLayout)findViewById(R.id.relative_Notification);
		relativeLayout_Points 	    = (RelativeLayout)findViewById(R.id.relative_Points);
		relativeLayout_Settings     = (RelativeLayout)findViewById(R.id.relative_Settings);
		relative_logout				= (RelativeLayout)findViewById(R.id.relative_logout);
		relative_myquestion			= (RelativeLayout)findViewById(R.id.relative_myquestion);
		relative_myanswer			= (RelativeLayout)findViewById(R.id.relative_myanswer);
		relative_recent				= (RelativeLayout)findViewById(R.id.relative_recent);
		

		// Header section; a tap here goes through onClick to the picture upload dialog for email
		// logins.
		navigation_drawer_account_section = (RelativeLayout) findViewById(R.id.navigation_drawer_account_section);
		
		img_pic						= (ImageView) findViewById(R.id.imageView_pic);
		mTextView_AccountName 		= (TextView) findViewById(R.id.textView_Name);
		mTextView_Location			= (TextView) findViewById(R.id.textView_Location);
		mTextView_medal 			= (TextView) findViewById(R.id.textView_medal);
		mTextView_Home              = (TextView) findViewById(R.id.textView_Home);
		mTextView_Chat              = (TextView) findViewById(R.id.textView_Chat);
		mTextView_Notification		= (TextView) findViewById(R.id.textView_Notification);
		mTextView_About  			= (TextView) findViewById(R.id.textView_AboutMe);
		mTextView_Points			= (TextView) findViewById(R.id.textView_Points);
		mTextView_myquestion		= (TextView) findViewById(R.id.textView_myquestion);
		mTextView_myans				= (TextView) findViewById(R.id.textView_myans);
		mTextView_Settings 			= (TextView) findViewById(R.id.textView_Settings);
		mTextView_logout			= (TextView) findViewById(R.id.textView_logout);
		mTextView_recent			= (TextView) findViewById(R.id.textView_recent);
		mTextViewNotificationBadge  = (TextView) findViewById(R.id.notification_badge);
		// The badge starts hidden; opening the notification row hides it again.
		mTextViewNotificationBadge.setVisibility(View.GONE);
		
		// The name uses the regular Roboto face and every other label uses the light one.
		mTextView_AccountName.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_regular));
		mTextView_Location.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_medal.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_Home.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_Chat.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_Notification.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_About.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_Points.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_logout.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_Settings.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_myquestion.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_myans.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));
		mTextView_recent.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_roboto_light));

		// Drawer layout.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_activity_DrawerLayout);
		// Set the color of the status bar.
		mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primaryDark));
		
		// nav drawer view.
		mScrimInsetsFrameLayout = (ScrimInsetsFrameLayout) findViewById(R.id.main_activity_navigation_drawer_rootLayout);
		
		// Drawer Toggle.
		mActionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, mToolbar, 
				                                           R.string.navigation_drawer_opened, R.string.navigation_drawer_closed) {
			
			@Override public void onDrawerSlide(View drawerView, float slideOffset) {
 
				// Keep the toggle icon from animating while the drawer slides.
                super.onDrawerSlide(drawerView, 0);
			}
		};
		
		// Registers the toggle for drawer open and close events; syncState below then matches the
		// icon to the current state.
		mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
		
		// Show the drawer toggle on the toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Must run after the listener and home-as-up settings so the icon shows whether the drawer
		// is open.
		mActionBarDrawerToggle.syncState();
		
		// Limit the drawer width.
		final int possibleMinDrawerWidth = UtilsDevice.getScreenWidth(this) - 
				                           UtilsMiscellaneous.getThemeAttributeDimensionSize(this, android.R.attr.actionBarSize);
				
		final int maxDrawerWidth         = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_max_width);
				
		// The drawer takes the smaller of the screen width minus one action bar height and the
		// resource cap; a 1080 px screen with a 112 px action bar and a 640 px cap gives 640.
		mScrimInsetsFrameLayout.getLayoutParams().width = Math.min(possibleMinDrawerWidth, maxDrawerWidth);
		
		// The header height derives from the drawer width just set, so the width must be assigned
		// first.
		mFrameLayout_AccountView.getLayoutParams().height = (int) (mScrimInsetsFrameLayout.getLayoutParams().width * sNAVIGATION_DRAWER_ACCOUNT_SECTION_ASPECT_RATIO);
		
		// nav drawer view set click listener.
		mFrameLayout_AccountView.setOnClickListener(this);

        // sub Nav menu's set click listener.
		relativeLayout_Home.setOnClickListener(this);
		relativeLayout_Chat.setOnClickListener(this);
		relativeLayout_Notification.setOnClickListener(this);
		relativeLayout_About.setOnClickListener(this);
		relativeLayout_Points.setOnClickListener(this);
		relativeLayout_Settings.setOnClickListener(this);
		relative_logout.setOnClickListener(this);
		relative_myquestion.setOnClickListener(this);
		relative_myanswer.setOnClickListener(this);
		relative_recent.setOnClickListener(this);
		// Every row and the header share this activity as listener; onClick tells them apart by
		// view id.
		navigation_drawer_account_section.setOnClickListener(this);
		

		// Home is the first screen: its title, fragment and selected row are set together, which
		// matches page's initial value "HomePage".
		getSupportActionBar().setTitle(R.string.toolbar_title_home);
		// add rather than replace, because the frame is empty at creation; later navigation
		// replaces.
		getSupportFragmentManager().beginTransaction().add(R.id.main_activity_content_frame, new HomeFragment1()).commit();
		relativeLayout_Home.setSelected(true);
		
		// Each header field is filled only when its preference is non-null; ProfileReceiver
		// repeats this block when a profile broadcast arrives.
		if(StoredValue.getMyStringPref(context, StoredValue.NAME)!=null){
			mTextView_AccountName.setText(StoredValue.getMyStringPref(context, StoredValue.NAME));
		}
		if(StoredValue.getMyStringPref(context, StoredValue.CITY)!=null){
			mTextView_Location.setText(StoredValue.getMyStringPref(context, StoredValue.CITY)+","+StoredValue.getMyStringPref(context, StoredValue.COUNTRY));
		}
		if(StoredValue.getMyStringPref(context, StoredValue.AVTAR)!=null){
			CymetoGlobal.imageLoader.DisplayImage(StoredValue.getMyStringPref(context, StoredValue.AVTAR),img_pic);
		}
		if(StoredValue.getMyStringPref(context, StoredValue.POINT)!=null){
			// The points sit inside a fixed label, so a stored value of 120 shows "Bronze (120)".
			mTextView_medal.setText("Bronze ("+StoredValue.getMyStringPref(context, StoredValue.POINT)+")");
		}
		
	}
//=============================================================================================
	/** supporting method for showing ads in the application */
	private void advertisement(){

            // The interstitial is created here and loaded below; the listener set after loadAd
            // shows it once loading finishes.
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

    		// Locate the AdView in main_activity.xml
    		AdView adView = (AdView) this.findViewById(R.id.adView);

    		// Request for Ads
    		AdRequest adRequest = new AdRequest.Builder().build();

    		// Load ads into Banner Ads
    		adView.loadAd(adRequest);

    		// Load ads into Interstitial Ads
    		interstitial.loadAd(adRequest);

    		 // Prepare an Interstitial Ad Listener
            interstitial.setAdListener(new AdListener() {
                // Each successful load shows the interstitial at once rather than waiting for a
                // later call.
                @Override
                public void onAdLoaded() {
                    // Call displayInterstitial() function
                    displayInterstitial();
                }
            });        

	}//==========================
	
	/** supporting method for showing the interstitial ad */
protected void displayInterstitial() {
	
			// If Ads are loaded, show Interstitial else show nothing.
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		
	}//==========================
	
//=============================================================================================
	/** This Method is called when any navigation link of the 
	 * home screen is selected */
	@SuppressLint("InlinedApi") @Override public void onClick(View v) {
		
		// The header frame only closes the drawer and has no selectable state.
		if(v.getId() == R.id.navigation_drawer_account_view)
		{
			mDrawerLayout.closeDrawer(Gravity.START);
			return;
		}
		
		// A tap on the row already selected just closes the drawer, so the current fragment is not
		// rebuilt; otherwise the selection moves and the drawer closes before the switch below
		// acts.
		if (!v.isSelected()) { 
			onRowPressed((RelativeLayout) v);
		}else{
			mDrawerLayout.closeDrawer(Gravity.START);
			return;
		}
		
		switch(v.getId()){
		
		case R.id.navigation_drawer_account_section:
			// Only an IS_SOCIAL_LOGIN value of "N" opens the picture dialog; any other value skips
			// it.
			if (StoredValue.getMyStringPref( context, StoredValue.IS_SOCIAL_LOGIN).equals("N")){
				uploadImageDialog(img_pic);
			}
			break;
		    
		case R.id.relative_Home:
			// Each fragment row sets the title, replaces the content frame and records page, so
			// onBackPressed knows whether home is showing.
			getSupportActionBar().setTitle("Home");
			getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new HomeFragment1()).commit();
			page="HomePage";
			break;
			
		case R.id.relative_Chat:
			getSupportActionBar().setTitle("Chat");
			getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new FriendListFragment()).commit();
			page="chatPage";
			break;
			
		case R.id.relative_About:
			// About opens a separate activity, so page and the content frame stay as they were.
			Intent intent = new Intent();
			intent.setClass(context, AboutMeActivity.class);
			startActivity(intent);
			break;
			
		case R.id.relative_myquestion:
			getSupportActionBar().setTitle("My Post");
			getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new MyQuestionFragment()).commit();
			page="MyQuestionPage";
			break;
			
		case R.id.relative_myanswer:
			getSupportActionBar().setTitle("My Replies");
			getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new MyAnswerFragment()).commit();
			page="MyAnswerPage";
			break;
			
		case R.id.relative_recent:
			getSupportActionBar().setTitle("Recent Activities");
			getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new RecentInfo()).commit();
			page="RecentPage";
			break;
			
		case R.id.relative_Notification:
			getSupportActionBar().setTitle("Notification");
			// Opening notifications resets the count and hides the badge.
			notificationBadgeCount = 0;
			mTextViewNotificationBadge.setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new NotificationFragment()).commit();
			page="NotificationPage";
			break;
			
		case R.id.relative_Points:
            getSupportActionBar().setTitle("Points");
            getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new PointFragment()).commit();
            page="PointPage";
			break;
			
		case R.id.relative_Settings:
			getSupportActionBar().setTitle("Settings");
			getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new ExtraFragment()).commit();
			page="SettingPage";
			break;
			
		case R.id.relative_logout:
			// This only shows the confirmation dialog; the clearing happens in its Yes handler.
			callLogoutDialog();
			break;
		}
	}
//=============================================================================================
	/** This Method is for loading appropriate widget lying with the clicked navigation link */
	@SuppressLint("InlinedApi") private void onRowPressed(RelativeLayout pressedRow) {
		
		/*
		 * Algorithm: Loop through main entries and unselect those which are not selected and select the single row which is pressed.
		 */
		
		// Check if the pressed row contains special entry or main entry.
		if (pressedRow.getTag() != getResources().getString(R.string.tag_nav_drawer_special_entry))
		{ 
			// Pressed row contains main entry.
			
			for (int i = 0; i < mNavDrawerEntriesRootView.getChildCount(); i++) 
			{
				// Only children of the entries root view are visited, so rows elsewhere in the
				// drawer keep their selected state.
				final View currentView = mNavDrawerEntriesRootView.getChildAt(i);
				
				// Check if the current view contains main entry.
				final boolean currentViewIsMainEntry; 
				
				// The tag is compared with == against a freshly read string resource, so a child
				// counts as a main entry only when its tag is that same String object.
				if (currentView.getTag() == getResources().getString(R.string.tag_nav_drawer_main_entry))
				{	
					currentViewIsMainEntry = true;
				}

				else
				{
					currentViewIsMainEntry = false;
				}
				
				// Check if the current view contains main entry.
				if (currentViewIsMainEntry)
				{ 
					// Among the main entries, the pressed row ends selected and every other one is
					// cleared.
					if (currentView == pressedRow) 
					{
						currentView.setSelected(true);
					}
					
					else 
					{
						currentView.setSelected(false);
					}
				}
			}
		}
		
		
		  // Runs whichever branch was taken, so every row press closes the drawer.
		  mDrawerLayout.closeDrawer(Gravity.START);
//=================================================================
		}
//=============================================================================================
	@Override
	protected void onDestroy() {
	     super.onDestroy();
	    
	     // Clears the chat module's notifyMode flag when the activity is destroyed.
	     ChatModuleUtil.notifyMode = false;
	     
	     // Each of the three receivers registered in onCreate is unregistered here once.
	     unregisterReceiver(numRec);
	     unregisterReceiver(proRec);
	     unregisterReceiver(rcvNot);
	 }
//=============================================================================================
	@Override
	protected void onPause() {
	     super.onPause();
	     
	     // Clears the message-count flag while the activity is not in the foreground; NumReceiver
	     // prints its second line only while the flag is set.
	     ChatModuleUtil.notify_num = false;
	 }
//=============================================================================================	
	class NumReceiver extends BroadcastReceiver {
		/**
		 * Prints the shared unread-message count on every broadcast, and again when notify_num is
		 * set; it changes no view.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("---msg r--"+ChatModuleUtil.num_msg);
			if(ChatModuleUtil.notify_num){
				System.out.println("---msg rv--"+ChatModuleUtil.num_msg);
			}
		}//=================================================================
	}//=====================================================================

	/**
	 * Rebuilds the drawer header from stored preferences, in the same way initialise does,
	 * whenever a RECEIVER_PROFILE broadcast arrives.
	 */
	class ProfileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
	        // Uses the context passed to onReceive for the preferences; a null value leaves that
	        // field's old text or image in place.
	        if(StoredValue.getMyStringPref(context, StoredValue.NAME)!=null){
	        	mTextView_AccountName.setText(StoredValue.getMyStringPref(context, StoredValue.NAME));
	        }
	        if(StoredValue.getMyStringPref(context, StoredValue.CITY)!=null){
	        	mTextView_Location.setText(StoredValue.getMyStringPref(context, StoredValue.CITY)+","+StoredValue.getMyStringPref(context, StoredValue.COUNTRY));
	        }
	        if(StoredValue.getMyStringPref(context, StoredValue.AVTAR)!=null){
	        	CymetoGlobal.imageLoader.DisplayImage(StoredValue.getMyStringPref(context, StoredValue.AVTAR),img_pic);
	        }
	        if(StoredValue.getMyStringPref(context, StoredValue.POINT)!=null){
	        	mTextView_medal.setText("Bronze ("+StoredValue.getMyStringPref(context, StoredValue.POINT)+")");
	        }
			
		}//=================================================================
    }//=====================================================================
	
//=============================================================================================	
	
	public static final String UPDATE_NOTIFICATION = "com.cymeto.updatenotification";
	/**
	 * Only shows a short toast; it does not touch notificationBadgeCount or the badge view.
	 */
	class ReceiverUpdateNotification extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			 // The toast uses the receiver's context and appears whichever screen is current.
			 Toast.makeText(context, "New Notification Available", Toast.LENGTH_SHORT).show();

		}//=================================================================
    }//=====================================================================
	
	  private ReceiverUpdateNotification rcvNot = null;
	
//=============================================================================================	
	/* This is the overridden function for OnBackPressed*/
	String page="HomePage";
	Boolean calledfromupload = false;
	
	/**
	 * On home, back closes an open drawer or else finishes the activity. On any other screen it
	 * closes an open drawer first, and otherwise returns to the home fragment and home row instead
	 * of leaving.
	 */
	@Override
	public void onBackPressed(){
		
		if(page.equals("HomePage")){		
		//HOME
		
	  		if(mDrawerLayout.isDrawerOpen(Gravity.START)){
	  			
	  			mDrawerLayout.closeDrawer(Gravity.START);
			
	  		}else{
	  			finish();
	  		}
		}else if(mDrawerLayout.isDrawerOpen(Gravity.START)){
			
			mDrawerLayout.closeDrawer(Gravity.START);
			
		}else{
			
			getSupportActionBar().setTitle(R.string.toolbar_title_home);
			getSupportFragmentManager().beginTransaction().replace(R.id.main_activity_content_frame, new HomeFragment1()).commit();
			page="HomePage";
			// Moves the drawer selection back to Home, so a later tap on Home counts as already
			// selected and only closes the drawer.
			onRowPressed(relativeLayout_Home);
		}
			
	}//==========================================================================================
	
//=============================================================================================	
	/**
	 * This method shows dialog during logout from the application 
	 */
	/* This Dialog is called on the logout */
	public void callLogoutDialog(){
		// setCancelable(false) keeps the back key and outside taps from dismissing the dialog, so
		// the user must choose Yes or No.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// Setting Dialog Title
		alertDialogBuilder.setTitle("Logout");
		// Setting Dialog Message
		alertDialogBuilder.setMessage("Do you want to LogOut!!!").setCancelable(false)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				// if this button is clicked, close
				// current activity
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				// CLEAR_TOP closes any activities above an existing LoginActivity in the task;
				// finish() below also ends this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// Clears the current access token held by the Facebook SDK.
				AccessToken.setCurrentAccessToken(null);
					
				StoredValue.setMyStringPref(context, StoredValue.AVTAR, null);
				StoredValue.setMyStringPref(context, StoredValue.CHAT_PASSWORD, null);
				StoredValue.setMyStringPref(context,StoredValue.CHAT_USER,null);
				StoredValue.setMyStringPref(context,StoredValue.CITY,null);
				StoredValue.setMyStringPref(context,StoredValue.COUNTRY,null);
				StoredValue.setMyStringPref(context,StoredValue.EMAIL,null);
				// IS_LOG_OUT and IS_REMEMBER are set to "Y" and IS_SOCIAL_LOGIN to "N" (as
				// SplashActivity first sets it; an email log-in leaves it as it is), while the
				// other stored user values are cleared to null.
				StoredValue.setMyStringPref(context,StoredValue.IS_LOG_OUT,"Y");
				StoredValue.setMyStringPref(context,StoredValue.IS_REMEMBER,"Y");
				StoredValue.setMyStringPref(context,StoredValue.IS_SOCIAL_LOGIN,"N");
				StoredValue.setMyStringPref(context,StoredValue.LATITUDE,null);
				StoredValue.setMyStringPref(context,StoredValue.LONGITUDE,null);
				StoredValue.setMyStringPref(context,StoredValue.MSISDN,null);
				StoredValue.setMyStringPref(context,StoredValue.NAME,null);
				StoredValue.setMyStringPref(context,StoredValue.PASSWORD,null);
				StoredValue.setMyStringPref(context,StoredValue.POINT,null);
				StoredValue.setMyStringPref(context,StoredValue.SIGNINSOURCE,null);
				StoredValue.setMyStringPref(context,StoredValue.USERID,null);
				
				// The shared lists live in CymetoGlobal beyond this activity, so they are emptied
				// in place, each after a null check.
				if(CymetoGlobal.friendList!=null){
					CymetoGlobal.friendList.clear();
				}
				
				if( CymetoGlobal.menteeList!=null){
					CymetoGlobal.menteeList.clear();
				}
				
				if(CymetoGlobal.mentoreList!=null){
					CymetoGlobal.mentoreList.clear();
				}
				
				if(CymetoGlobal.contactArray!=null){
					CymetoGlobal.contactArray.clear();
				}
				
				if(CymetoGlobal.workArray!=null){
					CymetoGlobal.workArray.clear();
				}
				
				// The chat connection is dropped and its static reference set to null; the friend
				// list table is deleted only when a connection existed.
				if(XMPPService.connection!=null){
					XMPPService.connection.disconnect();
					XMPPService.connection=null;
					db.deleteFriendListTable();
				}
				// Login is started before this activity finishes.
				startActivity(intent);
				finish();
			}
		})
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				// if this button is clicked, 
				// just close the dialog box and do nothing
				dialog.cancel();
			}
		});
		// Creating Alert Dialog with above defined Description
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Showing Dialog Box
		alertDialog.show();	
	}//=========================
	
	           /*  Result Code Work for get image from GALLERY & CAMERA*/
//=============================================================================================	

	Uri outputFileUri = null;
	/**
	 * Holds the compressed picture bytes from onActivityResult until UploadImageNetworkRequest
	 * writes them out, so uploadImage must run only after it is set.
	 */
	ByteArrayOutputStream bos = null;
	/**
	 * Request code 100 is the camera capture from uploadImageDialog, and any other code is handled
	 * as a gallery pick (GALLERY_PICTURE is 1). Both paths decode a downsampled bitmap, compress
	 * it to PNG in bos, show it in the header and start the upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 100){
		if (resultCode == RESULT_OK){

			// Same path that uploadImageDialog passed to the camera as EXTRA_OUTPUT, named from
			// the stored user id.
			File file = new File(Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
			
			outputFileUri = Uri.fromFile(file);
			 
			ContentResolver cr = context.getContentResolver();
			InputStream in=null;
			// A missing file leaves in null, and this whole branch then does nothing.
			try {
				in = cr.openInputStream(outputFileUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(in!=null){
				
				BitmapFactory.Options options = new BitmapFactory.Options();

				// Decode targets in pixels: 150 dp and 100 dp become 300 and 200 px at density 2.
				float dimenSampleLow = getDimension(150);
                float dimenSampleHigh = getDimension(100);
     
                
                // When the camera returns a URI, the orientation comes from its MediaStore row and
                // the target is 100 dp wide by 150 dp high. Otherwise the orientation comes from
                // the file's EXIF tag and the target is 150 dp wide by 100 dp high.
                if(data!=null&&data.getData()!=null){

                	// A returned URI whose text contains "video" is rejected with a message, and
                	// nothing is decoded or uploaded.
                	if(data.getData().toString().contains("video"))
                	{
                		CymetoGlobal.displayMessage("Not supported", context);
                		return;
                	}
 	                bit = decodeSampledBitmapFromFile(file,dimenSampleHigh, dimenSampleLow);
 	                // rotationForImage returns the MediaStore orientation column, and
 	                // getRoatatedData handles only 0, 90, 180 and 270 from it.
 	                bit = getRoatatedData(rotationForImage(context, data.getData()), bit);
                }else{
                	int   rotate      = 0;
                	try
                	{ 
                	 // The EXIF path is built by string concatenation from the same name; any
                	 // failure here leaves rotate at 0.
                	 ExifInterface exif = new ExifInterface(Environment.getExternalStorageDirectory() + "/"+ StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
                	 int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                	  rotate = (int) exifOrientationToDegrees(orientation); 
                     
                	}catch (Exception e){ 
                	  e.printStackTrace();
                	}
                	bit = decodeSampledBitmapFromFile(file,dimenSampleLow, dimenSampleHigh);

                	bit = getRoatatedData(rotate, bit);
                }
  
                  bos = new ByteArrayOutputStream();
                  // PNG is lossless, so the quality argument of 99 does not change the output
                  // bytes.
                  bit.compress(Bitmap.CompressFormat.PNG,99, bos);
                  
                  // The header shows the new picture at once, before the server answers.
                  img_pic.setImageBitmap(bit);
                  // The upload reads bos, so it must start only after the compress call above.
                  uploadImage();
			}
					
		}// END	
		}else{
			// Gallery path: getImagePath turns the picked URI into a file path, and the URI's own
			// path is kept when that lookup yields nothing.
			if (resultCode == RESULT_OK) {
		        if (data != null) {
		        	Uri   selectedImageUri = data.getData();
		            String filemanagerstring = selectedImageUri.getPath();
		            String filename=getImagePath(selectedImageUri);
		            if (filename != null) {
		            	filemanagerstring=filename;
		             }
		           
		         File file = new File(filemanagerstring);
		         outputFileUri = Uri.fromFile(file);
		         ContentResolver cr = context.getContentResolver();
		         InputStream in=null;
		         try {
						in = cr.openInputStream(outputFileUri);
					} catch (FileNotFoundException e) {
						
						e.printStackTrace();
					}
					if(in!=null){
						
						BitmapFactory.Options options = new BitmapFactory.Options();
		
						float dimenSampleLow = getDimension(150);
		                float dimenSampleHigh = getDimension(100);
		     
		                // This local shadows the bit field, so a gallery result never replaces the
		                // field.
		                Bitmap bit;
		                if(data!=null&&data.getData()!=null){
	
		                	if(data.getData().toString().contains("video"))
		                	{
		                		CymetoGlobal.displayMessage("Not supported", context);
		                		return;
		                	}
		 	                // Gallery pictures are decoded with no rotation step.
		 	                bit = decodeSampledBitmapFromFile(file,dimenSampleHigh, dimenSampleLow);
		                }else{

		                	try{ 
		                	 ExifInterface exif = new ExifInterface(Environment.getExternalStorageDirectory() + "/"+ StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
		                	}catch (Exception e){ 
		                	  e.printStackTrace();
		                	}
		                	bit = decodeSampledBitmapFromFile(file,dimenSampleLow, dimenSampleHigh);
		                }
		  
		                  bos = new ByteArrayOutputStream();
		                  bit.compress(Bitmap.CompressFormat.PNG,99, bos);
		                  
		                  img_pic.setImageBitmap(bit);
		                  uploadImage();
		            }
		         }
			}
		}
		
	}//==============================================================
	
	  /* Converts a dp value to pixels */
	
	  public float getDimension(int dp){
	    	
	    	// Converts dp to pixels with the display density, so 150 dp at density 2.0 returns
	    	// 300.0.
	    	Resources resources = context.getResources();
			float px = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					dp, 
					resources.getDisplayMetrics()
			);
			
			return px;
	    }//=====================================================
	 
	  
	  /**
	   * Decodes the file twice: first only the bounds to learn its size, then the pixels with the
	   * sample size from calculateInSampleSize. It returns null when the file cannot be opened.
	   */
	  public Bitmap decodeSampledBitmapFromFile(File file,float reqWidth, float reqHeight) {
	        Bitmap bit = null;
	      
	    		try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(
						new FileInputStream(file),
						null,
						options
					);
					// Computed between the two passes, from the outWidth and outHeight that the
					// bounds pass filled in.
					options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
					options.inJustDecodeBounds = false;
				bit = BitmapFactory.decodeStream(
					new FileInputStream(file),
					null,
					options
				    );
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}
				
				return  bit;
			}//===========================================
	  /**
	   * Returns 1 when the image already fits the request. Otherwise it starts from the rounded
	   * ratio on the image's shorter side and raises it one step at a time while the sampled pixel
	   * count exceeds twice the requested area. For 3000 wide by 4000 high against 300 by 200, it
	   * starts at round(3000/300)=10; 12,000,000/100 = 120,000 is not above 120,000, so it returns
	   * 10.
	   */
	  private static int calculateInSampleSize(

		        BitmapFactory.Options options, float reqWidth, float reqHeight) {

		    // Raw height and width of image

		    final int height = options.outHeight;

		    final int width = options.outWidth;

		    int inSampleSize = 1;

		    // Images within the request in both dimensions are decoded at full size.
		    if (height > reqHeight || width > reqWidth) {

		        // Calculate ratios of height and width to requested height and width

		        final int heightRatio;
		        final int widthRatio;
		        
		        if(width>height){
		        	widthRatio = Math.round(width / reqWidth);
			        heightRatio = Math.round(height / reqHeight);
		        	
		        	inSampleSize = heightRatio ;
		        }else{
		        	widthRatio = Math.round(width / reqWidth);
			        heightRatio = Math.round(height / reqHeight);
		        
		        	inSampleSize = widthRatio ;}
		        
		        final float totalPixels = width * height;
		        final float totalReqPixelsCap = (reqWidth * reqHeight) * 2;
		        // Here the loop does work: 4000 wide by 1000 high against 300 by 200 starts at
		        // round(1000/200)=5, and 4,000,000/25 = 160,000 exceeds 120,000, so it moves to 6,
		        // where 111,111 passes.
		        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
		             inSampleSize++;
		        }
		 
		        
		    }

		    return inSampleSize;

		}//=============================================

	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Only content URIs are queried, and the first row's orientation column is returned; another
	 * scheme or an empty result gives 0.
	 */
	private int rotationForImage(Context context, Uri uri){
		
				if (uri.getScheme().equals("content")) {
					String[] projection = { MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.TITLE };
					Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
	
					if (c.moveToNext()) {
						return c.getInt(0);
					}
				}
				return 0;
	}
	
				/* Rotates the bitmap; returns null for an unsupported angle */
				public Bitmap getRoatatedData(int rot,Bitmap bit){
					
					// Each supported angle builds a new bitmap through this matrix with filtering
					// on; the 0 case goes through the same call with a zero rotation.
					Matrix mat = new Matrix();
					
					switch(rot){
                    
                    case 90:
                    	mat.postRotate(90);
                    	
                    	bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), mat, true);
                    	break;
                    	
                    case 180:
                    	mat.postRotate(180);
                    	
                    	bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), mat, true);
                    	break;
                    	
                    case 270:
                    	mat.postRotate(270);
                    
                    	bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), mat, true);
                    	break;
                    	
                    case 0:
                    	mat.postRotate(0);
                    	
                    	bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), mat, true);
                    	break;
                    
                    default:
                    	bit = null;
                    	break;
					}
					return bit;
					
				}//===================================================
				
				/**
				 * Maps the EXIF orientation tag to degrees; flipped, transposed and unknown
				 * orientations all give 0.
				 */
				private static float exifOrientationToDegrees(int exifOrientation)	{ 
	
					        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) 
					                return 90; 
					        
					        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) 
					                return 180;  
					        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) 
					            return 270;
					        else
					       
					            return 0;
						 
						 
				}//=========================================
				
		/**
		 * Reads the file path in the MediaStore DATA column for the URI; with no cursor or a null
		 * value, the URI's own path is returned.
		 */
		public String getImagePath(Uri uri){
		String[] projection = { MediaStore.Images.Media.DATA };
			
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			
			String selectedImagePath = null;
					
			// The query may return no cursor; fall back to the uri path then.
				if(cursor!=null){
					
					// getColumnIndexOrThrow throws when the provider's result has no DATA column.
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					
					selectedImagePath = cursor.getString(column_index);
				}
				
				if(selectedImagePath == null)
				 selectedImagePath = uri.getPath();
				return selectedImagePath;
		}//==========================================
		
		/**
		 * Starts the background upload to the server's imageUpload.jsp, tagging the task so that
		 * onPostExecute routes the reply to handle_uploadimage.
		 */
		public void uploadImage(){
			try 
			{
					String url = CymetoGlobal.URL + "imageUpload.jsp";

					UploadImageNetworkRequest nr = new UploadImageNetworkRequest();
					nr.SetOptype("imageUpload");
					nr.execute(url);
				
			}catch (Exception e){
				e.printStackTrace();
			}
			} //================================
		
		/**
		 * Posts the bytes in bos as a file on a background thread; its String result is the raw
		 * response body, or an empty string when any step throws.
		 */
		public class UploadImageNetworkRequest  extends AsyncTask<String, Integer, String> {

			String optype = "";

			/**
			 * The value set here decides in onPostExecute whether the reply is handled, so it must
			 * be set before execute().
			 */
			public void SetOptype(String optype){
				this.optype = optype;
				System.out.println(optype);
			}//================

			@Override
			protected String doInBackground(String... params) {

				// The URL comes from the single execute argument.
				String url = params[0];
				String sResponse = "";

				try 
				{

					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(url);
                   
					// The bytes go into a file named from the user id plus "01.png" on external
					// storage, because FileEntity sends a file.
					File imageFile=new File( Environment.getExternalStorageDirectory(),StoredValue.getMyStringPref(context, StoredValue.USERID)+"01.png");
					FileOutputStream fileOutputStream=new FileOutputStream(imageFile);
					fileOutputStream.write(bos.toByteArray());
					
					FileEntity fileEntity=new FileEntity(imageFile, "binary/octet-stream");
					// Chunked transfer sends the body without a Content-Length header.
					fileEntity.setChunked(true);
					
					// Custom headers give the server the name "<user id>.png", the user id, a flag
					// and a token from CymetoGlobal.encryptService for this operation.
					httpPost.addHeader("FILENAME_STR",StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
					httpPost.addHeader("userId",StoredValue.getMyStringPref(context, StoredValue.USERID));
				    httpPost.addHeader("flag","1");
				    httpPost.addHeader("authToken", CymetoGlobal.encryptService("imageUpload"));
					httpPost.setEntity(fileEntity);
					
				
					// Blocks this background thread until the server replies.
					HttpResponse response = httpClient.execute(httpPost);

					ByteArrayOutputStream  outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					byte[] responseBody = outstream.toByteArray();

					// The body is decoded with the platform default charset.
					sResponse =  new String(responseBody);
					
				}catch (Exception e){
					e.printStackTrace();
				}

				// When anything above throws, the empty string reaches handle_uploadimage, which
				// fails to parse it, so the stored avatar stays as it was.
				return sResponse;
			}//================================================

			@Override
			protected void onPostExecute(String result) {

				// Dismisses the shared progress dialog whenever it exists, whichever screen
				// created it.
				if (CymetoGlobal.pd != null){
					CymetoGlobal.pd.dismiss();
				}
				
				super.onPostExecute(result);

				// Only "imageUpload" replies are handled; any other optype is ignored.
				if(optype.equals("imageUpload"))
				{
					handle_uploadimage(result);
				}
			}//=====================

			@Override
			protected void onProgressUpdate(Integer... values){
				super.onProgressUpdate(values);
				
			}//=============================

		}//===================================================
		
	/**
	 * Offers camera or gallery as the picture source. Each choice starts the matching activity for
	 * a result and closes the dialog, and the picture then lands in img_pic through
	 * onActivityResult.
	 */
	public void uploadImageDialog(ImageView img){
		
		final Dialog dialog = new Dialog(context);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_image_upload_dialog);

		ImageView camera = (ImageView)dialog.findViewById(R.id.camera_upload);
        ImageView gallary = (ImageView)dialog.findViewById(R.id.gallary_upload);
        
        camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The camera is told to write into this file, and onActivityResult rebuilds the
				 // same path to read it back.
				 File file = new File(Environment.getExternalStorageDirectory(),StoredValue.getMyStringPref(context, StoredValue.USERID)+".png");
			     outputFileUri = Uri.fromFile(file);
			     
				Intent myCameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				myCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				// Request code 100 sends the result to the camera branch of onActivityResult.
				startActivityForResult(myCameraIntent,100);

				dialog.dismiss();
			}
		});
        gallary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent pictureActionIntent = null;
				// Picks from the external image store, limited to image types.
				pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);		
				pictureActionIntent.setType("image/*");
				pictureActionIntent.putExtra("return-data", true);
				// GALLERY_PICTURE is 1, and onActivityResult handles any code other than 100 as a
				// gallery pick.
				startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
				
				dialog.dismiss();
			}
		});
        
		dialog.show();
		
	}//===========================
	
	int GALLERY_PICTURE=1;
	/**
	 * Bitmap decoded in the camera branch of onActivityResult; the gallery branch uses its own
	 * local instead.
	 */
	Bitmap bit=null;
	
	/**
	 * Parses the server reply after replacing every run of ten "a" characters with a double quote.
	 * Status "0" stores the returned imgUrl as the avatar preference, any other status shows "Try
	 * again", and parse errors are only printed.
	 */
	public void handle_uploadimage(String Response){
		JSONObject jres;
		try{
			Response = Response.replace("aaaaaaaaaa", "\"");
			jres = new JSONObject(Response);
			String status = jres.getString("status");
			
			if(status.equals("0")){
				
				String imgUrl=jres.getString("imgUrl");
				// Only the stored URL changes here; img_pic already shows the local bitmap and is
				// not reloaded.
				StoredValue.setMyStringPref(context, StoredValue.AVTAR, imgUrl);
				
			}else{ 
				
				CymetoGlobal.displayMessage("Try again", context);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}// END
	
}
