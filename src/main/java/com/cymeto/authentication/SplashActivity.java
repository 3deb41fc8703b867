/*
 * Shows a splash layout, initialises the Facebook SDK, fills in default preferences and logs the
 * app's signing-key hashes. After 1500 ms it opens MainActivity or LoginActivity. The choice
 * depends on the IS_LOG_OUT preference, which onCreate fills in before the timer fires. When no
 * XMPP connection exists and the user is still logged in, it derives chat credentials from the
 * stored email and starts XMPPService before opening the main screen.
 */
package com.cymeto.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.cymeto.background.XMPPService;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.MainActivity;
import com.cymeto.main.R;
import com.cymeto.utils.ChatModuleUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds before splashTask runs.
	 */
	private int splashtime = 1500;
	Handler handler = new Handler();
	 
	Context context;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        FacebookSdk.sdkInitialize(getApplicationContext());
 
        setContentView(R.layout.splash_screen);
        
        context = SplashActivity.this;
        
        // Each default is written only when the preference is missing, so values saved by earlier
        // sessions are kept.
        if (StoredValue.getMyStringPref(context, StoredValue.IS_LOG_OUT) == null) {
			StoredValue.setMyStringPref(context, StoredValue.IS_LOG_OUT, "Y");
		}

		if (StoredValue.getMyStringPref(context, StoredValue.IS_FIRST_TIME) == null) {
			StoredValue.setMyStringPref(context, StoredValue.IS_FIRST_TIME, "1");
		}
		
		if (StoredValue.getMyStringPref(context, StoredValue.IS_REMEMBER) == null) {
			StoredValue.setMyStringPref(context, StoredValue.IS_REMEMBER, "N");
		}

		if (StoredValue.getMyStringPref(context, StoredValue.IS_SOCIAL_LOGIN) == null) {
			StoredValue.setMyStringPref(context, StoredValue.IS_SOCIAL_LOGIN, "N");
		}
		
		 try {
		        PackageInfo info = getPackageManager().getPackageInfo(
		                "com.cymeto.main", 
		                PackageManager.GET_SIGNATURES);
		        // Logs a Base64 SHA digest of each signing certificate under the "KeyHash:" tag.
		        for (Signature signature : info.signatures) {
		            MessageDigest md = MessageDigest.getInstance("SHA");
		            md.update(signature.toByteArray());
		            Log.v("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		        }
		    } catch (PackageManager.NameNotFoundException e) {

		    } catch (NoSuchAlgorithmException e) {

		    }
		
		// Runs on the Timer's background thread and starts the next activity from there.
		TimerTask splashTask = new TimerTask() {
		           public void run() {
		        	   if ((XMPPService.connection != null)) {
							Intent intent = new Intent();
							// "N" means the user stayed logged in; IS_LOG_OUT was given a default
							// above, so the lookup has a value to compare.
							if (StoredValue.getMyStringPref(context, StoredValue.IS_LOG_OUT).equals("N")) {
								StoredValue.getMyStringPref(context, StoredValue.EMAIL);
								intent.setClass(SplashActivity.this, MainActivity.class);										
							} else {
								intent.setClass(SplashActivity.this, LoginActivity.class);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
							// Finishing removes the splash screen from the back stack, so Back
							// does not return to it.
							finish();
						} else {
							Intent intent = new Intent();
							if (StoredValue.getMyStringPref(context, StoredValue.IS_LOG_OUT).equals("N")) {
								String email = StoredValue.getMyStringPref(context, StoredValue.EMAIL);
								ChatModuleUtil.userID = email.replace("@", "_");
								ChatModuleUtil.password = email + "cymeto";
								Intent intservice = new Intent(getApplicationContext(), XMPPService.class);
								startService(intservice);
								intent.setClass(SplashActivity.this, MainActivity.class);										
							} else {
								intent.setClass(SplashActivity.this, LoginActivity.class);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
							finish();
						}
		        	   
		           }
		        };
		   try {
			   
		          Timer timer = new Timer(); 
		          timer.schedule(splashTask, splashtime); 
		   }catch (Exception e) {
			   e.printStackTrace();
		}
		 
    }
     
}
