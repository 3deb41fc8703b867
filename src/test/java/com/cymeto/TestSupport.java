package com.cymeto;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Waits for the app's background work (AsyncTasks, timers, chat threads) while running the main looper. */
public class TestSupport {

	/** Gives the app the signing certificate a device-installed package has (SplashActivity logs its hash). */
	public static void installSignature() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.cymeto.main").signatures = new Signature[] { new Signature("0102") };
	}

	public static <T> T waitFor(Callable<T> result) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = result.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}
}
