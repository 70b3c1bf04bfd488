/*
 * Covers what happens when the launcher opens the app. When the backend cannot be reached, the
 * splash screen shows a connection-error toast and stays. Otherwise, after at least two seconds it
 * opens the screen matching the stored login state, and the product listing from the server ends
 * up queryable through DBAdapter.
 */
package com.zalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalnolin.activity.HomeActivity;
import com.zalnolin.activity.LoginActivity;
import com.zalnolin.activity.MainApplication;
import com.zalnolin.activity.SelectCollege;
import com.zalnolin.activity.SplashScreen;
import com.zalnolin.persistance.DBAdapter;
import com.zalnolin.prefs.AppPrefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensSplashWhichStaysWithAToastWhenTheBackendIsUnreachable() throws Exception {
		// Stopping the server closes its listener and open connections, so every request from the
		// splash fails. The finally block restarts it on the same port for the tests that follow.
		server.stop();
		try {
			Activity splash = launch();
			assertTrue(splash instanceof SplashScreen);
			assertTrue(context() instanceof MainApplication);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getLatestToast() != null;
				}
			});
			assertEquals("Connection error. Try again after some time", ShadowToast.getTextOfLatestToast());
			// The failure must neither open another screen nor finish the splash.
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertFalse(splash.isFinishing());
		} finally {
			server.start(port);
		}
	}

	@Test
	public void startLoadsTheListingAndOpensTheScreenOfTheLoginState() throws Exception {
		long started = System.currentTimeMillis();
		Activity splash = launch();
		assertEquals(LoginActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
		// The splash must stay on screen at least 2000 ms before it moves on.
		assertTrue(System.currentTimeMillis() - started >= 2000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The listing may still be being stored when LoginActivity starts, so the test
				// polls until a known row is readable.
				return DBAdapter.getValuesForKey(context(), DBAdapter.COLUMN_VARIANT, where("model", "Passion Pro")).contains("Disc");
			}
		});
		// A row with a field past the header, and a condition without a value
		List<String> i20 = DBAdapter.getValuesForKey(context(), DBAdapter.COLUMN_VARIANT,
				where("model", "i20", "brand", null, "category", "3"));
		// The order in which rows come back is not part of the contract, so the list is sorted
		// before comparing.
		Collections.sort(i20);
		assertEquals(Arrays.asList("Asta", "Era"), i20);

		// Only the stored login state changes between these launches: fb_login must route to
		// SelectCollege and server_login to HomeActivity.
		AppPrefrences.getInstance(context()).setLoginState(AppPrefrences.fb_login);
		assertEquals(SelectCollege.class.getName(), waitForStart(launch()).getComponent().getClassName());
		AppPrefrences.getInstance(context()).setLoginState(AppPrefrences.server_login);
		assertEquals(HomeActivity.class.getName(), waitForStart(launch()).getComponent().getClassName());
	}
}
