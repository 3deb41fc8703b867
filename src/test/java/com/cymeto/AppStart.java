package com.cymeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymeto.authentication.SplashActivity;
import com.cymeto.authentication.WelcomeScreen;
import com.cymeto.main.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity under Robolectric and walks it through log-in to the main
 * screen, printing each screen it reaches (README: mvn -q test -Dtest=AppStart). It logs in as
 * -Dcymeto.email / -Dcymeto.password, or else as an account it signs up on the server stand-in.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		String email = System.getProperty("cymeto.email"), password = System.getProperty("cymeto.password");
		if (email == null) {
			TestSupport.Account account = TestSupport.newAccount("Cymeto User");
			email = account.email;
			password = account.password;
		}
		TestSupport.installSignature();
		Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
		screen = show(next(screen));
		((TextView) screen.findViewById(R.id.edUId)).setText(email);
		((TextView) screen.findViewById(R.id.edPwd)).setText(password);
		screen.findViewById(R.id.btnSubmit).performClick();
		screen = show(next(screen));
		if (screen instanceof WelcomeScreen) {
			screen.findViewById(R.id.welcomeContinue).performClick();
			screen = show(next(screen));
		}
	}

	/** The screen the given one opens next, started as Android would start it. */
	static Activity next(Activity from) throws Exception {
		Intent next = TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(from).getNextStartedActivity();
		});
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	static Activity show(Activity activity) throws Exception {
		// let the screen's own loading (e.g. the main screen's profile) land first
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		System.out.println("== screen: " + activity.getClass().getName());
		texts(activity.getWindow().getDecorView());
		return activity;
	}

	static void texts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("   " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
