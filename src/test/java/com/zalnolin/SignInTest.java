/*
 * Drives the sign-in screens under Robolectric against the `server` object from AppTestBase, whose
 * colleges, accounts and stored objects the tests read back to check what the app sent. The tests
 * cover a Facebook login that fills the preferences and uploads a profile picture, failed logins
 * that leave the app signed out, the six help pages, the college list, registering a college, and
 * confirming a college, which creates a server account and session. The helpers read the shared
 * AppPrefrences instance, name the activity a screen starts, wait for a toast and look up a server
 * college by exact name.
 */
package com.zalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.activity.ConfirmCollege;
import com.zalnolin.activity.HomeActivity;
import com.zalnolin.activity.HowAppWorks;
import com.zalnolin.activity.LoginActivity;
import com.zalnolin.activity.RegisterNewCollege;
import com.zalnolin.activity.SelectCollege;
import com.zalnolin.apputils.Utils;
import com.zalnolin.http.HTTPFetchYourPosts;
import com.zalnolin.prefs.AppPrefrences;
import com.zalnolin.s3.S3Base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

	private static AppPrefrences prefs() {
		return AppPrefrences.getInstance(context());
	}

	/**
	 * Gives the class name of the intent that waitForStart reports for the activity, so a test can
	 * compare it with `X.class.getName()`.
	 */
	private static String started(Activity activity) throws Exception {
		return waitForStart(activity).getComponent().getClassName();
	}

	private static void waitForToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	private static Map<String, Object> college(String name) {
		for (Map<String, Object> c : server.colleges())
			if (name.equals(c.get("name")))
				return c;
		// Null when no college has exactly this name, case included.
		return null;
	}

	@Test
	public void loginStoresTheGraphProfileUploadsThePictureAndOpensSelectCollege() throws Exception {
		// The picture key is removed first, so the wait at the end of this test can only pass
		// through an upload made by this login.
		new S3Base().triggerDelete(S3Base.BASE_DIR.profile, "100001");
		Activity login = open(new Intent(context(), LoginActivity.class));
		login.findViewById(R.id.textview_login).performClick();

		assertEquals(SelectCollege.class.getName(), started(login));
		// These values come from the profile the sign-in fetched for the token in the
		// facebook.access_token property.
		assertEquals("100001", prefs().getUserId());
		assertEquals("Rahul", prefs().getFirstName());
		assertEquals("male", prefs().getSex());
		assertEquals("rahul.sharma@example.com", prefs().getEmailId());
		assertEquals(AppPrefrences.fb_login, prefs().getLoginState());
		// The picture upload may still be running after SelectCollege has opened, so the server's
		// object store is polled rather than checked once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.object("profile/100001.jpg") != null;
			}
		});
	}

	@Test
	public void loginWithAnUnknownOrMissingTokenShowsAToastAndStays() throws Exception {
		// The current token is saved here so that the finally block can put it back for the other
		// tests.
		String token = System.getProperty("facebook.access_token");
		try {
			// The two bad cases take different paths. An unknown token reaches the server, whose
			// /me answers with an OAuth error. An empty token makes the LoginManager stub call
			// onError without any request.
			for (String bad : new String[] { "TOKEN_NOBODY", "" }) {
				System.setProperty("facebook.access_token", bad);
				// Without this reset, waitForToast would succeed at once on the second pass by
				// seeing the toast left from the first.
				ShadowToast.reset();
				Activity login = open(new Intent(context(), LoginActivity.class));
				login.findViewById(R.id.textview_login).performClick();
				waitForToast();
				assertNull(shadowOf(login).getNextStartedActivity());
				assertFalse(login.isFinishing());
				// A failed sign-in must store nothing: the state stays un_auth and no user id is
				// written.
				assertEquals(AppPrefrences.un_auth, prefs().getLoginState());
				assertNull(prefs().getUserId());
			}
		} finally {
			System.setProperty("facebook.access_token", token);
		}
	}

	@Test
	public void howItWorksPagesThroughSixPagesAndReturnsToLogin() throws Exception {
		Activity login = open(new Intent(context(), LoginActivity.class));
		login.findViewById(R.id.textview_how_it_works).performClick();
		Intent help = waitForStart(login);
		assertEquals(HowAppWorks.class.getName(), help.getComponent().getClassName());

		Activity how = open(help);
		TextView next = (TextView) how.findViewById(R.id.textview_next);
		// Five clicks move from page 1 to page 6. Until then the button must not read FINISH, and
		// no click may start an activity.
		for (int page = 1; page <= 5; page++) {
			assertFalse("FINISH before page " + page, next.getText().toString().equalsIgnoreCase("finish"));
			next.performClick();
			assertNull(shadowOf(how).getNextStartedActivity());
		}
		assertEquals("FINISH", next.getText().toString());
		next.performClick();
		assertEquals(LoginActivity.class.getName(), started(how));
		assertTrue(how.isFinishing());

		// The first HowAppWorks is finishing, so a fresh one is opened from the same intent to
		// test the back button separately.
		Activity again = open(help);
		again.findViewById(R.id.textview_back).performClick();
		assertEquals(LoginActivity.class.getName(), started(again));
	}

	@Test
	public void selectCollegeListsTheServersCollegesAndATapOpensConfirmCollege() throws Exception {
		Activity select = open(new Intent(context(), SelectCollege.class));
		final ListView list = (ListView) select.findViewById(R.id.listview_college_company);
		// The list fills from the server asynchronously. Both the adapter count and the laid-out
		// children are awaited because getChildAt below needs rendered rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() >= 3 && list.getChildCount() >= 3;
			}
		});
		// Rows show the names in upper case, while the extras checked below carry the server's
		// original spelling.
		String[] names = { "INDIAN INSTITUTE OF TECHNOLOGY DELHI", "DELHI COLLEGE OF ENGINEERING",
				"BIRLA INSTITUTE OF TECHNOLOGY AND SCIENCE" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.textview_college_company_name)).getText().toString());

		// Position 1 is the second row, Delhi College of Engineering.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent confirm = waitForStart(select);
		assertEquals(ConfirmCollege.class.getName(), confirm.getComponent().getClassName());
		Bundle extras = confirm.getExtras();
		assertEquals("Delhi College of Engineering", extras.getString("name"));
		assertEquals("Bawana Road, Delhi", extras.getString("address"));
		assertEquals(2, extras.getInt("id"));
		assertEquals("DCE", extras.getString("short_name"));
		// The member count is compared with the server's current value rather than a constant,
		// because creating an account changes it.
		assertEquals(((Number) college("Delhi College of Engineering").get("members")).intValue(), extras.getInt("members", -1));
	}

	@Test
	public void registerCollegeNeedsBothFieldsThenAddsItAndReturnsToSelectCollege() throws Exception {
		// The nanoTime suffix makes the name unique, so college(name) finds only the entry this
		// test adds, even if the server already holds others.
		String name = "zal institute " + System.nanoTime();
		int before = server.colleges().size();
		Activity register = open(new Intent(context(), RegisterNewCollege.class));
		TextView nameField = (TextView) register.findViewById(R.id.edittext_enter_collegecompany_name);
		TextView placeField = (TextView) register.findViewById(R.id.edittext_enter_collegecompany_location);
		nameField.setText(name);
		// With only the name filled in, the app must refuse with a toast, start nothing and send
		// nothing that adds a college.
		register.findViewById(R.id.textview_register).performClick();
		waitForToast();
		assertEquals("Please Enter College/Company Name Or Location", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals(before, server.colleges().size());

		placeField.setText("sector 9, noida");
		register.findViewById(R.id.textview_register).performClick();
		assertEquals(SelectCollege.class.getName(), started(register));
		// college(name) matches the exact name, so this lookup also shows the name reached the
		// server unchanged.
		assertEquals("sector 9, noida", college(name).get("address"));
	}

	@Test
	public void confirmCollegeCreatesTheAccountKeepsTheSessionAndOpensHome() throws Exception {
		// Sets up the user a Facebook login would have stored. The intent extras mirror what
		// SelectCollege passes for the second college.
		prefs().setUserDetails("100001", "male", "Rahul Sharma", "Rahul", "rahul.sharma@example.com");
		Intent intent = new Intent(context(), ConfirmCollege.class).putExtra("id", 2)
				.putExtra("name", "Delhi College of Engineering").putExtra("address", "Bawana Road, Delhi")
				.putExtra("members", 7).putExtra("short_name", "DCE");
		Activity confirm = open(intent);
		confirm.findViewById(R.id.textview_confirm).performClick();

		assertEquals(HomeActivity.class.getName(), started(confirm));
		assertEquals(2, prefs().getColgId());
		assertEquals("DCE", prefs().getCollegeShortName());
		assertEquals(AppPrefrences.server_login, prefs().getLoginState());
		Map<String, Object> account = null;
		// Accounts are keyed by username on the server, so at most one entry should match 100001.
		for (Map<String, Object> a : server.accounts())
			if ("100001".equals(a.get("username")))
				account = a;
		// The server keeps the account's form fields as strings, so colg_id is "2" and a male
		// user's sex arrives as "1".
		assertEquals("2", account.get("colg_id"));
		assertEquals("1", account.get("sex"));
		// The session id from the Set-Cookie answer must be kept both in the preferences and in
		// the cookie string Utils returns. Fetching the user's posts then shows that a request
		// needing a session is accepted.
		assertNotNull(prefs().getCookie());
		assertTrue(Utils.getCookie(context()).contains(prefs().getCookie()));
		assertNotNull(new HTTPFetchYourPosts(context()).getPosts());
	}
}
