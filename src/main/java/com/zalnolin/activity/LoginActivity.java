/*
 * Signs the user in with Facebook, reads their profile in the background, stores it and moves on
 * to college selection. onCreate registers a FacebookCallback with callbackManager, and
 * onActivityResult must forward every result to callbackManager or that callback never runs. A
 * successful login passes its token to FetchProfile, which builds an HTTPBase from the token off
 * the main thread and saves the returned JSON profile in AppPrefrences. Its onPostExecute then
 * sets the login state, starts the profile picture upload, opens SelectCollege and finishes this
 * screen. Flurry sessions are opened in onStart and closed in onStop.
 */
package com.zalnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.zalnolin.R;
import com.zalnolin.http.HTTPBase;
import com.zalnolin.prefs.AppPrefrences;
import com.zalnolin.tasks.UploadS3ProfileImageTask;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Signs in with Facebook, stores the Graph profile and opens college selection.
 */
public class LoginActivity extends Activity {

	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_login);
		callbackManager = CallbackManager.Factory.create();
		// Cancel leaves the user on this screen with no message, while an error shows a toast so
		// they can tap login again.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				// The profile read goes over the network, so it runs in FetchProfile rather than
				// on the UI thread that delivers this callback.
				new FetchProfile(result.getAccessToken().getToken()).execute();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				Toast.makeText(LoginActivity.this, "Facebook login failed. Please try again.", Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.textview_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login result comes back through onActivityResult, which hands it to the
				// callback registered above.
				LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
			}
		});
		findViewById(R.id.textview_how_it_works).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, HowAppWorks.class));
				// Finishing here means Back from HowAppWorks does not return to this screen.
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * doInBackground yields the Facebook user id, or null on any failure, and onPostExecute reacts
	 * to that value on the main thread.
	 */
	class FetchProfile extends AsyncTask<Void, Void, String> {
		private final String accessToken;

		FetchProfile(String accessToken) {
			this.accessToken = accessToken;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HTTPBase req = new HTTPBase(accessToken);
				// A failed request returns null, which onPostExecute turns into the "Could not
				// read" toast.
				if (!req.isSuccess())
					return null;
				JSONObject me = req.getResponseBodyAsJson();
				// id is read with getString, so a profile without it throws and ends in the catch
				// as null. The other fields fall back to empty text, and email falls back to null.
				AppPrefrences.getInstance(LoginActivity.this).setUserDetails(me.getString("id"),
						me.optString("gender"), me.optString("name"), me.optString("first_name"),
						me.optString("email", null));
				return me.getString("id");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String userId) {
			if (userId == null) {
				Toast.makeText(LoginActivity.this, "Could not read your Facebook profile. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			// The login state is set only after the profile has been stored, so it never claims a
			// Facebook login that has no saved user.
			AppPrefrences.getInstance(LoginActivity.this).setLoginState(AppPrefrences.fb_login);
			// A failure to start the upload is logged and does not stop the move to college
			// selection.
			try {
				new UploadS3ProfileImageTask(accessToken, userId, LoginActivity.this).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(new Intent(LoginActivity.this, SelectCollege.class));
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
