/*
 * Activity that shows the welcome layout. When Continue is tapped, it starts MainActivity and then
 * finishes itself.
 */
package com.cymeto.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymeto.main.MainActivity;
import com.cymeto.main.R;

/* Shown once after a first sign-in; Continue opens the main screen. */
public class WelcomeScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screen);

		findViewById(R.id.welcomeContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WelcomeScreen.this, MainActivity.class);
				startActivity(intent);
				// finish() removes this screen from the back stack, so pressing Back on the main
				// screen does not return here.
				finish();
			}
		});
	}
}
