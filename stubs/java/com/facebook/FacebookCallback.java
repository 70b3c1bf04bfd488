// Stand-in for Facebook's login SDK (see LoginManager): receives the outcome of a sign-in.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
