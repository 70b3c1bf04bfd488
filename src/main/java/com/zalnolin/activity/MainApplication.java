/*
 * Initializes the Flurry analytics SDK once, when the application process starts, using
 * FLURRY_KEY.
 */
package com.zalnolin.activity;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class MainApplication extends Application {

	private final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		FlurryAgent.init(this, FLURRY_KEY);
	}
}
