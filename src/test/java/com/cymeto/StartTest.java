package com.cymeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cymeto.authentication.LoginActivity;
import com.cymeto.authentication.SplashActivity;
import com.cymeto.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheLoginFormWhenNobodyIsSignedIn() throws Exception {
		TestSupport.installSignature();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = TestSupport.waitFor(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.edUId).isShown());
		assertTrue(login.findViewById(R.id.edPwd).isShown());
		assertTrue(login.findViewById(R.id.btnSubmit).isShown());
	}
}
