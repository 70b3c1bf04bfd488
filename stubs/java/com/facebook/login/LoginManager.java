// Stand-in for Facebook's login SDK, a sign-in service that can't be had here. No real sign-in
// happens: the access token is taken from the system property facebook.access_token (set by the
// tests or the start command), and the registered callback gets it on the main thread, or an
// error when the property is unset.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

	private static final LoginManager INSTANCE = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> target = callback;
		final String token = System.getProperty("facebook.access_token");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.isEmpty()) {
					target.onError(new FacebookException("Facebook login failed"));
				} else {
					target.onSuccess(new LoginResult(new AccessToken(token)));
				}
			}
		});
	}
}
