// Stand-in for Facebook's login SDK (see LoginManager): the SDK's hand-over of activity results,
// which the stand-in's sign-in needs none of.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
