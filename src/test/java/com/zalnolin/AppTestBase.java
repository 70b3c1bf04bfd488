package com.zalnolin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.zalnolin.http.HTTPCreateAccount;
import com.zalnolin.persistance.DBAdapter;
import com.zalnolin.prefs.AppPrefrences;
import com.zalnolin.stubs.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Starts the replacement server of stubs/ once (the app reads its addresses into static fields),
 * points the app at it and clears the app's cached singletons before each test.
 */
public abstract class AppTestBase {

	protected static StubServer server;
	protected static int port;
	/** Access token of a user that stubs/data/users.json holds. */
	protected static final String TOKEN = "TOKEN_RAHUL";

	@BeforeClass
	public static void startServer() throws Exception {
		if (server != null)
			return;
		server = new StubServer(new File("stubs/data"));
		port = server.start(0);
		String url = "https://127.0.0.1:" + port;
		System.setProperty("backend.url", url);
		System.setProperty("graph.url", url);
		System.setProperty("s3.endpoint", url);
		System.setProperty("facebook.access_token", TOKEN);
	}

	@Before
	public void clearSingletons() throws Exception {
		AppPrefrences.AppPrefs = null;
		AppTypeFace.sAppTypeface = null;
		Field helper = DBAdapter.class.getDeclaredField("DBHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected static Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Opens the app as a launcher does: the MAIN/LAUNCHER activity of the manifest. */
	protected static Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zalnolin");
		ActivityInfo info = context().getPackageManager().resolveActivity(launcher, 0).activityInfo;
		return open(launcher.setClassName(info.packageName, info.name));
	}

	/** Builds the started activity from its intent, as the system would, up to visible. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Signs in the way ConfirmCollege leaves it: user, college, session cookie and state 2. */
	protected static void signIn() throws Exception {
		AppPrefrences prefs = AppPrefrences.getInstance(context());
		prefs.setUserDetails("100001", "male", "Rahul Sharma", "Rahul", "rahul.sharma@example.com");
		prefs.setUserCollegeData(1, "INDIAN INSTITUTE OF TECHNOLOGY DELHI", "HAUZ KHAS, NEW DELHI", "IITD");
		prefs.setCookie(new HTTPCreateAccount().createAccount("100001", 1, HTTPCreateAccount.SEX.MALE, "", "rahul.sharma@example.com"));
		prefs.setLoginState(AppPrefrences.server_login);
	}

	protected static HashMap<String, String> where(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
