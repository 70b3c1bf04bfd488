// Stand-in for Flurry's analytics SDK, which can't be had here: it only counts the open sessions
// and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private static int openSessions;

	private FlurryAgent() {
	}

	public static void init(Context context, String apiKey) {
	}

	public static synchronized void onStartSession(Context context) {
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		openSessions--;
	}
}
