package com.zalnolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.activity.ConfirmCollege;
import com.zalnolin.activity.LoginActivity;
import com.zalnolin.activity.SelectCollege;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not part of the test run): starts the replacement server, opens the
 * app as a launcher does, follows the screens it opens and prints the one it reaches, with a
 * screenshot in target/start.png. With -Dsignin=true it signs in, picks the first college and
 * confirms it on the way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		boolean signIn = Boolean.getBoolean("signin");
		Activity screen = launch();
		while (true) {
			Intent next = nextStarted(screen);
			if (next == null && signIn && screen instanceof LoginActivity) {
				screen.findViewById(R.id.textview_login).performClick();
			} else if (next == null && signIn && screen instanceof SelectCollege) {
				ListView list = (ListView) screen.findViewById(R.id.listview_college_company);
				list.performItemClick(list.getChildAt(0), 0, 0);
			} else if (next == null && signIn && screen instanceof ConfirmCollege) {
				screen.findViewById(R.id.textview_confirm).performClick();
			} else if (next == null) {
				break;
			}
			if (next == null)
				next = nextStarted(screen);
			if (next == null)
				break;
			screen = open(next);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	/** The next activity the screen starts within five seconds, or null. */
	private static Intent nextStarted(Activity screen) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(20);
		}
		return null;
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
