/*
 * Activity that only shows the help_activity layout and has no logic of its own.
 */
package com.cymeto.extra;

import android.app.Activity;
import android.os.Bundle;

import com.cymeto.main.R;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
	}
}
